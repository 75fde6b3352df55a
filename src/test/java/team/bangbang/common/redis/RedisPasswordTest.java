/*
 * Checks that RedisUtil can reach a password-protected Redis when the plain spring.redis.password
 * is wrong but spring.redis.redispas holds an encoded password and spring.redis.password-decoder
 * names the class that decodes it. The nested Base64Decoder is that class: the test encodes the
 * password with it, puts the result in the configuration, and expects a value written with a
 * 10-second expiry to read back.
 */
package team.bangbang.common.redis;

import static org.junit.Assert.assertEquals;

import java.util.Base64;

import org.junit.Test;

import team.bangbang.TestSupport;
import team.bangbang.common.cipher.ICipher;

/** 带密码的 Redis 为 scripts/services.sh 启动的 127.0.0.1:6380（密码 bangbang） */
public class RedisPasswordTest {

	/** 调用方的密码解码类 */
	public static class Base64Decoder implements ICipher {
		/**
		 * Used only by the test to produce the encoded value that goes into spring.redis.redispas.
		 */
		public Object encrypt(Object source) {
			return Base64.getEncoder().encodeToString(((String) source).getBytes());
		}

		/**
		 * Casts its argument to String, so any other type throws ClassCastException.
		 */
		public Object decrypt(Object destination) {
			return new String(Base64.getDecoder().decode((String) destination));
		}
	}

	@Test
	public void encryptedPasswordDecodedByTheNamedClass() throws Exception {
		// spring.redis.password holds a wrong value, so the round trip below passes only if the
		// decoded redispas value is used in its place.
		TestSupport.useConfig("application.properties", "spring.redis.host=127.0.0.1\nspring.redis.port=6380\n"
				+ "spring.redis.password=wrong\nspring.redis.redispas=" + new Base64Decoder().encrypt("bangbang")
				+ "\nspring.redis.password-decoder=" + Base64Decoder.class.getName() + "\n");
		RedisUtil.setString("rp:k", "v", 10);
		assertEquals("v", RedisUtil.getString("rp:k"));
	}
}
