/*
 * Static Redis helpers in which each call borrows a Jedis connection from RedisPool and returns it
 * through try-with-resources. HAS_REDIS is computed once, when the class loads, from
 * spring.redis.host. When it is false, every operation returns immediately: writes do nothing and
 * reads give null.
 */
package team.bangbang.common.redis;

import java.util.Set;

import redis.clients.jedis.Jedis;
import team.bangbang.common.config.Config;

/**
 * Redis 常用操作，连接来自 RedisPool；没有配置 Redis 时各操作不做任何事
 */
public final class RedisUtil {

	/** 是否配置了 Redis（spring.redis.host） */
	public static final boolean HAS_REDIS = Config.getProperty("spring.redis.host") != null
			&& Config.getProperty("spring.redis.host").trim().length() > 0;

	private RedisUtil() {
	}

	/**
	 * 保存文本
	 * 
	 * @param key 键
	 * @param value 值，为null时删除该键
	 * @param seconds 大于0时设置过期秒数
	 */
	public static void setString(String key, String value, int seconds) {
		// Every method repeats this guard, so RedisPool is only reached when a host is configured.
		if (!HAS_REDIS) return;
		// Closing a pooled Jedis returns it to the pool rather than dropping the connection.
		try (Jedis jedis = RedisPool.getJedis()) {
			if (value == null) {
				// A null value removes the key instead of storing anything.
				jedis.del(key);
			} else if (seconds > 0) {
				// setex stores the value and its time-to-live in one command.
				jedis.setex(key, seconds, value);
			} else {
				jedis.set(key, value);
			}
		}
	}

	public static String getString(String key) {
		if (!HAS_REDIS) return null;
		try (Jedis jedis = RedisPool.getJedis()) {
			return jedis.get(key);
		}
	}

	public static void expire(String key, int seconds) {
		if (!HAS_REDIS) return;
		try (Jedis jedis = RedisPool.getJedis()) {
			jedis.expire(key, seconds);
		}
	}

	public static Set<String> keys(String pattern) {
		// Without Redis this is null, not an empty set, so callers must check for null.
		if (!HAS_REDIS) return null;
		try (Jedis jedis = RedisPool.getJedis()) {
			return jedis.keys(pattern);
		}
	}

	public static Set<String> getSet(String key) {
		if (!HAS_REDIS) return null;
		try (Jedis jedis = RedisPool.getJedis()) {
			return jedis.smembers(key);
		}
	}

	public static void addIntoSet(String key, String value) {
		if (!HAS_REDIS) return;
		try (Jedis jedis = RedisPool.getJedis()) {
			jedis.sadd(key, value);
		}
	}

	public static void removeFromSet(String key, String value) {
		if (!HAS_REDIS) return;
		try (Jedis jedis = RedisPool.getJedis()) {
			jedis.srem(key, value);
		}
	}
}
