/*
 * Fills in a missing primary-key value on a record. generateId looks up the table's key metadata
 * and returns early if the record already holds a key value. Otherwise getNextId returns a random
 * UUID for 36-length char keys, or seeds the key metadata from the table's current MAX key and
 * asks it for the next value. Both methods lock the class, so calls through it run one at a time.
 */
package team.bangbang.common.sql.generator;

import java.sql.SQLException;
import java.util.UUID;

import team.bangbang.common.data.RecordData;
import team.bangbang.common.sql.SQLHelper;
import team.bangbang.common.utility.LogicUtility;

public final class IDGenerator {

	/**
	 * 为记录数据生成下个关键字值（已有关键字值时不处理）；
	 * @param db 数据库操作对象
	 * @param recordData 需要设定关键字值的记录数据
	 * @throws SQLException 
	 */
	public synchronized static void generateId(SQLHelper db, RecordData recordData) throws SQLException {
		String tableName = recordData.getTable();
		TableKey tk = TableKeyMetaData.getTableKey(db.getAlias(), tableName);
		String pkName = tk.getKeyName();
		Object objKeyValue = recordData.getSingleData(pkName);
		if(objKeyValue != null) {
			//如果已经有关键字值，无需再产生关键字值；
			return;
		}
		// A null next value is treated as the key range being exhausted and becomes an
		// SQLException.
		objKeyValue = getNextId(db, tk);
		if(objKeyValue != null) {
			recordData.setSingleData(pkName, objKeyValue);
		} else {
			throw new SQLException("关键字的值已经超出范围！");
		}
	}

	@SuppressWarnings("unused")
	private synchronized static Object getNextId(SQLHelper db, TableKey tk) throws SQLException {
		if("char".equalsIgnoreCase(tk.getKeyType()) && tk.getKeyLength() == 36) {
			// A UUID string is exactly 36 characters, matching the column length this branch
			// requires.
			return UUID.randomUUID().toString();
		}
		try {
			String pkName = tk.getKeyName();
			String tableName = tk.getTableName();
			//创建查询语句对象
			String sql = "SELECT MAX(" + pkName + ") AS MaxId FROM " + tableName;
			RecordData tempData = new RecordData();
			db.querySingleData(sql, tempData);
			//获取由查询得到的最大关键字值
			String maxId = tempData.getSingleString("MaxId");
			// An empty table yields no MAX, so numbering restarts from 0.
			if(maxId == null || maxId.trim().length() == 0) {
				tk.setCurrentKeyNumber(0);
			} else {
				if (tk.getKeyType().indexOf("CHAR") >= 0){
					// Character keys carry a prefix that is stripped before parsing; for example,
					// prefix "U" and max "U0042" give 42. An unparsable remainder falls back to 0.
					tk.setCurrentKeyNumber(LogicUtility.parseLong(maxId.substring(tk.getPrefix().length()), 0));
				} else {
					tk.setCurrentKeyNumber(LogicUtility.parseLong(maxId, 0));
				}
			}
		} catch (SQLException ex) {
			throw ex;
		}
		//返回关键字
		return tk.getNextKeyValue();
	}
}
