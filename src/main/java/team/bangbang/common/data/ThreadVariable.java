/*
 * Offers a per-thread key/value map through static get, set and remove calls.
 */
package team.bangbang.common.data;

import java.util.HashMap;
import java.util.Map;

/**
 * 线程变量，每个线程一份
 */
public final class ThreadVariable {
	/**
	 * initialValue gives each thread its own empty HashMap on first access, so no locking is
	 * needed. Entries stay until they are removed, which matters on pooled threads that are
	 * reused.
	 */
	private static final ThreadLocal<Map<String, Object>> variables = new ThreadLocal<Map<String, Object>>() {
		@Override
		protected Map<String, Object> initialValue() {
			return new HashMap<String, Object>();
		}
	};

	private ThreadVariable() {
	}

	public static void setVariable(String key, Object value) {
		variables.get().put(key, value);
	}

	public static Object getVariable(String key) {
		return variables.get().get(key);
	}

	public static void removeVariable(String key) {
		variables.get().remove(key);
	}
}
