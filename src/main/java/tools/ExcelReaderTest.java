/*
 * Opens an Excel file, selects the first sheet, and prints every row with cells separated by tabs.
 * The reader is closed in the finally block.
 */
package tools;

import team.bangbang.common.file.ExcelReader;

public class ExcelReaderTest {
	
	public static void main(String[] args) throws Exception {
		String file = "D:\\report.xlsx";
		ExcelReader er = null;
		Object s = null;
		try {
			er = new ExcelReader(file);
			er.setSheetIndex(0);
			// 按行读取
			for(; er.nextRow(); ) {
				// readCell returning null marks the end of the current row, and the loop then
				// moves on to the next row.
				while((s = er.readCell()) != null) {
					System.out.print("\t" + s);
				}
				System.out.println();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if(er != null) {
					er.close();
				}
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
	}

}
