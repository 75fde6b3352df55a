/*
 * Creates Ehcache caches with String keys and Object values in one shared cache manager, which is
 * built and started when the class loads. Each cache holds at most 100 heap entries, and an entry
 * expires a fixed number of seconds after it was last written, whether or not it is read.
 */
package team.bangbang.common.data;

import java.time.Duration;

import org.ehcache.Cache;
import org.ehcache.CacheManager;
import org.ehcache.config.CacheConfiguration;
import org.ehcache.config.builders.CacheConfigurationBuilder;
import org.ehcache.config.builders.CacheManagerBuilder;
import org.ehcache.config.builders.ExpiryPolicyBuilder;
import org.ehcache.config.builders.ResourcePoolsBuilder;

/**
 * 建定制化缓存。
 */
public class CustomizeCache {
	/** 缓存管理器。 */
	private static CacheManager cacheManager = CacheManagerBuilder.newCacheManagerBuilder().build(true);

	/** 建构函数。 */
	private CustomizeCache() {
	}

	/**
	 * 建立缓存，并指定过期秒数。
	 * 缓存默认容量为100。
	 * @param cacheName  缓存名称。
	 * @param expireSeconds 过期秒数。
	 * @return 返回缓存对象。
	 */
	public static Cache<String, Object> createCache(String cacheName, int expireSeconds) {
		// If the manager is missing, callers get null rather than a cache and must check for it.
		if (cacheManager == null) {
			return null;
		}
		// 建定缓存配置对象。
		CacheConfiguration<String, Object> cc = CacheConfigurationBuilder.newCacheConfigurationBuilder(
				String.class, Object.class, ResourcePoolsBuilder.heap(100))
				.withExpiry(ExpiryPolicyBuilder.timeToLiveExpiration(Duration.ofSeconds(expireSeconds))).build();
		// 返回缓存对象。
		return cacheManager.createCache(cacheName, cc);
	}
}
