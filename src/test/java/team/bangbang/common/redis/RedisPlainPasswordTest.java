/*
 * Connects RedisUtil to the password-protected Redis with only a plain spring.redis.password and
 * no decoder class, then checks that a value written with a 10-second expiry reads back.
 */
package team.bangbang.common.redis;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import team.bangbang.TestSupport;

public class RedisPlainPasswordTest {

	@Test
	public void plainPassword() throws Exception {
		TestSupport.useConfig("application.properties", "spring.redis.host=127.0.0.1\nspring.redis.port=6380\nspring.redis.password=bangbang\n");
		RedisUtil.setString("rp:plain", "v", 10);
		assertEquals("v", RedisUtil.getString("rp:plain"));
	}
}
