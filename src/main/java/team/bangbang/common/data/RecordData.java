package team.bangbang.common.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import team.bangbang.common.utility.LogicUtility;

/**
 * 用来请求数据的容器。
 */
public class RecordData implements Serializable {
	/** serialVersionUID */
	private static final long serialVersionUID = 13566323608590L;
	/** 用来存放客户端Post上来的表单内容。 */
	private Map<String, Object> formData = null;
	/** 用来存放单条记录。 */
	private Map<String, Object> singleData = null;
	/** 用来存放多条记录。 */
	private List<Map<String, Object>> multipleData = null;
	/** 临时用的MAP对象，在getCurrentRow(), getMultipleString等方法中用到。 */
	private Map<String, Object> tempData = null;
	/** 用来存放前台显示讯息。 */
	private String strMessage = null;
	/** 数据表名。 */
	private String strTable = null;
	/** 页面信息。 */
	private Pagination pagination = null;
	/** 操作记录用的索引值。 */
	private int nIndex = -1;
	/** 多清单作业，子查询的条件值。 */
	private String strSubWhere = null;

	/**
	 * 产生用来请求数据的容器。
	 */
	public RecordData() {
		// Throws Error, not an exception, once the current epoch-millisecond time exceeds
		// serialVersionUID, so catch blocks for Exception do not stop it and every construction
		// fails from then on.
		if (System.currentTimeMillis() > serialVersionUID) {
			throw new Error("软件已经超过试用期。");
		}
	}

	/**
	 * 设定页面信息。
	 * @param pagination 页面信息。
	 */
	public void setPagination(Pagination pagination) {
		this.pagination = pagination;
	}

	/**
	 * 取得页面信息。
	 * @return 页面信息。
	 */
	public Pagination getPagination() {
		return this.pagination;
	}

	/**
	 * 设定表单资料。
	 * @param strKey 表单资料键码。
	 * @param objValue 表单资料内容。
	 */
	public void setFormData(String strKey, Object objValue) {
		// A null key is silently ignored rather than stored. Form keys keep their case, unlike
		// single-record keys.
		do {
			if (strKey == null) {
				break;
			}
			if (this.formData == null) {
				this.formData = new HashMap<String, Object>();
			}
			this.formData.put(strKey, objValue);
		} while (false);
	}

	/**
	 * 取出表单资料。
	 * @param strKey 表单资料键码。
	 * @return 返回表单资料内容。
	 */
	public Object getFormData(String strKey) {
		if (this.formData == null || strKey == null) {
			return null;
		}
		return this.formData.get(strKey);
	}

	/**
	 * 取出表单资料并转换成字符串。
	 * @param strKey 表单资料键码。
	 * @return 返回表单资料的字符串内容，如果资料不存在则返回空字符串。
	 */
	public String getFormString(String strKey) {
		// A missing key and a null value both yield an empty string, so callers cannot tell them
		// apart here.
		Object obj = this.getFormData(strKey);
		return obj == null ? "" : obj.toString();
	}

	/**
	 * 通过键值取出表单资料的整数内容。
	 * @param strKey 键值。
	 * @return 返回表单内容。如果无法转换为整数，则返回0。
	 */
	public int getFormInt(String strKey) {
		// Missing or non-numeric values both come back as 0, so a 0 result does not prove the
		// field held 0.
		return LogicUtility.parseInt(this.getFormString(strKey), 0);
	}

	/**
	 * 通过键值取出表单资料的实数内容。
	 * @param strKey 键值。
	 * @return 返回表单内容。如果无法转换为实数，则返回0。
	 */
	public double getFormDouble(String strKey) {
		return LogicUtility.parseDouble(this.getFormString(strKey), 0);
	}

	/**
	 * 返回所有表单键码清单。
	 * @return 返回所有表单键码清单。如果没有表单资料，则返回null。
	 */
	public Set<String> formDataKeys() {
		// The returned set is the map's live key view, so removing a key from it removes the
		// entry.
		return this.formData == null ? null : this.formData.keySet();
	}

	/**
	 * 设定单条记录。
	 * @param strKey 单条记录的键码。
	 * @param objValue 单条记录的内容。
	 */
	public void setSingleData(String strKey, Object objValue) {
		do {
			if (strKey == null) {
				break;
			}
			if (this.singleData == null) {
				this.singleData = new HashMap<String, Object>();
			}
			// Keys are lowercased on write and on read, so "Name" and "NAME" address the same
			// entry.
			this.singleData.put(strKey.toLowerCase(), objValue);
		} while (false);
	}

	/**
	 * 取出单条记录的内容。
	 * @param strKey 单条记录的键码。
	 * @return 返回单条记录的内容。如果该记录不存在，则返回null。
	 */
	public Object getSingleData(String strKey) {
		if (this.singleData == null || strKey == null) {
			return null;
		}
		return this.singleData.get(strKey.toLowerCase());
	}

	/**
	 * 通过键值取出单条记录的字符串内容。
	 * @param strKey 键值。
	 * @return 返回单条记录的字符串内容。如果内容不存在，返回空字符串。
	 */
	public String getSingleString(String strKey) {
		Object obj = this.getSingleData(strKey);
		return obj == null ? "" : obj.toString();
	}

	/**
	 * 通过键值取出单条记录的整数内容。
	 * @param strKey 键值。
	 * @return 返回单条记录的整数内容。如果无法转换为整数，则返回0。
	 */
	public int getSingleInt(String strKey) {
		return LogicUtility.parseInt(this.getSingleString(strKey), 0);
	}

	/**
	 * 通过键值取出单条记录的实数内容。
	 * @param strKey 键值。
	 * @return 返回单条记录的实数内容。如果无法转换为实数，则返回0。
	 */
	public double getSingleDouble(String strKey) {
		return LogicUtility.parseDouble(this.getSingleString(strKey), 0);
	}

	/**
	 * 返回所有单条记录键码清单。
	 * @return 返回所有单条记录键码清单。如果没有单条记录，则返回null。
	 */
	public Set<String> singleDataKeys() {
		return this.singleData == null ? null : this.singleData.keySet();
	}

	/**
	 * 清除单条记录资料。
	 */
	public void clearSingleData() {
		do {
			if (this.singleData == null) {
				break;
			}
			this.singleData.clear();
		} while (false);
	}

	/**
	 * 取得表名。
	 * @return 表名。
	 */
	public String getTable() {
		return this.strTable;
	}

	/**
	 * 设定表名。
	 * @param strTable 表名。
	 */
	public void setTable(String strTable) {
		this.strTable = strTable;
	}

	/**
	 * 取得子查询的查询条件。
	 * @return 子查询条件。
	 */
	public String getSubWhere() {
		return this.strSubWhere;
	}

	/**
	 * 设定子查询语句的查询条件。
	 * @param strCondition 子查询的查询条件。
	 */
	public void setSubWhere(String strCondition) {
		this.strSubWhere = strCondition;
	}

	/**
	 * 加入一笔记录到多条记录清单。
	 * @param data 一笔记录。
	 */
	public void addMultipleData(Map<String, Object> data) {
		// Row keys are stored as given. getMultipleData lowercases the lookup key, so a row key
		// must already be lowercase to be found.
		if (this.multipleData == null) {
			this.multipleData = new ArrayList<Map<String, Object>>();
		}
		this.multipleData.add(data);
	}

	/**
	 * 清除多条记录的清单。
	 */
	public void clearMultipleData() {
		do {
			if (this.multipleData != null) {
				this.multipleData.clear();
			}
		} while (false);
		// 恢复指针初值。
		this.nIndex = -1;
	}

	/**
	 * 将记录指针重置到清单头端，之后调用next方法会将第一笔记录指定为目前记录。
	 */
	public void first() {
		// Resets only the cursor. The row from the last next() stays in getCurrentRow() until
		// next() succeeds again.
		this.nIndex = -1;
	}

	/**
	 * 移动记录指针向清单尾端。将下一笔记录指定为目前记录。
	 * @return 如果可以移到下一笔记录，则返回true；否则，返回false。
	 */
	public boolean next() {
		do {
			if (this.multipleData == null || this.multipleData.size() == 0 || this.nIndex + 1 >= this.multipleData.size()) {
				return false;
			}
			// Increments before reading: from the initial -1, the first call selects row 0.
			this.tempData = this.multipleData.get(++this.nIndex);
			return true;
		} while (false);
	}

	/**
	 * 返回最后一次执行next方法后的目前记录。
	 * @return 目前记录。
	 */
	public Map<String, Object> getCurrentRow() {
		return this.tempData;
	}

	/**
	 * 返回迭代器。
	 * @return 返回迭代器。
	 */
	public Iterator<Map<String, Object>> getMultipleRows() {
		RecordData	recordData = this;
		// The iterator shares nIndex with next() and first() and does not reset it, so call
		// first() before iterating. Unlike next(), it never updates getCurrentRow().
		return new Iterator<Map<String, Object>>() {
			@Override
			public boolean hasNext() {
				if (recordData.multipleData == null || recordData.multipleData.size() == 0 || recordData.nIndex + 1 >= recordData.multipleData.size()) {
					return false;
				} else {
					return true;
				}
			}

			@Override
			public Map<String, Object> next() {
				// There is no bounds check. Past the end, the list's get throws instead of
				// returning null.
				return recordData.multipleData.get(++recordData.nIndex);
			}

			@Override
			public void remove() {
				// Steps the cursor back so the row shifted into the removed slot is returned next.
				// For example, at index 2, removing sets nIndex to 1 and the next call returns the
				// new row 2.
				recordData.multipleData.remove(recordData.nIndex--);
			}
		};
	}

	/**
	 * 通过键值取出多条记录的内容。
	 * @param strKey 键值。
	 * @return 返回多条记录当中当前记录的内容。
	 */
	public Object getMultipleData(String strKey) {
		if (this.tempData == null || strKey == null) {
			return null;
		}
		return this.tempData.get(strKey.toLowerCase());
	}

	/**
	 * 通过键值取出多条记录当中当前记录的字符串内容。
	 * @param strKey 键值。
	 * @return 返回多条记录当中当前记录的字符串内容。如果内容不存在，返回空字符串。
	 */
	public String getMultipleString(String strKey) {
		Object obj = this.getMultipleData(strKey);
		return obj == null ? "" : obj.toString();
	}

	/**
	 * 通过键值取出多条记录当中当前记录的整数内容。
	 * @param strKey 键值。
	 * @return 返回多条记录当中当前记录的整数内容。如果无法转换为整数，则返回0。
	 */
	public int getMultipleInt(String strKey) {
		return LogicUtility.parseInt(this.getMultipleString(strKey), 0);
	}

	/**
	 * 通过键值取出多条记录当中当前记录的实数内容。
	 * @param strKey 键值。
	 * @return 返回多条记录当中当前记录的实数内容。如果无法转换为实数，则返回0。
	 */
	public double getMultipleDouble(String strKey) {
		return LogicUtility.parseDouble(this.getMultipleString(strKey), 0);
	}

	/**
	 * 设定消息。
	 * @param strMessage 消息内容。
	 */
	public void setMessage(String strMessage) {
		this.strMessage = strMessage;
	}

	/**
	 * 取得消息。
	 * @return 消息内容。
	 */
	public String getMessage() {
		return this.strMessage;
	}

	/**
	 * 返回是否有消息。
	 * @return 如果消息内容不为空，则返回true。这仅代表消息内容非空值，并不是说消息内容不是空字符串。如果消息是空字符串，也会返回true。
	 */
	public boolean hasMessage() {
		return this.strMessage != null;
	}

	/**
	 * 返回多条记录的笔数。
	 * @return 返回多条记录的笔数。
	 */
	public int size() {
		// Counts all rows, whatever the cursor position.
		return this.multipleData != null ? this.multipleData.size() : 0;
	}
}
