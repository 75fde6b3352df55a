/*
 * Checks DbUtil's SQL text helpers on fixed inputs: date formatting per database product, OR
 * conditions with quote escaping, and splitting a script into statements. Product names are passed
 * as plain strings, except for getOrSQL, which takes the dialect from the application database.
 */
package team.bangbang.common.sql;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DbUtilTest {

	@Test
	public void dateFormatsPerDatabase() {
		assertEquals("TO_CHAR(D, 'yyyy-MM-dd')", DbUtil.formatDateField("Oracle", "D"));
		assertEquals("DATE_FORMAT(D, '%H:%i')", DbUtil.formatDateField("MySQL", "D", DbUtil.HH24_MI));
		assertEquals("CONVERT(varchar(7), D, 23)", DbUtil.formatDateField("Microsoft SQL Server", "D", DbUtil.YYYY_MM));
		// An unknown product name returns the field unchanged, with no formatting function around
		// it.
		assertEquals("D", DbUtil.formatDateField("Other", "D"));
	}

	@Test
	public void orConditionsAndEscaping() {
		// The null element is skipped, the number is left unquoted and the quote in a'b is
		// doubled, so three values give two terms.
		assertEquals("O.ID = 2 or O.ID = 'a''b'", DbUtil.getOrSQL("O.ID", new Object[] { 2, null, "a'b" }));
		assertEquals("", DbUtil.getOrSQL("O.ID", null));
		// application 数据库为 MySQL：反斜杠也转义
		assertEquals("O.ID = 'a\\\\''b'", DbUtil.getOrSQL("O.ID", new Object[] { "a\\'b" }));
		assertEquals("a\\\\b", DbUtil.getDataString("a\\b", "MySQL"));
		assertEquals("a\\b", DbUtil.getDataString("a\\b", "Oracle"));
		assertEquals("R'||'&'||'D", DbUtil.getDataString("R&D", "Oracle"));
		assertEquals("", DbUtil.getDataString(null));
	}

	@Test
	public void splitsStatementsKeepingQuotedSemicolons() {
		// All three comment styles are dropped, a semicolon inside quotes stays within its
		// statement, and the trailing drop table X is not in the result.
		String sqls = "-- 注释\ninsert into T values('a;b');\n/* x; */ update T set A = 1;\n# c\nselect * from T where B = 'it''s';\ndrop table X";
		assertArrayEquals(new String[] { "insert into T values('a;b')", "update T set A = 1", "select * from T where B = 'it''s'" },
				DbUtil.splitSQLs(sqls));
		// Here the last statement has no trailing semicolon and is still returned.
		assertArrayEquals(new String[] { "select 1", "select 'a;b'" }, DbUtil.splitSQLs("select 1; select 'a;b'"));
	}
}
