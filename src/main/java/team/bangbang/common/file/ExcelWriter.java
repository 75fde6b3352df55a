/*
 * Builds an Excel workbook cell by cell and saves it to a file when closed. A constructor picks
 * the .xlsx or .xls format from the target file name, and can start from a template workbook.
 * Callers select a sheet with createSheet or setSheetIndex, then move a row and column cursor with
 * nextRow, toRow and toColumn while writeCell fills cells left to right. getOffset reports cursor
 * positions as Dimension values (width is the column, height is the row), and merge, setHeader,
 * setFooter, setBorder and setAlignment take those positions to act on a rectangle of cells. close
 * must come last, because nothing reaches the file before it.
 */
package team.bangbang.common.file;

import java.awt.Dimension;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Excel导出类
 *
 */
@Deprecated
public class ExcelWriter {
	
	/**
	 * Opened by the constructors, so the target file is created or truncated at construction, but
	 * only written by close.
	 */
	private OutputStream os = null;
	private Workbook workbook = null;
	private Sheet sheet = null;
	/**
	 * Row and column of the cursor on the current sheet; columnNo is where the next writeCell
	 * goes.
	 */
	private int rowNo = 0;
	private Row currentRow = null;
	private int columnNo = 0;
	/**
	 * True once writeCell has run since the cursor last moved, so getOffset can point back at the
	 * cell just written.
	 */
	private boolean hasWrite = false; 
	
	/**
	 * A name ending in ".xlsx" (any case, ignoring surrounding spaces) gives the XML format; any
	 * other name, such as "a.xls" or "a.txt", gives the older binary format.
	 */
	public ExcelWriter(String excelFile) throws FileNotFoundException {
		if(excelFile.trim().toLowerCase().endsWith(".xlsx")) { 
			this.workbook = new XSSFWorkbook();
		} else {
			this.workbook = new HSSFWorkbook();
		}
		this.os = new FileOutputStream(excelFile);
	}
	
	/**
	 * A null or blank template falls through to an empty workbook below, as in the one-argument
	 * constructor.
	 */
	public ExcelWriter(String templateFile, String excelFile) throws IOException {
		if(templateFile!=null && templateFile.trim().length()>0) {
			InputStream is = null;
			try {
				String ext1 = FileUtil.getFileExtension(templateFile); 
				String ext2 = FileUtil.getFileExtension(excelFile);
				// Mixing formats is refused, because the template's extension must match the
				// target's, for example "t.xlsx" with "out.xls".
				if(!ext1.equalsIgnoreCase(ext2)) { 
					throw new Exception("模板Excel文件扩展名和目标Excel扩展名必须一致！"); 
				}
				is = new FileInputStream(templateFile);
				if(excelFile.trim().toLowerCase().endsWith(".xlsx")) { 
					this.workbook = new XSSFWorkbook(is);
				} else {
					this.workbook = new HSSFWorkbook(is);
				}
			} catch(Exception ex) {
				// Every failure while reading the template, including the extension mismatch,
				// reaches the caller as an IOException carrying the template path and cause
				// message.
				throw new IOException("读取Excel模板 " + templateFile + " 失败：" + ex.getMessage(), ex);
			} finally {
				// The template stream is closed before the output stream is opened below, so the
				// template is fully read even when both paths name the same file.
				try {
					if(is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Still null only when no template was given.
		if(this.workbook == null) { 
			if(excelFile.trim().toLowerCase().endsWith(".xlsx")) { 
				this.workbook = new XSSFWorkbook();
			} else {
				this.workbook = new HSSFWorkbook();
			}
		}
		this.os = new FileOutputStream(excelFile);
	}
	
	/**
	 * A fresh sheet has no rows, so row 0 is created here to give writeCell a row to fill.
	 */
	public void createSheet(String strName) {
		this.sheet = this.workbook.createSheet(strName);
		this.workbook.setActiveSheet(this.workbook.getSheetIndex(strName));
		this.rowNo = 0;
		this.columnNo = 0;
		boolean hasRow = this.sheet.getRow(this.rowNo) != null;
		if(hasRow) {
			this.currentRow = this.sheet.getRow(this.rowNo);
		} else {
			this.currentRow = this.sheet.createRow(this.rowNo);
		}
		this.hasWrite = false;
	}
	
	/**
	 * The sheet is first added at the end, then moved to the given zero-based position.
	 */
	public void createSheet(String strName, int index) {
		createSheet(strName);
		this.workbook.setSheetOrder(strName, index);
	}

	/**
	 * Selects an existing sheet, such as one from a template, and puts the cursor at its top-left;
	 * a row already present at row 0 is reused, so its cells stay until overwritten.
	 */
	public void setSheetIndex(int nIndex) { 
		this.sheet = this.workbook.getSheetAt(nIndex);
		this.rowNo = 0;
		this.columnNo = 0;
		boolean hasRow = this.sheet.getRow(this.rowNo) != null;
		if(hasRow) {
			this.currentRow = this.sheet.getRow(this.rowNo);
		} else {
			this.currentRow = this.sheet.createRow(this.rowNo);
		}
		this.hasWrite = false;
	}
	
	/**
	 * Moves the cursor to column 0 of the next row, reusing the row if it exists; it returns true
	 * in every case.
	 */
	public boolean nextRow() {  
		this.rowNo++;
		this.columnNo = 0;
		boolean hasRow = this.sheet.getRow(this.rowNo) != null;
		if(hasRow) {
			this.currentRow = this.sheet.getRow(this.rowNo);
		} else {
			this.currentRow = this.sheet.createRow(this.rowNo);
		}
	    this.hasWrite = false;
	    return true;
	}
	
	public void toRow(int nRow) {
		this.rowNo = nRow;
		this.columnNo = 0;
		boolean hasRow = this.sheet.getRow(this.rowNo) != null;
		if(hasRow) {
			this.currentRow = this.sheet.getRow(this.rowNo);
		} else {
			this.currentRow = this.sheet.createRow(this.rowNo);
		}
	    this.hasWrite = false; 
	}
	
	/**
	 * Only the column changes; the current row is looked up again, or created if missing.
	 */
	public void toColumn(int nColumn) {
		this.columnNo = nColumn;
		boolean hasRow = this.sheet.getRow(this.rowNo) != null;
		if(hasRow) {
			this.currentRow = this.sheet.getRow(this.rowNo);
		} else {
			this.currentRow = this.sheet.createRow(this.rowNo);
		}
	    this.hasWrite = false; 
	}

	/**
	 * Example: after writeCell at columns 0, 1 and 2 of row 4, columnNo is 3 and hasWrite is true,
	 * giving width 2 and height 4. Straight after nextRow it gives column 0 of the new row.
	 */
	public Dimension getOffset() {
		return new Dimension(hasWrite?this.columnNo-1:columnNo, this.rowNo);
	}
	
	public void merge(Dimension offset1, Dimension offset2) {
		// CellRangeAddress takes first row, last row, first column, last column, so the heights
		// come first.
		CellRangeAddress region = new CellRangeAddress(offset1.height, offset2.height, offset1.width, offset2.width);
		this.sheet.addMergedRegion(region);
	}
	
	/**
	 * Every value is stored as text from toString, so writeCell(12) stores "12", and null becomes
	 * an empty string. The column then advances by one.
	 */
	public void writeCell(Object content) {
		if(content == null) {
			content = "";
		}
		this.currentRow.createCell(this.columnNo++).setCellValue(content.toString());
		this.hasWrite = true;
	}
	
	/**
	 * Rows y1 through y2 must already exist on the sheet, while missing cells are created. Each
	 * cell gets its own style so its borders can differ: thin light-blue edges around the
	 * rectangle, dotted dark-blue lines inside, and one bold white font shared by all cells.
	 */
	public void setHeader(Dimension offset1, Dimension offset2) { 
		int x1 = offset1.width;
		int y1 = offset1.height;
		int x2 = offset2.width;
		int y2 = offset2.height;
		Font f = this.workbook.createFont();
		f.setBold(true);
		f.setColor(IndexedColors.WHITE.getIndex());
		for(int i=y1; i<=y2; i++) {
			for(int j=x1; j<=x2; j++) {
				CellStyle cs = this.workbook.createCellStyle();
				cs.setFont(f);
				Cell c = this.sheet.getRow(i).getCell(j);
				if(c == null) {
					this.sheet.getRow(i).createCell(j);
					c = this.sheet.getRow(i).getCell(j);
				}
				// The cell refers to this style object, so the settings made on it after this line
				// still apply.
				c.setCellStyle(cs);
				cs.setFillForegroundColor(IndexedColors.BLUE_GREY.getIndex());
				cs.setFillPattern(FillPatternType.SOLID_FOREGROUND);
				if(i == y1) { // 第一行
					cs.setBorderTop(BorderStyle.THIN);
					cs.setTopBorderColor(IndexedColors.LIGHT_BLUE.getIndex());
				} else {
					cs.setBorderTop(BorderStyle.DOTTED);
					cs.setTopBorderColor(IndexedColors.DARK_BLUE.getIndex());
				}
				if(j == x2) { // 最后一列
					cs.setBorderRight(BorderStyle.THIN);
					cs.setRightBorderColor(IndexedColors.LIGHT_BLUE.getIndex());
				} else {
					cs.setBorderRight(BorderStyle.DOTTED);
					cs.setRightBorderColor(IndexedColors.DARK_BLUE.getIndex());
				}
				if(i == y2) { // 最后一行
					cs.setBorderBottom(BorderStyle.THIN);
					cs.setBottomBorderColor(IndexedColors.LIGHT_BLUE.getIndex());
				} else {
					cs.setBorderBottom(BorderStyle.DOTTED);
					cs.setBottomBorderColor(IndexedColors.DARK_BLUE.getIndex());
				}
				if(j == x1) { // 第一列
					cs.setBorderLeft(BorderStyle.THIN);
					cs.setLeftBorderColor(IndexedColors.LIGHT_BLUE.getIndex());
				} else {
					cs.setBorderLeft(BorderStyle.DOTTED);
					cs.setLeftBorderColor(IndexedColors.DARK_BLUE.getIndex());
				}
				cs.setAlignment(HorizontalAlignment.CENTER);
				cs.setVerticalAlignment(VerticalAlignment.CENTER);
			}
		}
	}
	
	/**
	 * Same layout as setHeader, in grey with bold dark-red text: thin mid-grey edges around the
	 * rectangle and dotted dark-grey lines inside.
	 */
	public void setFooter(Dimension offset1, Dimension offset2) {
		int x1 = offset1.width;
		int y1 = offset1.height;
		int x2 = offset2.width;
		int y2 = offset2.height;
		Font f = this.workbook.createFont();
		f.setBold(true);
		f.setColor(IndexedColors.DARK_RED.getIndex());
		for(int i=y1; i<=y2; i++) {
			for(int j=x1; j<=x2; j++) {
				CellStyle cs = this.workbook.createCellStyle();
				cs.setFont(f);
				Cell c = this.sheet.getRow(i).getCell(j);
				if(c == null) {
					this.sheet.getRow(i).createCell(j);
					c = this.sheet.getRow(i).getCell(j);
				}
				c.setCellStyle(cs);
				cs.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
				cs.setFillPattern(FillPatternType.SOLID_FOREGROUND);
				if(i == y1) { // 第一行
					cs.setBorderTop(BorderStyle.THIN);
					cs.setTopBorderColor(IndexedColors.GREY_50_PERCENT.getIndex());
				} else {
					cs.setBorderTop(BorderStyle.DOTTED);
					cs.setTopBorderColor(IndexedColors.GREY_80_PERCENT.getIndex());
				}
				if(j == x2) { // 最后一列
					cs.setBorderRight(BorderStyle.THIN);
					cs.setRightBorderColor(IndexedColors.GREY_50_PERCENT.getIndex());
				} else {
					cs.setBorderRight(BorderStyle.DOTTED);
					cs.setRightBorderColor(IndexedColors.GREY_80_PERCENT.getIndex());
				}
				if(i == y2) { // 最后一行
					cs.setBorderBottom(BorderStyle.THIN);
					cs.setBottomBorderColor(IndexedColors.GREY_50_PERCENT.getIndex());
				} else {
					cs.setBorderBottom(BorderStyle.DOTTED);
					cs.setBottomBorderColor(IndexedColors.GREY_80_PERCENT.getIndex());
				}
				if(j == x1) { // 第一列
					cs.setBorderLeft(BorderStyle.THIN);
					cs.setLeftBorderColor(IndexedColors.GREY_50_PERCENT.getIndex());
				} else {
					cs.setBorderLeft(BorderStyle.DOTTED);
					cs.setLeftBorderColor(IndexedColors.GREY_80_PERCENT.getIndex());
				}
				cs.setAlignment(HorizontalAlignment.CENTER);
				cs.setVerticalAlignment(VerticalAlignment.CENTER);
			}
		}
	}
	
	/**
	 * Draws thin outer edges and dotted inner lines, all light blue, with no fill or font. Each
	 * cell's previous style is replaced with a new one, not merged.
	 */
	public void setBorder(Dimension offset1, Dimension offset2) {
		int x1 = offset1.width;
		int y1 = offset1.height;
		int x2 = offset2.width;
		int y2 = offset2.height;
		for(int i=y1; i<=y2; i++) {
			for(int j=x1; j<=x2; j++) {
				CellStyle cs = this.workbook.createCellStyle();
				Cell c = this.sheet.getRow(i).getCell(j);
				if(c == null) {
					this.sheet.getRow(i).createCell(j);
					c = this.sheet.getRow(i).getCell(j);
				}
				c.setCellStyle(cs);
				if(i == y1) { // 第一行
					cs.setBorderTop(BorderStyle.THIN);
					cs.setTopBorderColor(IndexedColors.LIGHT_BLUE.getIndex());
				} else {
					cs.setBorderTop(BorderStyle.DOTTED);
					cs.setTopBorderColor(IndexedColors.LIGHT_BLUE.getIndex());
				}
				if(j == x2) { // 最后一列
					cs.setBorderRight(BorderStyle.THIN);
					cs.setRightBorderColor(IndexedColors.LIGHT_BLUE.getIndex());
				} else {
					cs.setBorderRight(BorderStyle.DOTTED);
					cs.setRightBorderColor(IndexedColors.LIGHT_BLUE.getIndex());
				}
				if(i == y2) { // 最后一行
					cs.setBorderBottom(BorderStyle.THIN);
					cs.setBottomBorderColor(IndexedColors.LIGHT_BLUE.getIndex());
				} else {
					cs.setBorderBottom(BorderStyle.DOTTED);
					cs.setBottomBorderColor(IndexedColors.LIGHT_BLUE.getIndex());
				}
				if(j == x1) { // 第一列
					cs.setBorderLeft(BorderStyle.THIN);
					cs.setLeftBorderColor(IndexedColors.LIGHT_BLUE.getIndex());
				} else {
					cs.setBorderLeft(BorderStyle.DOTTED);
					cs.setLeftBorderColor(IndexedColors.LIGHT_BLUE.getIndex());
				}
			}
		}
	}
	
	/**
	 * Accepts one keyword, ignoring case and spaces. "left", "center", "centre", "right" and
	 * "justify" set horizontal alignment; "top", "middle" and "bottom" set vertical alignment; any
	 * other value or null leaves every cell unchanged.
	 */
	public void setAlignment(Dimension offset1, Dimension offset2, String align) {
		if(align==null) {
			return;
		}
		align = align.trim().toLowerCase();
		int x1 = offset1.width;
		int y1 = offset1.height;
		int x2 = offset2.width;
		int y2 = offset2.height;
		HorizontalAlignment ali = null;
		if("left".equals(align)) {
			ali = HorizontalAlignment.LEFT;
		} else if("center".equals(align)) {
			ali = HorizontalAlignment.CENTER;
		} else if("centre".equals(align)) {
			ali = HorizontalAlignment.CENTER;
		} else if("right".equals(align)) {
			ali = HorizontalAlignment.RIGHT;
		} else if("justify".equals(align)) {
			ali = HorizontalAlignment.JUSTIFY;
		}
		VerticalAlignment val = null;
		if(ali==null) {
			if("top".equals(align)) {
				val = VerticalAlignment.TOP;
			} else if("middle".equals(align)) {
				val = VerticalAlignment.CENTER;
			} else if("bottom".equals(align)) {
				val = VerticalAlignment.BOTTOM;
			}
			if(val==null) {
				return;
			}
		}
		// only the alignment that was requested is applied
		CellStyle cs = this.workbook.createCellStyle(); 
		if(ali != null) {
			cs.setAlignment(ali);
		}
		if(val != null) {
			cs.setVerticalAlignment(val);
		}
		for(int i=y1; i<=y2; i++) {
			for(int j=x1; j<=x2; j++) { 
				Cell c = this.sheet.getRow(i).getCell(j);
				if(c == null) {
					c = this.sheet.getRow(i).createCell(j);
				}
				// A cell that reports a style is given a copy with only the alignment changed, so
				// other styling such as a header fill survives. Otherwise the shared style built
				// above is used.
				CellStyle cs2 = c.getCellStyle();
				if(cs2 != null) {
					// 复制单元格原有的样式后设置对齐，不改动其他单元格共用的样式（包括默认样式）
					cs2 = this.workbook.createCellStyle();
					cs2.cloneStyleFrom(c.getCellStyle());
					if(ali != null) {
						cs2.setAlignment(ali);
					}
					if(val != null) {
						cs2.setVerticalAlignment(val);
					}
					c.setCellStyle(cs2);
				} else {
					c.setCellStyle(cs);
				}
			}
		}
	}

	/**
	 * The sheet measures width in 1/256 of a character, so a width of 20 characters is stored as
	 * 5120.
	 */
	public void setColumnWidth(int columnIndex, int width) {
		this.sheet.setColumnWidth(columnIndex, width*256);
	}
	
	/**
	 * The height is in points, and the row must already exist on the sheet.
	 */
	public void setRowHeight(int rowIndex, int height) {
		this.sheet.getRow(rowIndex).setHeightInPoints(height);
	}
	
	/**
	 * Any failure while writing is rethrown as an IOException. The workbook and the stream are
	 * both closed in every case, and a failure to close is only printed.
	 */
	public void close() throws IOException {
		try {
			this.workbook.write(os);
		} catch (Exception ex) {
			throw new IOException("写入Excel文件失败：" + ex.getMessage(), ex);
		} finally {
			try {
				this.workbook.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if(this.os != null) {
					this.os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
}
