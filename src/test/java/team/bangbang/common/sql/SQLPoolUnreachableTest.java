/*
 * Points the application alias at a port where nothing listens, with a 1000 ms max wait, and
 * checks that SQLPool.getDatabaseName returns null within the 30-second timeout instead of
 * throwing or waiting forever. With no product detected, CommonMPI.ISNULL keeps its non-MySQL
 * form.
 */
package team.bangbang.common.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import team.bangbang.TestSupport;
import team.bangbang.common.CommonMPI;

public class SQLPoolUnreachableTest {

	@Test(timeout = 30000)
	public void databaseNameIsNullWithoutAThrowOrAnEndlessWait() throws Exception {
		TestSupport.useConfig("application.properties", "application.druid.url=jdbc:mysql://127.0.0.1:1/none\n"
				+ "application.druid.driver-class-name=com.mysql.cj.jdbc.Driver\napplication.druid.max-wait=1000\n");
		assertNull(SQLPool.getDatabaseName());
		assertEquals("ISNULL", CommonMPI.ISNULL);
	}
}
