/*
 * Builds one Druid connection pool per database alias on first use and caches it. Settings are
 * taken from Config keys under "[alias].druid.", with dashed names turned into camelCase Druid
 * property names. getDatabaseName opens one connection to the "application" alias once and caches
 * the product name, even when that attempt fails.
 */
package team.bangbang.common.sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import com.alibaba.druid.pool.DruidDataSourceFactory;

import team.bangbang.common.config.Config;

/**
 * 数据库连接池，每个别名一个 Druid 连接池，配置为 [alias].druid.*
 */
public final class SQLPool {

	/**
	 * Read and written only inside the synchronized getDataSource, so a plain HashMap is enough.
	 */
	private static final Map<String, DataSource> pools = new HashMap<String, DataSource>();

	/** application 数据库的产品名称 */
	private static String databaseName = null;
	private static boolean databaseNameRead = false;

	private SQLPool() {
	}

	/**
	 * 取得指定别名数据库的连接
	 * 
	 * @param alias 数据库别名
	 * @return 连接
	 * @throws SQLException 别名没有配置，或者无法连接
	 */
	public static Connection getConnection(String alias) throws SQLException {
		return getDataSource(alias).getConnection();
	}

	/**
	 * Being synchronized means two threads asking for a new alias at once create only one pool.
	 */
	private static synchronized DataSource getDataSource(String alias) throws SQLException {
		DataSource ds = pools.get(alias);
		if (ds != null) return ds;

		// [alias].druid.driver-class-name => driverClassName
		String prefix = alias + ".druid.";
		Properties prop = new Properties();
		Enumeration<String> keys = Config.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			if (!key.startsWith(prefix)) continue;
			String name = key.substring(prefix.length());
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < name.length(); i++) {
				char c = name.charAt(i);
				// Each dash is dropped and the next character is uppercased, so
				// "driver-class-name" becomes "driverClassName". A trailing dash has no next
				// character and is kept.
				if (c == '-' && i + 1 < name.length()) sb.append(Character.toUpperCase(name.charAt(++i)));
				else sb.append(c);
			}
			prop.setProperty(sb.toString(), Config.getProperty(key));
		}
		// Only url is required; without it no pool is created or cached, and each later call tries
		// again.
		if (prop.getProperty("url") == null) {
			throw new SQLException("没有配置数据库 " + alias + " 的连接参数（" + prefix + "url）！");
		}
		// 数据库无法连接时不要无限等待
		if (prop.getProperty("maxWait") == null) prop.setProperty("maxWait", "10000");

		try {
			// Any factory failure is rethrown as SQLException and nothing is cached.
			ds = DruidDataSourceFactory.createDataSource(prop);
		} catch (Exception e) {
			throw new SQLException(e);
		}
		pools.put(alias, ds);
		return ds;
	}

	/**
	 * @return application 数据库的产品名称，没有配置或者无法连接时返回null
	 */
	public static synchronized String getDatabaseName() {
		// The flag is set before the attempt, so a failed lookup is not retried and null stays
		// cached.
		if (databaseNameRead) return databaseName;
		databaseNameRead = true;

		Connection conn = null;
		try {
			conn = getConnection("application");
			databaseName = conn.getMetaData().getDatabaseProductName();
		} catch (Exception e) {
			databaseName = null;
		} finally {
			try {
				// A failure while closing is ignored so that it cannot replace the name already
				// read.
				if (conn != null) conn.close();
			} catch (SQLException e) {
			}
		}
		return databaseName;
	}
}
