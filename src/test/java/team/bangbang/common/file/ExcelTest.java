/*
 * Checks ExcelWriter and ExcelReader on both xls and xlsx. Covers alignment applied only to a
 * range, failures surfaced as IOException, and ExcelDataChecker validating rows against
 * @ExcelColumn rules.
 */
package team.bangbang.common.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Dimension;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Test;

public class ExcelTest {

	/**
	 * Writes a header row, a data row and a footer row from row 1, column 1, then a note at column
	 * 4 of the footer row. getOffset is taken before and after each run of writes to mark the
	 * range to style.
	 */
	private static String write(String name) throws IOException {
		String file = "target/" + name;
		ExcelWriter ew = new ExcelWriter(file);
		ew.createSheet("数据");
		ew.toRow(1);
		ew.toColumn(1);
		Dimension off1 = ew.getOffset();
		ew.writeCell("序号");
		ew.writeCell("姓名");
		ew.setHeader(off1, ew.getOffset());
		ew.nextRow();
		ew.toColumn(1);
		Dimension off3 = ew.getOffset();
		ew.writeCell(1);
		ew.writeCell(null);
		ew.setBorder(off3, ew.getOffset());
		ew.nextRow();
		ew.toColumn(1);
		Dimension off5 = ew.getOffset();
		ew.writeCell("合计");
		ew.writeCell("张三");
		ew.setFooter(off5, ew.getOffset());
		ew.toColumn(4);
		ew.writeCell("备注");
		// Column width is given in characters, which POI stores in 256ths, and row height in
		// points, as the 40*256 and 30 assertions show.
		ew.setColumnWidth(1, 40);
		ew.setRowHeight(3, 30);
		ew.close();
		return file;
	}

	@Test
	public void writesXlsAndXlsxThatReadBack() throws Exception {
		for (String name : new String[] { "excel-test.xls", "excel-test.xlsx" }) {
			String file = write(name);
			try (Workbook wb = WorkbookFactory.create(new File(file))) {
				Sheet sh = wb.getSheet("数据");
				// The header cell at column 1, row 1 is bold and also has a thin top border.
				assertTrue(wb.getFontAt(sh.getRow(1).getCell(1).getCellStyle().getFontIndexAsInt()).getBold());
				assertEquals(BorderStyle.THIN, sh.getRow(1).getCell(1).getCellStyle().getBorderTop());
				assertEquals(40 * 256, sh.getColumnWidth(1));
				assertEquals(30, sh.getRow(3).getHeightInPoints(), 0);
			}

			ExcelReader er = new ExcelReader(file);
			er.setSheetIndex(0);
			// readCell(column, row) uses the writer's indices. The cursor form reads rightwards
			// after toColumn, a column past the row's last cell reads null, and toRow past the
			// last row returns false.
			assertEquals(4, er.getRowCount());
			assertEquals("姓名", er.readCell(2, 1));
			assertEquals(true, er.nextRow());
			er.toColumn(1);
			assertEquals("序号", er.readCell());
			assertEquals("姓名", er.readCell());
			er.toRow(3);
			er.toColumn(2);
			assertEquals("张三", er.readCell());
			assertEquals("合计", er.readCell(1, 3));
			assertEquals("备注", er.readCell(4, 3));
			er.toColumn(5);
			assertNull(er.readCell());
			assertEquals(false, er.toRow(4));
			er.close();
		}
	}

	@Test
	public void writerAlignsOnlyTheRangeAndReportsFailures() throws Exception {
		String file = "target/align.xls";
		ExcelWriter ew = new ExcelWriter(file);
		ew.createSheet("s");
		ew.writeCell("左");
		ew.writeCell("右");
		// Dimension bounds are (column, row) and inclusive, so columns 1 and 2 of row 0 turn
		// right-aligned, even the empty column 2, while column 0 stays GENERAL.
		ew.setAlignment(new Dimension(1, 0), new Dimension(2, 0), "right");
		ew.close();
		try (Workbook wb = WorkbookFactory.create(new File(file))) {
			Row r = wb.getSheetAt(0).getRow(0);
			assertEquals(HorizontalAlignment.GENERAL, r.getCell(0).getCellStyle().getAlignment());
			assertEquals(HorizontalAlignment.RIGHT, r.getCell(1).getCellStyle().getAlignment());
			assertEquals(HorizontalAlignment.RIGHT, r.getCell(2).getCellStyle().getAlignment());
		}

		// 模板读取失败、输出文件无法打开、写入失败：调用方都得到异常
		try {
			new ExcelWriter("target/none.xls", "target/out.xls");
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage().contains("target/none.xls"));
		}
		try {
			new ExcelWriter("target/no/dir/out.xls");
			fail();
		} catch (IOException e) {
		}
		// /dev/full opens without error but rejects writes, so the failure only shows up when
		// close writes the workbook.
		ew = new ExcelWriter("/dev/full");
		ew.createSheet("s");
		try {
			ew.close();
			fail();
		} catch (IOException e) {
		}
	}

	/**
	 * Column 0 must be a non-empty string, and column 1 must be a number from 0 to 150.
	 */
	public static class Rule {
		@ExcelColumn(index = 0, type = CellType.STRING, required = true)
		String name;
		@ExcelColumn(index = 1, type = CellType.NUMERIC, min = 0, max = 150)
		int age;
	}

	@Test
	public void checkerReportsRequiredTypeAndRangeFaults() throws Exception {
		String file = "target/checker.xls";
		// Row 0 holds a title. Row 1 is valid, row 2 lacks a name and has text for the age, and
		// row 3 has an age of 200.
		try (Workbook wb = new HSSFWorkbook(); FileOutputStream os = new FileOutputStream(file)) {
			Sheet sh = wb.createSheet();
			sh.createRow(0).createCell(0).setCellValue("姓名");
			Row r = sh.createRow(1);
			r.createCell(0).setCellValue("张三");
			r.createCell(1).setCellValue(30);
			r = sh.createRow(2);
			r.createCell(1).setCellValue("三十");
			r = sh.createRow(3);
			r.createCell(0).setCellValue("李四");
			r.createCell(1).setCellValue(200);
			wb.write(os);
		}
		// 按行列读取：数值与行内的空格子
		ExcelReader er = new ExcelReader(file);
		er.setSheetIndex(0);
		// A numeric cell reads as its double text, so 30 becomes "30.0", and a missing cell inside
		// a row reads as an empty string.
		assertEquals("30.0", er.readCell(1, 1));
		assertEquals("", er.readCell(0, 2));
		er.close();

		// Checking from data row 1 gives three messages with 1-based positions, so sheet row 2 is
		// reported as 行 3 and the valid row gives none.
		List<String> msgs = new ExcelDataChecker(file, 0, Rule.class, 1).check();
		assertEquals(3, msgs.size());
		assertEquals("（行：3，列：1）要求必填", msgs.get(0));
		assertEquals("（行：3，列：2）类型必须是数值", msgs.get(1));
		assertTrue(msgs.get(2).startsWith("（行：4，列：2）数值必须在 [0, 150]"));

		// A missing file, a sheet index past the workbook, or a start row past the data is
		// reported as the first message rather than thrown.
		assertTrue(new ExcelDataChecker("target/none.xls", 0, Rule.class, 1).check().get(0).startsWith("读Excel文件遇到问题"));
		assertTrue(new ExcelDataChecker(file, 3, Rule.class, 1).check().get(0).startsWith("指定的工作簿不存在"));
		assertTrue(new ExcelDataChecker(file, 0, Rule.class, 9).check().get(0).startsWith("指定的数据行不存在"));
	}
}
