/*
 * Holds one process-wide Jedis pool, built from spring.redis.* configuration by the static
 * initializer when RedisUtil.HAS_REDIS is true, and lends connections through getJedis. The
 * password is either the plain configured value or one decrypted by a configurable ICipher class.
 */
package team.bangbang.common.redis;

import java.lang.reflect.Constructor;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

import team.bangbang.common.cipher.ICipher;
import team.bangbang.common.config.Config;
import team.bangbang.common.utility.LogicUtility;

public final class RedisPool {

	private static JedisPool pool = null;

	static {
		if (RedisUtil.HAS_REDIS) {
			configure();
		}
	}

	// 在需要使用redis则通过管理类获取redis对象
	public static Jedis getJedis() {
		// Returns null when no pool was built, so callers must check for it.
		return (pool != null ? pool.getResource() : null);
	}

	private static void configure() {
		if (pool != null) {
			return;
		}

		JedisPoolConfig poolConfig = new JedisPoolConfig();
		// spring.redis.jedis.pool
		int maxActive = LogicUtility.parseInt(Config.getProperty("spring.redis.jedis.pool.max-active"), 100);
		poolConfig.setMaxTotal(maxActive); // 最大可用连接数
		int maxIdle = LogicUtility.parseInt(Config.getProperty("spring.redis.jedis.pool.max-idle"), 5);
		poolConfig.setMaxIdle(maxIdle); // 无任务时，最大保持的空闲连接数
		poolConfig.setMaxWaitMillis(100000); // 最大等待连接时间，默认：-1，无限等待
		poolConfig.setTestOnBorrow(true); // 当从池中获取连接时，检查连接是否有效

		// basic config
		String host = Config.getProperty("spring.redis.host");
		int port = LogicUtility.parseInt(Config.getProperty("spring.redis.port"), 6379);
		int database = LogicUtility.parseInt(Config.getProperty("spring.redis.database"), 0);
		String pwd = getPassword();
		// 2000 is the connection and socket timeout in milliseconds.
		pool = new JedisPool(poolConfig, host, port, 2000, pwd, database);
	}

	private static String getPassword() {
		String pwd = Config.getProperty("spring.redis.password");
		String redispas = Config.getProperty("spring.redis.redispas");
		// Without an encrypted value, the plain spring.redis.password is used, even if it is null.
		if (redispas == null || redispas.length() == 0) {
			return pwd;
		}

		try {
			String clazzName = Config.getProperty("spring.redis.password-decoder");
			// The decoder class needs a no-argument constructor and must implement ICipher; any
			// failure, including a missing class name, keeps the plain password.
			Class<?> clazz = Class.forName(clazzName);
			Constructor<?> ctor = clazz.getDeclaredConstructor();
			ICipher cipher = (ICipher) ctor.newInstance();
			pwd = (String) cipher.decrypt(redispas);
		} catch (Exception e) {
			// 解密失败时沿用明文密码配置
		}

		return pwd;
	}
}
