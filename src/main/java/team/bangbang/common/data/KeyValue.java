/*
 * Holds a key and a value of any type, set through the constructor and only read afterwards, since
 * there are no setters.
 */
package team.bangbang.common.data;

import java.io.Serializable;

/**
 * 键值对
 */
public class KeyValue implements Serializable {
	private static final long serialVersionUID = 1L;

	private Object key = null;
	private Object value = null;

	public KeyValue(Object key, Object value) {
		this.key = key;
		this.value = value;
	}

	public Object getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}
}
