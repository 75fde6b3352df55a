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
		if(RedisUtil.HAS_REDIS) {
			configure();
		}
	}
		 
	// 在需要使用redis则通过管理类获取redis对象
	public static Jedis getJedis() {
		return pool != null ? pool.getResource() : null; 
	}
	
	private static void configure() {
		if(pool != null) return;
		
		// 创建连接池对象配置类对象
	    JedisPoolConfig config = new JedisPoolConfig();
	    
	    // 设置连接池对象的最大连接数
	    int maxTotal = LogicUtility.parseInt(Config.getProperty("spring.redis.jedis.pool.max-active"), 100);
	    config.setMaxTotal(maxTotal);
	    
	    // 设置连接池中最大空闲数
	    int maxIdle = LogicUtility.parseInt(Config.getProperty("spring.redis.jedis.pool.max-idle"), 5);
	    config.setMaxIdle(maxIdle);
	    
	    // 设置超时时间
	    config.setMaxWaitMillis(100 * 1000);
	    config.setTestOnBorrow(true);
	    
	    // 创建连接池对象
	    String host = Config.getProperty("spring.redis.host");
	    
	    int port = LogicUtility.parseInt(Config.getProperty("spring.redis.port"), 6379);
	    int database = LogicUtility.parseInt(Config.getProperty("spring.redis.database"), 0);
	    String pwd = getPassword();
	    
	    pool = new JedisPool(config, host, port, 2000, pwd, database);
	}
	
	private static String getPassword() {
		String pwd = Config.getProperty("spring.redis.password");
		String encryptedPwd = Config.getProperty("spring.redis.redispas");
		if(encryptedPwd == null || encryptedPwd.length() == 0) {
			return pwd;
		}
		
		try {
			String clazz = Config.getProperty("spring.redis.password-decoder");
			Constructor<?> ctor = Class.forName(clazz).getDeclaredConstructor();
			ICipher cipher = (ICipher) ctor.newInstance();
			
			pwd = (String) cipher.decrypt(encryptedPwd);  
		} catch(Exception e) {
			
		}
		
		return pwd;
	}
}
