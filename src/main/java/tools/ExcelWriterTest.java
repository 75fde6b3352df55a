/*
 * Writes a sample sheet from a template. It writes a header row, ten numbered student rows and a
 * footer, then sets a column width and a row height. Before and after each block it records the
 * writer offset, and those pairs mark the range passed to setHeader, setBorder and setFooter. The
 * writer is closed in the finally block.
 */
package tools;

import java.awt.Dimension;
import java.util.Date;

import team.bangbang.common.file.ExcelWriter;

public class ExcelWriterTest {
	
	public static void main(String[] args) {
		String tplFile = "D:\\template.xlsx";
		String file = "D:\\report.xlsx";
		ExcelWriter ew = null;
		try {
			ew = new ExcelWriter(tplFile, file);
			// 创建一个 Sheet
			ew.createSheet("第一个工作簿");
			ew.toRow(1);
			ew.toColumn(1);
			// header
			String[] headers = new String[] {"序号", "学生姓名", "学号"};
			// The start offset must be taken before writing, and the end offset after the last
			// cell, to mark the header range.
			Dimension off1 = ew.getOffset();
			for (String s : headers) {
				ew.writeCell(s);
			}
			Dimension off2 = ew.getOffset();
			ew.setHeader(off1, off2);
			
			// table data
			ew.nextRow();
			ew.toColumn(1);
			Dimension off3 = ew.getOffset();
			for (int i = 0; i < 10; i++) {
				// The first data row has already been reached by the nextRow call above. Later
				// rows advance here and reset to column 1.
				if(i >0) {
					ew.nextRow();
					ew.toColumn(1);
				}
				ew.writeCell(i + 1);
				ew.writeCell("张三 " + i);
				ew.writeCell("No. " + i);
			}
			Dimension off4 = ew.getOffset();
			ew.setBorder(off3, off4);
			
			// table foot
			ew.toRow(12);
			ew.toColumn(1);
			Dimension off5 = ew.getOffset();
			ew.writeCell(new Date());
			ew.writeCell("hahaha2");
			ew.writeCell("hahaha3");
			Dimension off6 = ew.getOffset();
			ew.setFooter(off5, off6);
			
			// 设置多少列的宽度
			ew.setColumnWidth(1, 40);
			// 设置多少行的高度
			ew.setRowHeight(off6.height, 40);
			
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if(ew != null) {
					ew.close();
				}
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
	}

}
