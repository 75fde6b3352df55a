/*
 * Integration checks for exporting to Excel. SqlExporter reads a MariaDB table and writes only the
 * selected fields. RecordExporter turns records into cells through an overridden getObject and
 * rejects an incomplete setup.
 */
package team.bangbang.common.exp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import team.bangbang.common.exception.BizException;
import team.bangbang.common.file.ExcelReader;
import team.bangbang.common.sql.SQLHelper;

/** MariaDB 为 scripts/services.sh 启动的 bangbang_app；附件目录为 target/attachment */
public class ExporterTest {

	/**
	 * Each exporter returns the temp file path under the attachment directory and a file name that
	 * is URL-encoded twice, so it is decoded twice here; the reader is then opened on the first
	 * sheet.
	 */
	private static ExcelReader read(String[] result) throws Exception {
		assertEquals("Temp/acc1.dat", result[0]);
		assertEquals("导出.xls", URLDecoder.decode(URLDecoder.decode(result[1], "UTF-8"), "UTF-8"));
		ExcelReader er = new ExcelReader("target/attachment/" + result[0]);
		er.setSheetIndex(0);
		return er;
	}

	@Test
	public void sqlExportOfTheSelectedFields() throws Exception {
		SQLHelper db = new SQLHelper();
		// T_EXPORT is rebuilt with two rows on every run so that the export always sees the same
		// data.
		db.executeUpdate("DROP TABLE IF EXISTS T_EXPORT");
		db.executeUpdate("CREATE TABLE T_EXPORT (ID INT PRIMARY KEY, NAME VARCHAR(20), NOTE VARCHAR(20))");
		db.executeUpdate("INSERT INTO T_EXPORT VALUES (1, '张三', 'n1'), (2, '李四', 'n2')");
		db.close();

		SqlExporter se = new SqlExporter("acc1", "SELECT * FROM T_EXPORT ORDER BY ID", "导出");
		se.setTitles(new String[] { "编号", "姓名", "备注" });
		se.setFields(new String[] { "id", "name", "note" });
		se.setSelectedFields(new HashSet<String>(Arrays.asList("id", "name")));
		ExcelReader er = read(se.export());
		// readCell takes column then row. Titles are on row 1 and the second record is on row 3,
		// and column 3 is empty because note was not selected.
		assertEquals(4, er.getRowCount());
		assertEquals("姓名", er.readCell(2, 1));
		assertEquals("李四", er.readCell(2, 3));
		assertEquals("2", er.readCell(1, 3));
		assertEquals(null, er.readCell(3, 1));
		er.close();
	}

	@Test
	public void recordExportAndItsErrors() throws Exception {
		List<String> records = Arrays.asList("a", "bb");
		RecordExporter<String> re = new RecordExporter<String>("acc1", records, "导出") {
			@Override
			protected Object getObject(String t, String field) {
				return "len".equals(field) ? t.length() : t;
			}
		};
		// Exporting before titles and fields are set fails with a BizException, and so does a
		// title count that differs from the field count.
		try {
			re.export();
			fail();
		} catch (BizException e) {
			assertEquals("请首先执行查询，然后再执行导出！", e.getMessage());
		}
		re.setTitles(new String[] { "文本" });
		re.setFields(new String[] { "text", "len" });
		try {
			re.export();
			fail();
		} catch (BizException e) {
			assertTrue(e.getMessage().contains("标题数量（1）与对应的字段数量（2）不一致！"));
		}
		re.setTitles(new String[] { "文本", "长度" });
		ExcelReader er = read(re.export());
		assertEquals("长度", er.readCell(2, 1));
		assertEquals("bb", er.readCell(1, 3));
		assertEquals("2", er.readCell(2, 3));
		er.close();
	}
}
