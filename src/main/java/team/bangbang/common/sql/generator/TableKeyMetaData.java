/*
 * Caches, for each connection-pool alias, a map from upper-cased table name to a TableKey holding
 * the table's first primary-key column, that column's type and size, and a one-letter prefix. The
 * two public synchronized getters load an alias lazily through initialize on first use. initialize
 * opens a pooled connection, resolves the schema through getSchema and lists the tables, then
 * fills each TableKey using getPrefix and JDBC metadata. A failed load removes the alias, so the
 * getters return null and the next call tries again.
 */
package team.bangbang.common.sql.generator;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import team.bangbang.common.config.Config;
import team.bangbang.common.exception.BizException;
import team.bangbang.common.sql.SQLPool;

/**
 * 提供以表为单位的主键信息；
 */
public class TableKeyMetaData {

	/** 以表为单位的主键信息 */
	private static Map<String, Map<String, TableKey>> keys = null;
	
	/** 初始化 */
	private static void initialize(String alias) {
		if(keys == null) {
			keys = new HashMap<String, Map<String, TableKey>>();
		}
		Map<String, TableKey> mp = new HashMap<String, TableKey>();
		// The empty map is registered before loading, but only synchronized callers reach
		// initialize, so no other thread sees it half filled.
		keys.put(alias, mp);
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = SQLPool.getConnection(alias);
			String catalog = conn.getCatalog();
			DatabaseMetaData dmd = conn.getMetaData();
			String schema = getSchema(dmd, alias);
			//获取所有表名称
			String[] types = { "TABLE" };
			rs = dmd.getTables(catalog, schema, "%", types);
			while (rs != null && rs.next()) {
				TableKey tk = new TableKey();
				String tableName = rs.getString("TABLE_NAME");
				tk.setTableName(tableName);
				// Upper-casing lets getTableKey match names case-insensitively; tables whose names
				// differ only by case keep just the last one listed.
				mp.put(tableName.toUpperCase(), tk);
			}
			// Closed here because rs is reused for every per-table query below, and the finally
			// block closes only the last one.
			if(rs != null) {
				rs.close();
			}
			//当System未设定数据库用户名时，找不到有效的schema，需要为出错处理预留判断
			if(mp.isEmpty()) {
				// Thrown into the catch below, so the alias is dropped and both getters return
				// null.
				throw new BizException("没有找到有效的数据库Schema对象（" + schema + "）！可以设定系统参数{[alia].druid.schema}或者更改数据库连接用户名指定Schema。");
			}
			//针对每个表，检索获取主键和关键字生成处理及前缀信息
			Iterator<String> it = mp.keySet().iterator();
			while (it != null && it.hasNext()) {
				Object objKey = it.next();
				TableKey tk = mp.get(objKey);
				String tableName = tk.getTableName();
				String prefix = getPrefix(tableName);
				tk.setPrefix(prefix);
				//获取关键字名称（取第一个主键列）
				rs = dmd.getPrimaryKeys(catalog, schema, tableName);
				// Only the first row is used; JDBC orders primary-key rows by COLUMN_NAME, so for
				// a composite key this is the alphabetically first column.
				if(rs != null && rs.next()) {
					String pkName = rs.getString("COLUMN_NAME");
					tk.setKeyName(pkName);
				}
				if(rs != null) {
					rs.close();
				}
				String pkName = tk.getKeyName();
				//获取作为主键列信息
				rs = dmd.getColumns(catalog, schema, tableName, pkName);
				if(rs != null && rs.next()) {
					tk.setKeyType(rs.getString("TYPE_NAME").toUpperCase());
					tk.setKeyLength(rs.getInt("COLUMN_SIZE"));
				}
				if(rs != null) {
					rs.close();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			keys.remove(alias);  //出错时不保留不完整的主键信息，下次重新读取
		} finally {
			// Closing an already closed ResultSet is a no-op under JDBC, so this is harmless when
			// the loop finished normally.
			if(rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
				}
			}
			if(conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
				}
			}
		}
	}
	
	/**
	 * 获取表的主键信息。
	 * @param tableName 表的名称。
	 * @return 该表获取的主键信息。
	 */
	public static synchronized TableKey getTableKey(String alias, String tableName) {
		// Also true after a failed load, because the alias was removed, so each call retries until
		// a load succeeds.
		if(keys == null || keys.isEmpty() || keys.get(alias) == null) {
			initialize(alias);
		}
		Map<String, TableKey> mp = keys.get(alias);
		if(mp == null) {
			return null;
		}
		return mp.get(tableName.toUpperCase());
	}
	
	/**
	 * 获取所有数据库的表名称。
	 * @return
	 */
	public static synchronized Set<String> getTables(String alias) {
		if(keys == null || keys.isEmpty() || keys.get(alias) == null) {
			initialize(alias);
		}
		Map<String, TableKey> mp = keys.get(alias);
		if(mp == null) {
			return null;
		}
		// Returns the cache's own key view of upper-cased names, not a copy, so removing from it
		// removes entries from the cache.
		return mp.keySet();
	}
	
	/**
	 * 获取给定数据库表的关键字生成规则前缀。
	 * @param tableName 表名。
	 * @return 获取的关键字前缀；
	 */
	private static String getPrefix(String tableName) {
		// Uses the digit 8 as the separator when there is no underscore. Example: "sys_order"
		// gives suffix "ORDER" and prefix "O", while "sys_user_base" ends in "BASE", so the letter
		// after the first underscore, "U", is used instead. With neither separator, nIndex stays
		// -1 and the first letter of the whole name is taken.
		int nIndex = tableName.lastIndexOf("_");
		if (nIndex < 0) {
			nIndex = tableName.lastIndexOf("8");
		}
		String suffix = tableName.substring(nIndex + 1).toUpperCase();
		if ("BASE".equals(suffix) || "MASTER".equals(suffix)) {
			nIndex = tableName.indexOf("_");
			if (nIndex < 0) {
				nIndex = tableName.indexOf("8");
			}
			return tableName.substring(nIndex + 1, nIndex + 2).toUpperCase();
		} else {
			return String.valueOf(suffix.charAt(0));
		}
	}
	/**
	 * 获取系统的Schema设定值。
	 * @return
	 */
	private static String getSchema(DatabaseMetaData dmd, String alias) {
		// An explicit alias.druid.schema setting wins; otherwise the schema whose name equals the
		// configured username, ignoring case, is used in the database's own spelling.
		String schema = Config.getProperty(alias + ".druid.schema");
		if (schema == null) {
			String username = Config.getProperty(alias + ".druid.username");
			ResultSet rs = null;
			try {
				rs = dmd.getSchemas();
				while(rs != null && rs.next()) {
					String temp = rs.getString(1);
					if(temp != null && temp.equalsIgnoreCase(username)) {
						schema = temp;
						break;
					}
				}
			} catch (Exception exp) {
				// A failure while listing schemas is only printed, leaving schema null.
				exp.printStackTrace();
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// A blank schema becomes null, which JDBC metadata calls treat as not narrowing by schema.
		if(schema != null && schema.trim().length() == 0) {
			schema = null;
		}
		return schema;
	}
}
