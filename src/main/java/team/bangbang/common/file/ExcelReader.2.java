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
	
	public ExcelReader(String excelFile) throws IOException {
		if (excelFile.toLowerCase().startsWith("http://") || excelFile.toLowerCase().startsWith("https://")) {
			URL url = new URL(excelFile);
			is = url.openStream();
			workbook = new HSSFWorkbook();
			if (excelFile.trim().toLowerCase().endsWith(".xlsx")) {
				workbook = new XSSFWorkbook(is);
			} else {
				workbook = new HSSFWorkbook(is);
			}
		} else {
			is = new FileInputStream(excelFile);
			if (excelFile.trim().toLowerCase().endsWith(".xlsx")) {
				workbook = new XSSFWorkbook(is);
			} else {
				workbook = new HSSFWorkbook(is);
			}
		}
	}
	
	public ExcelReader(InputStream is) throws IOException {
		this.is = is;
		this.workbook = new HSSFWorkbook(is);
	}
	
	public void setSheetIndex(int nIndex) {
		sheet = workbook.getSheetAt(nIndex);
		rowNo = 0;
		columnNo = 0;
		rowCount = sheet.getLastRowNum() + 1;
		currentRow = sheet.getRow(rowNo);
	}
	
	public boolean nextRow() {
		rowNo++;
		columnNo = 0;
		boolean hasRow = (rowNo < rowCount);
		if (hasRow) {
			currentRow = sheet.getRow(rowNo);
		}
		return hasRow;
	}
	
	public boolean toRow(int nRow) {
		rowNo = nRow;
		columnNo = 0;
		boolean hasRow = (rowNo < rowCount);
		if (hasRow) {
			currentRow = sheet.getRow(rowNo);
		}
		return hasRow;
	}
	
	public void toColumn(int nColumn) {
		columnNo = nColumn;
	}
	
	public Object readCell() {
		if (sheet == null) {
			return null;
		}
		if (currentRow == null) {
			return null;
		}
		
		if (rowNo >= rowCount) {
			return null;
		}
		
		short columnCount = currentRow.getLastCellNum();
		if (columnNo > columnCount) {
			return null;
		}
		
		Cell c = currentRow.getCell(columnNo++);
		
		Object obj = readCell(c);
		return obj != null ? obj : "";
	}
	
	private Object readCell(Cell cell) {
		if (cell == null) {
			return null;
		}
		
		CellType ct = cell.getCellTypeEnum();
		if (ct == CellType.BLANK) {
			return "";
		} else if (ct == CellType.BOOLEAN) {
			return cell.getBooleanCellValue();
		} else if (ct == CellType.ERROR) {
			return "";
		} else if (ct == CellType.FORMULA) {
			return cell.getCellFormula();
		} else if (ct == CellType.NUMERIC) {
			return cell.getNumericCellValue();
		} else if (ct == CellType.STRING) {
			return cell.getStringCellValue();
		} else {
			return null;
		}
	}
	
	public String readCell(int column, int row) {
		if (sheet == null) {
			return null;
		}
		
		if (row >= rowCount) {
			return null;
		}
		
		// read the requested row without moving the sequential cursor
		Row targetRow = sheet.getRow(row);
		if (targetRow == null) {
			return null;
		}
		
		short columnCount = targetRow.getLastCellNum();
		if (column >= columnCount) {
			return null;
		}
		
		return targetRow.getCell(column).getStringCellValue();
	}
	
	public int getRowCount() {
		return sheet == null ? -1 : rowCount;
	}
	
	public void close() {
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
