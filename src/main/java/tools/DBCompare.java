/*
 * Compares two databases, configured under the aliases "application" and "other", and prints a
 * report. The first part lists the tables that exist only in the first database. The second part
 * covers each table present in both: it reads the column metadata from each side through getFields
 * and prints missing (-), changed (*) and added (+) columns. Each compare method returns a
 * newline-joined block, which may be empty.
 */
package tools;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import team.bangbang.common.config.Config;
import team.bangbang.common.sql.SQLPool;
import team.bangbang.common.sql.generator.TableKeyMetaData;

public class DBCompare {
	
	private static final String ALIAS_DEFAULT = "application";
	private static final String ALIAS_OTHER = "other";

	public static void main(String[] args) {
		// Table names are compared by exact string match, so names that differ only by case count
		// as different tables.
		Set<String> tbls1 = TableKeyMetaData.getTables(ALIAS_DEFAULT);
		Set<String> tbls2 = TableKeyMetaData.getTables(ALIAS_OTHER);
		List<String> joinList = new ArrayList<>();
		System.out.print("## 1. 以default为基准，other缺少的表 ");
		List<String> noList = new ArrayList<>();
		for (String table : tbls1) {
			if(!tbls2.contains(table)) {
				noList.add(table);
			} else {
				joinList.add(table);
			}
		}
		System.out.println(noList.size() + " 张");
		Collections.sort(noList);
		for (int i=0; i <noList.size(); i++) {
			System.out.println("\t" + (i+1) + "  - " + noList.get(i));
		}
		System.out.println("\n");
		
		Collections.sort(joinList);
		System.out.println("## 2. 以default为基准，other缺少（-）、修改（*）、增加（+）的字段");
		for (int i = 0; i < joinList.size(); i++) {
			String table = joinList.get(i);
			Map<String, Field> mp1 = getFields(ALIAS_DEFAULT, table);
			Map<String, Field> mp2 = getFields(ALIAS_OTHER, table);
			StringBuffer sb = new StringBuffer();
			// 1. 缺少的字段
			String s1 = compareMissingFields(table, mp1, mp2);
			if(s1!=null && s1.trim().length()>0) {
				if(sb.length() > 0) {
					sb.append("\n");
				}
				sb.append(s1);
			}
			// 2. 字段定义不一致
			String s2 = compareChangedFields(table, mp1, mp2);
			if(s2!=null && s2.trim().length()>0) {
				if(sb.length() > 0) {
					sb.append("\n");
				}
				sb.append(s2);
			}
			// 3. 增加的字段
			String s3 = compareAddedFields(table, mp1, mp2);
			if(s3!=null && s3.trim().length()>0) {
				if(sb.length() > 0) {
					sb.append("\n");
				}
				sb.append(s3);
			}
			// A table header is printed only when at least one of the three checks found a
			// difference.
			if(sb.length() > 0) {
				sb.insert(0, "\t " + table + "\n");
				System.out.println(sb);
				System.out.println();
			}
		}
	}
	
	private static String compareAddedFields(String table, Map<String, Field> mp1, Map<String, Field> mp2) {
		StringBuffer sb = new StringBuffer();
		for (String name : mp2.keySet()) {
			Field f1 = mp1.get(name);
			Field f2 = mp2.get(name);
			if(f1 == null) {
				if(sb.length() > 0) {
					sb.append("\n");
				}
				// Added columns are printed with their raw size in brackets, even when the size is
				// 0.
				sb.append("\t  + " + f2.name + " " + f2.type + "(" + f2.size + ")");
			}
		}
		return sb.toString();
	}

	private static String compareChangedFields(String table, Map<String, Field> mp1, Map<String, Field> mp2) {
		StringBuffer sb = new StringBuffer();
		for (String name : mp1.keySet()) {
			Field f1 = mp1.get(name);
			Field f2 = mp2.get(name);
			if(f2 == null) {
				continue;
			}
			// Columns count as changed when the type names or the sizes differ. An example line is
			// "* name varchar(20) ==> name varchar(50)".
			if(!f1.type.equals(f2.type) || f1.size != f2.size) {
				if(sb.length() > 0) {
					sb.append("\n");
				}
				sb.append("\t  * " + f1.name + " " + f1.type + getTypeSize(f1.size) 
						+ " ==> " + f2.name + " " + f2.type + getTypeSize(f2.size));
			}
		}
		return sb.toString();
	}

	private static String getTypeSize(int size) {
		// A size of zero or less is left out, so a line shows "bigint" rather than "bigint(0)".
		return size <=0 ? "" : "(" + size + ")";
	}

	private static String compareMissingFields(String table, Map<String, Field> mp1, Map<String, Field> mp2) {
		StringBuffer sb = new StringBuffer();
		for (String name : mp1.keySet()) {
			Field f1 = mp1.get(name);
			Field f2 = mp2.get(name);
			if(f2 == null) {
				if(sb.length() > 0) {
					sb.append("\n");
				}
				sb.append("\t  - " + f1.name);
			}
		}
		return sb.toString();
	}

	private static Map<String, Field> getFields(String alias, String table) {
		Map<String, Field> mp = new HashMap<>();
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = SQLPool.getConnection(alias);
			String catalog = conn.getCatalog();
			DatabaseMetaData dmd = conn.getMetaData();
			String schema = getSchema(dmd, alias);
			// A null column pattern asks for every column of the table. The schema may be null, in
			// which case the driver does not filter by schema.
			rs = dmd.getColumns(catalog, schema, table, null);
			if(rs != null) {
				while(rs.next()) {
					Field f = new Field();
					f.name = rs.getString("COLUMN_NAME");
					f.type = rs.getString("TYPE_NAME").toLowerCase();
					// The size is forced to 0 for bigint, tinyint and any type whose name contains
					// "date" or "time". Their reported COLUMN_SIZE values therefore never show up
					// as a change.
					if(f.type.equals("bigint") || f.type.equals("tinyint") 
							|| (f.type.indexOf("date")>=0 || f.type.indexOf("time")>=0)) {
						f.size = 0;
					} else {
						f.size = rs.getInt("COLUMN_SIZE");
					}
					mp.put(f.name, f);
				}
				rs.close();
			}
		} catch (Exception ex) {
			// Any error is printed, and the columns read so far are still returned. This means a
			// failed read can look like missing columns.
			ex.printStackTrace();
		} finally {
			if(rs != null) {try {rs.close();}catch(SQLException sqlExp) {}}
			if(conn!=null) {try {conn.close();}catch(SQLException sqlExp) {}}
		}
		return mp;
	}
	
	private static String getSchema(DatabaseMetaData dmd, String alias) {
		// An explicit "<alias>.druid.schema" setting wins. Otherwise the first schema whose name
		// equals the configured username, ignoring case, is used.
		String schema = Config.getProperty(alias + ".druid.schema");
		if(schema== null) {
			String username = Config.getProperty(alias + ".druid.username");
			ResultSet rs = null;
			try {
				rs = dmd.getSchemas();
				for(; rs!=null && rs.next();) {
					String temp = rs.getString(1);
					if(temp == null) {
						continue;
					}
					if(temp.equalsIgnoreCase(username)) {
						schema = temp;
						break;
					}
				}
			} catch(Exception exp) {
				exp.printStackTrace();
			} finally {
				if(rs!=null) {
					try{rs.close();}catch(SQLException sqlExp) {sqlExp.printStackTrace();}
				}
			}
		}
		// A blank schema is turned into null so that getColumns does not filter on an empty schema
		// name.
		if(schema!=null && schema.trim().length()==0) {
			schema = null;
		}
		return schema;
	}

}
