/*
 * Builds deliberately differing tables under the application and other aliases, runs
 * DBCompare.main with standard output captured, and checks the report text. The checks cover a
 * missing table, removed, added and changed columns, and the absence of identical tables and of
 * time columns that differ only in precision.
 */
package tools;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import team.bangbang.common.sql.SQLHelper;

/** MariaDB 为 scripts/services.sh 启动的 bangbang_app（application）与 bangbang_other（other） */
public class DBCompareTest {

	private static void create(String alias, String... sqls) throws Exception {
		SQLHelper db = new SQLHelper(alias);
		// Dropping all three names first lets reruns start fresh, and keeps C_GONE truly absent
		// from other, whose create list omits it.
		for (String t : new String[] { "C_SAME", "C_GONE", "C_CHANGED" }) db.executeUpdate("DROP TABLE IF EXISTS " + t);
		for (String sql : sqls) db.executeUpdate(sql);
		db.close();
	}

	@Test
	public void reportsMissingTablesAndColumnDifferences() throws Exception {
		create("application", "CREATE TABLE C_SAME (ID INT PRIMARY KEY)", "CREATE TABLE C_GONE (ID INT PRIMARY KEY)",
				"CREATE TABLE C_CHANGED (ID INT PRIMARY KEY, NAME VARCHAR(20), OLD_COL INT, KIND INT, AT_TIME TIME)");
		create("other", "CREATE TABLE C_SAME (ID INT PRIMARY KEY)",
				"CREATE TABLE C_CHANGED (ID INT PRIMARY KEY, NAME VARCHAR(50), KIND VARCHAR(10), NEW_COL DATE, AT_TIME TIME(3))");

		PrintStream out = System.out;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// DBCompare reports through System.out, so output is swapped to a buffer here and restored
		// in finally.
		System.setOut(new PrintStream(bos, true, "UTF-8"));
		try {
			DBCompare.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String s = bos.toString("UTF-8");
		System.out.println(s);
		assertTrue(s.contains("- C_GONE"));
		assertTrue(s.contains("\t C_CHANGED\n"));
		assertTrue(s.contains("\t  - OLD_COL"));
		assertTrue(s.contains("\t  * NAME varchar(20) ==> NAME varchar(50)"));
		assertTrue(s.contains("\t  * KIND int(10) ==> KIND varchar(10)"));
		// Only the prefix is asserted, leaving the printed date length unchecked.
		assertTrue(s.contains("\t  + NEW_COL date("));
		// 日期与时间类型不比较长度
		assertTrue(!s.contains("AT_TIME"));
		assertTrue(!s.contains("C_SAME"));
	}
}
