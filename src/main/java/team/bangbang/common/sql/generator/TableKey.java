/*
 * Describes a table's primary key (name, type, length, prefix) plus the last number used, and
 * computes the next key value as a number or as padded text.
 */
package team.bangbang.common.sql.generator;

/**
 * 表的主键信息与关键字生成
 */
public class TableKey {
	private String tableName = null;
	private String keyName = null;
	private String keyType = null;
	private int keyLength = 0;
	private String prefix = null;
	private long currentKeyNumber = 0;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public String getKeyType() {
		return keyType;
	}

	public void setKeyType(String keyType) {
		this.keyType = keyType;
	}

	public int getKeyLength() {
		return keyLength;
	}

	public void setKeyLength(int keyLength) {
		this.keyLength = keyLength;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public void setCurrentKeyNumber(long currentKeyNumber) {
		this.currentKeyNumber = currentKeyNumber;
	}

	/**
	 * 当前关键字之后的下一个关键字：数值型主键为数值，字符型主键为前缀加补零到主键长度的序号
	 * 
	 * @return 下一个关键字，超出主键长度时返回null
	 */
	public Object getNextKeyValue() {
		String number = String.valueOf(currentKeyNumber + 1);
		// A null type, or one without "CHAR", is numeric. "VARCHAR" and "CHAR" both count as text.
		if (keyType == null || keyType.indexOf("CHAR") < 0) {
			// A keyLength of 0 or less means no limit for numeric keys.
			if (keyLength > 0 && number.length() > keyLength) return null;
			return Long.valueOf(currentKeyNumber + 1);
		}
		// Text keys need a non-null prefix. With prefix "U", length 6 and current 41, there are 5
		// digits to fill, giving "U00042".
		int len = keyLength - prefix.length();
		// Null is returned once the number no longer fits, for example 100000 in five digits.
		if (number.length() > len) return null;
		StringBuffer sb = new StringBuffer(prefix);
		for (int i = number.length(); i < len; i++) {
			sb.append('0');
		}
		return sb.append(number).toString();
	}
}
