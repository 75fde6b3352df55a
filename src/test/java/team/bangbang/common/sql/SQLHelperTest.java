/*
 * Runs SQLHelper, SQLPool and TableKeyMetaData against a live MariaDB reached through two aliases,
 * application and other. createTables rebuilds four tables once per class. The tests then insert,
 * query, page, update and delete rows, check the keys generated for INT, prefixed CHAR and
 * CHAR(36) columns, and check the messages for missing conditions, missing data and an exhausted
 * key range. The named helper wraps a real connection so that SQLHelper sees another product name
 * while the SQL still runs on MariaDB. Tests empty the tables whose contents they count before
 * using them.
 */
package team.bangbang.common.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import team.bangbang.TestSupport;
import team.bangbang.common.CommonMPI;
import team.bangbang.common.config.Config;
import team.bangbang.common.data.Pagination;
import team.bangbang.common.data.RecordData;
import team.bangbang.common.sql.generator.TableKey;
import team.bangbang.common.sql.generator.TableKeyMetaData;

/** MariaDB 为 scripts/services.sh 启动并建好的 bangbang_app / bangbang_other */
public class SQLHelperTest {

	@BeforeClass
	public static void createTables() throws SQLException {
		// The no-argument SQLHelper works on the application alias, which is where
		// TableKeyMetaData later finds T_USER.
		SQLHelper db = new SQLHelper();
		for (String t : new String[] { "T_ORDER", "T_USER", "T_DOC", "T_TINY" }) {
			// Dropping first lets the class run again on a database that still has tables from an
			// earlier run.
			db.executeUpdate("DROP TABLE IF EXISTS " + t);
		}
		db.executeUpdate("CREATE TABLE T_ORDER (ID INT PRIMARY KEY, NAME VARCHAR(20), AMOUNT DECIMAL(10,2), CREATED DATETIME)");
		db.executeUpdate("CREATE TABLE T_USER (ID CHAR(10) PRIMARY KEY, NAME VARCHAR(20))");
		db.executeUpdate("CREATE TABLE T_DOC (ID CHAR(36) PRIMARY KEY, TITLE VARCHAR(20))");
		// With a one-letter prefix, as in T99, only two digits are left, and errors() relies on
		// this to run out of keys.
		db.executeUpdate("CREATE TABLE T_TINY (ID CHAR(3) PRIMARY KEY)");
		db.close();
	}

	/**
	 * Builds a RecordData for table from alternating name and value arguments; an odd count fails
	 * with ArrayIndexOutOfBoundsException.
	 */
	private static RecordData data(String table, Object... nameValue) {
		RecordData rd = new RecordData();
		rd.setTable(table);
		for (int i = 0; i < nameValue.length; i += 2) rd.setSingleData((String) nameValue[i], nameValue[i + 1]);
		return rd;
	}

	/** 连接替身：数据库产品名称为 name，其余交给真实的连接 */
	private static Connection named(Connection c, String name) throws SQLException {
		// The proxies answer only getDatabaseProductName on the metadata and getMetaData on the
		// connection; every other call, close included, goes to the real objects.
		DatabaseMetaData md = c.getMetaData();
		DatabaseMetaData nmd = (DatabaseMetaData) Proxy.newProxyInstance(SQLHelperTest.class.getClassLoader(), new Class<?>[] { DatabaseMetaData.class },
				(p, m, a) -> m.getName().equals("getDatabaseProductName") ? name : m.invoke(md, a));
		return (Connection) Proxy.newProxyInstance(SQLHelperTest.class.getClassLoader(), new Class<?>[] { Connection.class },
				(p, m, a) -> m.getName().equals("getMetaData") ? nmd : m.invoke(c, a));
	}

	@Test
	public void poolPerAliasAndDatabaseName() throws SQLException {
		// Each alias has its own database, so the two connections report different catalogs.
		try (Connection c1 = SQLPool.getConnection("application"); Connection c2 = SQLPool.getConnection("other")) {
			assertEquals("bangbang_app", c1.getCatalog());
			assertEquals("bangbang_other", c2.getCatalog());
		}
		// MariaDB is reported as MySQL, and CommonMPI's ISNULL and NOW take the MySQL forms to
		// match.
		assertEquals("MySQL", SQLPool.getDatabaseName());
		assertEquals("IFNULL", CommonMPI.ISNULL);
		assertEquals("NOW()", CommonMPI.NOW);
		try {
			// An alias with no configuration throws SQLException instead of returning null.
			SQLPool.getConnection("nothing");
			fail();
		} catch (SQLException e) {
		}
	}

	@Test
	public void tableKeysOfAnAlias() throws Exception {
		assertTrue(TableKeyMetaData.getTables("application").contains("T_USER"));
		// The lower-case table name still resolves. The key is ID CHAR(10), and the prefix is the
		// letter after T_, for example U for T_USER and O for T_ORDER.
		TableKey tk = TableKeyMetaData.getTableKey("application", "t_user");
		assertEquals("ID", tk.getKeyName());
		assertEquals("CHAR", tk.getKeyType());
		assertEquals(10, tk.getKeyLength());
		assertEquals("U", tk.getPrefix());
		assertEquals("O", TableKeyMetaData.getTableKey("application", "T_ORDER").getPrefix());

		// 读取失败不保留，配置好以后重新读取
		assertEquals(null, TableKeyMetaData.getTables("late"));
		File dir = new File(System.getProperty("user.dir"));
		try {
			// The finally block puts user.dir back and refreshes Config, so later tests see the
			// original configuration again.
			TestSupport.useConfig("application.properties", "late.druid.url=jdbc:mysql://127.0.0.1:3306/bangbang_app?useSSL=false&allowPublicKeyRetrieval=true\n"
					+ "late.druid.username=bangbang\nlate.druid.password=bangbang\n");
			assertTrue(TableKeyMetaData.getTables("late").contains("T_USER"));
		} finally {
			System.setProperty("user.dir", dir.getAbsolutePath());
			Config.refresh();
		}
	}

	@Test
	public void insertQueryUpdateDeleteWithGeneratedKeys() throws SQLException {
		SQLHelper db = new SQLHelper();
		db.executeUpdate("DELETE FROM T_ORDER");
		db.executeUpdate("DELETE FROM T_USER");
		for (int i = 1; i <= 5; i++) {
			// ID is left out so that insert generates it and stores it in rd as a Long; the table
			// was just emptied, so the values are 1 to 5. The quote in NAME checks that values are
			// escaped.
			RecordData rd = data("T_ORDER", "NAME", "单'" + i, "AMOUNT", 1.5 * i, "CREATED", new Date());
			db.insert(rd);
			assertEquals(Long.valueOf(i), rd.getSingleData("ID"));
		}
		RecordData u = data("T_USER", "NAME", "a");
		db.insert(u);
		// The key is read back as id in lower case. The CHAR(10) key is the prefix U followed by
		// nine zero-padded digits.
		assertEquals("U000000001", u.getSingleData("id"));
		// After an explicit U000000007, the next generated key is U000000008, so generation
		// continues from the largest key present rather than from the last key it generated.
		db.insert(data("T_USER", "ID", "U000000007", "NAME", "b"));
		u = data("T_USER", "NAME", "c");
		db.insert(u);
		assertEquals("U000000008", u.getSingleString("ID"));
		RecordData d = data("T_DOC", "TITLE", "t");
		// For the CHAR(36) key, insert fills the whole column width with a 36-character value.
		db.insert(d);
		assertEquals(36, d.getSingleString("ID").length());

		RecordData one = new RecordData();
		db.querySingleData("SELECT NAME, AMOUNT FROM T_ORDER WHERE ID = 3", one);
		assertEquals("单'3", one.getSingleString("name"));
		// Row 3 has AMOUNT 1.5 * 3 = 4.5.
		assertEquals(4.5, one.getSingleDouble("AMOUNT"), 0);

		assertEquals(5, db.getRecordCount("SELECT * FROM T_ORDER ORDER BY ID"));
		RecordData all = new RecordData();
		db.queryMultipleData("SELECT * FROM T_ORDER ORDER BY ID", all, false);
		assertEquals(5, all.size());
		RecordData page = new RecordData();
		Pagination p = new Pagination();
		p.setPageNo(2);
		p.setMaxResults(2);
		page.setPagination(p);
		// Page 2 with a size of 2 returns rows 3 and 4, and the total of 5 rows is written into p.
		db.queryMultipleData("SELECT ID FROM T_ORDER ORDER BY ID", page, true);
		assertEquals(5, p.getRecordCount());
		assertEquals(2, page.size());
		page.next();
		// next() moves onto the first row of the page, which is ID 3.
		assertEquals(3, page.getMultipleInt("id"));
		// 其他数据库（如 SQL Server）同样只返回这一页
		try (Connection c = SQLPool.getConnection("application")) {
			page = new RecordData();
			page.setPagination(p);
			// p still holds page 2 and size 2; the product name reads as SQL Server while the
			// statement runs on MariaDB.
			new SQLHelper(named(c, "Microsoft SQL Server")).queryMultipleData("SELECT ID FROM T_ORDER ORDER BY ID", page, true);
			assertEquals(2, page.size());
			page.next();
			assertEquals(3, page.getMultipleInt("id"));
		}
		// The five names are all different, so counting the grouped query also gives 5, which
		// shows the count works with GROUP BY and ORDER BY.
		assertEquals(5, db.getRecordCount("SELECT NAME FROM T_ORDER GROUP BY NAME ORDER BY NAME"));

		RecordData upd = data("T_ORDER", "NAME", "改");
		upd.setSubWhere("ID > 3");
		// setSubWhere supplies the WHERE clause for the update, and IDs 4 and 5 match it.
		assertEquals(2, db.update(upd));
		// With no sub-where, delete uses the record's own fields as the condition, here ID = 5.
		assertEquals(1, db.delete(data("T_ORDER", "ID", 5)));
		RecordData del = data("T_ORDER");
		del.setSubWhere("NAME = '改'");
		// Only ID 4 still has the updated name once ID 5 is gone, which leaves IDs 1 to 3.
		assertEquals(1, db.delete(del));
		assertEquals(3, db.getRecordCount("SELECT ID FROM T_ORDER"));

		db.setAutoCommit(false);
		db.executeUpdate("DELETE FROM T_ORDER WHERE ID = 1");
		// The rollback brings back ID 1; only the delete of ID 2 is committed, so 2 rows remain.
		db.rollback();
		db.executeUpdate("DELETE FROM T_ORDER WHERE ID = 2");
		db.commit();
		db.setAutoCommit(true);
		assertEquals(2, db.getRecordCount("SELECT ID FROM T_ORDER"));
		db.close();
	}

	@Test
	public void errors() throws SQLException {
		try {
			// The message names the missing property, alias.druid.url.
			new SQLHelper("nothing");
			fail();
		} catch (SQLException e) {
			assertTrue(e.getMessage().contains("nothing.druid.url"));
		}
		SQLHelper db = new SQLHelper();
		try {
			// An update without a sub-where is refused and throws.
			db.update(data("T_ORDER", "NAME", "x"));
			fail();
		} catch (SQLException e) {
			assertTrue(e.getMessage().startsWith("Sub-where statement expected"));
		}
		try {
			// With no fields and false as the second argument, insert has nothing to write and
			// throws.
			db.insert(data("T_ORDER"), false);
			fail();
		} catch (SQLException e) {
			assertTrue(e.getMessage().startsWith("Record data is expected"));
		}
		try {
			// A delete with neither fields nor a sub-where is refused.
			db.delete(data("T_ORDER"));
			fail();
		} catch (SQLException e) {
			assertTrue(e.getMessage().startsWith("Condition data is expected"));
		}
		db.executeUpdate("DELETE FROM T_TINY");
		db.insert(data("T_TINY", "ID", "T99"));
		try {
			// T99 is the largest key that fits, so generating the next one fails with this
			// message.
			db.insert(data("T_TINY"));
			fail();
		} catch (SQLException e) {
			assertEquals("关键字的值已经超出范围！", e.getMessage());
		}
		db.close();
	}
}
