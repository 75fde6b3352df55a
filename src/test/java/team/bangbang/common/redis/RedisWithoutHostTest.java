/*
 * Checks that when the configuration has no Redis host, RedisUtil reports HAS_REDIS false, the
 * write calls return without error, and the read calls, including RedisPool.getJedis, return null.
 */
package team.bangbang.common.redis;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import team.bangbang.TestSupport;

public class RedisWithoutHostTest {

	@Test
	public void everyCallIsANoOp() throws Exception {
		// The configuration holds only an unrelated key, so no spring.redis.host is present.
		TestSupport.useConfig("application.properties", "spring.application.name=x\n");
		assertFalse(RedisUtil.HAS_REDIS);
		RedisUtil.setString("k", "v", 10);
		RedisUtil.expire("k", 10);
		RedisUtil.addIntoSet("s", "v");
		RedisUtil.removeFromSet("s", "v");
		assertNull(RedisUtil.getString("k"));
		assertNull(RedisUtil.keys("*"));
		assertNull(RedisUtil.getSet("s"));
		assertNull(RedisPool.getJedis());
	}
}
