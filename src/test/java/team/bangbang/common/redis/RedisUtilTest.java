/*
 * Exercises RedisUtil's string, expiry, key-pattern and set operations against a live Redis. TTLs
 * are read through a Jedis taken from RedisPool to see what expiry each call left. The steps share
 * the keys rt:a, rt:b and rt:s and must run in this order, because later assertions depend on
 * earlier writes and deletions.
 */
package team.bangbang.common.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import redis.clients.jedis.Jedis;

/** Redis 为 scripts/services.sh 启动的 127.0.0.1:6379 */
public class RedisUtilTest {

	/**
	 * Returns the Redis TTL in seconds, which is -1 for a key with no expiry; try-with-resources
	 * gives the Jedis back when done.
	 */
	static long ttl(String key) {
		try (Jedis jedis = RedisPool.getJedis()) {
			return jedis.ttl(key);
		}
	}

	@Test
	public void stringsKeysAndSets() {
		assertTrue(RedisUtil.HAS_REDIS);
		// An expiry of 0 leaves the key without a TTL, which is why ttl gives -1 below.
		RedisUtil.setString("rt:a", "1", 0);
		RedisUtil.setString("rt:b", "2", 100);
		assertEquals("1", RedisUtil.getString("rt:a"));
		assertEquals(-1, ttl("rt:a"));
		assertTrue(ttl("rt:b") > 90);
		RedisUtil.expire("rt:a", 50);
		assertTrue(ttl("rt:a") > 40);
		assertEquals(new HashSet<String>(Arrays.asList("rt:a", "rt:b")), RedisUtil.keys("rt:*"));
		// Writing null removes the key, as the empty keys result afterwards shows.
		RedisUtil.setString("rt:a", null, 0);
		RedisUtil.setString("rt:b", null, 0);
		assertNull(RedisUtil.getString("rt:a"));
		assertTrue(RedisUtil.keys("rt:*").isEmpty());

		RedisUtil.addIntoSet("rt:s", "x");
		RedisUtil.addIntoSet("rt:s", "y");
		RedisUtil.removeFromSet("rt:s", "x");
		assertEquals(new HashSet<String>(Arrays.asList("y")), RedisUtil.getSet("rt:s"));
		// After the last member is removed, getSet returns an empty set rather than null, since
		// isEmpty is called on it.
		RedisUtil.removeFromSet("rt:s", "y");
		assertTrue(RedisUtil.getSet("rt:s").isEmpty());
	}
}
