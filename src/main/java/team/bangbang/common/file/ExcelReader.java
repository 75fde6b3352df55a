/*
 * Reads a workbook sheet one cell at a time through a row and column cursor. A workbook is loaded
 * from a file path or an http(s) URL, using the .xlsx format when the name ends in .xlsx and the
 * older .xls format otherwise. setSheetIndex must run before any read; it selects the sheet, fixes
 * rowCount and puts the cursor at row 0. nextRow and toRow move the row, readCell() reads the cell
 * under the cursor and advances the column, and close releases the workbook and its stream.
 */
package team.bangbang.common.file;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

@Deprecated
public class ExcelReader {
	private InputStream is = null;
	private Workbook workbook = null;
	private Sheet sheet = null;
	private int rowNo = 0;
	private Row currentRow = null;
	private int columnNo = 0;
	private int rowCount = 0;

	/**
	 * 实例化Excel读取器
	 * @param excelFile 文件路径 或 http地址
	 * @throws IOException
	 */
	public ExcelReader(String excelFile) throws IOException {
		try {
			if (excelFile.toLowerCase().startsWith("http://") || excelFile.toLowerCase().startsWith("https://")) {
				URL url = new URL(excelFile);
				is = url.openStream();
				// The format is chosen only from the name's extension, not from the content.
				if(excelFile.trim().toLowerCase().endsWith(".xlsx")) {
					workbook = new XSSFWorkbook(is);
				} else {
					workbook = new HSSFWorkbook(is);
				}
			} else {
				is = new FileInputStream(excelFile);
				if(excelFile.trim().toLowerCase().endsWith(".xlsx")) {
					workbook = new XSSFWorkbook(is);
				} else {
					workbook = new HSSFWorkbook(is);
				}
			}
		} catch (IOException | RuntimeException e) {
			// 工作簿读取失败时关闭已打开的流
			if (is != null) {
				// The stream is closed only on failure; on success it stays open until close().
				is.close();
			}
			throw e;
		}
	}

	/**
	 * 实例化Excel读取器
	 * @param is
	 * @throws IOException
	 */
	public ExcelReader(InputStream is) throws IOException {
		this.is = is;
		// A stream is always read as the .xls format, even if it holds .xlsx data.
		workbook = new HSSFWorkbook(is);
	}

	/**
	 * 指定Sheet索引
	 * @param nIndex 索引（从0开始）
	 */
	public void setSheetIndex(int nIndex) {
		sheet = workbook.getSheetAt(nIndex);
		rowNo = 0;
		columnNo = 0;
		// getLastRowNum is zero-based, so a last row at index 9 gives rowCount 10.
		rowCount = sheet.getLastRowNum() + 1;
		currentRow = sheet.getRow(rowNo);
	}

	/**
	 * 到下一行
	 * @return 行存在，则返回true，否则返回false
	 */
	public boolean nextRow() {
		// Past the end, currentRow keeps the previous row, but readCell() still returns null
		// through its rowNo check.
		rowNo++;
		columnNo = 0;
		boolean hasRow = rowNo < rowCount;
		if (hasRow) {
			// getRow returns null for a row that holds no cells, and readCell() then returns null.
			currentRow = sheet.getRow(rowNo);
		}
		return hasRow;
	}

	/**
	 * 定位到指定行
	 * @param nRow 行号（从0开始）
	 * @return 行号是否正确，正确则返回true，否则返回false
	 */
	public boolean toRow(int nRow) {
		rowNo = nRow;
		columnNo = 0;
		boolean hasRow = rowNo < rowCount;
		if (hasRow) {
			currentRow = sheet.getRow(rowNo);
		}
		return hasRow;
	}

	/**
	 * 跳到指定列 若指定列号超出，则读取时将返回null
	 *
	 * @param nColumn 列号（从0开始）
	 */
	public void toColumn(int nColumn) {
		this.columnNo = nColumn;
	}

	/**
	 * 从当前指定行列，读取一个格子
	 * @return 文本内容 注意，为提升读取效率，尽量少用此方法
	 */
	public Object readCell() {
		if (sheet == null || currentRow == null) {
			return null;
		}

		if (rowNo >= rowCount) {
			return null;
		}

		// getLastCellNum is one past the last cell index: cells 0..4 give 5.
		short columnCount = currentRow.getLastCellNum();
		if (columnNo >= columnCount) {
			return null;
		}

		Cell c = currentRow.getCell(columnNo);
		// Advancing here lets repeated calls read one row from left to right.
		columnNo++;

		Object obj = readCell(c);

		// A cell missing inside the row's range reads as "" rather than null.
		return obj != null ? obj : "";
	}

    private Object readCell(Cell c) {
        if (c == null) {
            return null;
        }

        CellType ct = c.getCellTypeEnum();

        if (ct == CellType.BLANK) {
            return "";
        }

        if (ct == CellType.BOOLEAN) {
            return c.getBooleanCellValue();
        }

        if (ct == CellType.ERROR) {
            return "";
        }

        if (ct == CellType.FORMULA) {
            // Returns the formula text, such as "SUM(A1:A3)", not its computed value.
            return c.getCellFormula();
        }

        if (ct == CellType.NUMERIC) {
            // Numbers come back as Double; dates stored as numbers arrive as raw numbers too.
            return c.getNumericCellValue();
        }

        if (ct == CellType.STRING) {
            return c.getStringCellValue();
        }

        return null;
    }

	/**
	 * 读取指定行、列的格子内容
	 * @param column 列（从0开始）
	 * @param row 行（从0开始）
	 * @return 文本内容 注意，为提升读取效率，尽量少用此方法
	 */
	public String readCell(int column, int row) {
		if (sheet == null) {
			return null;
		}

		if (row >= rowCount) {
			return null;
		}

		// 读取指定行，不改变当前的读取位置
		Row targetRow = sheet.getRow(row);
		if (targetRow == null) {
			return null;
		}

		short columnCount = targetRow.getLastCellNum();
		if (column >= columnCount) {
			return null;
		}

		Cell c = targetRow.getCell(column);

		Object obj = readCell(c);
		return obj != null ? obj.toString() : "";
	}

	/**
	 * 获取总行数
	 *
	 * @return总行数，当出现未知错误时, 该方法将返回-1
	 */
	public int getRowCount() {
		// -1 means setSheetIndex has not been called yet.
		if (sheet == null) {
			return -1;
		}

		return rowCount;
	}

	/**
	 * 关闭Excel文件，及相关资源
	 */
	public void close() {
		// Each close has its own try, so a failing workbook close still lets the stream close.
		try {
			workbook.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (is != null) {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
