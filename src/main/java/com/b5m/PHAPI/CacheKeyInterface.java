package com.b5m.PHAPI;

import java.util.Date;

/**
 * Callers may pass null instead of an implementation to bypass memcached entirely.
 */
public interface CacheKeyInterface {
	/**
	 * generate a key for memcached
	 * @param s -- product id
	 * @param st -- begin time
	 * @param et -- end time
	 * @return the cache key
	 */
	String cacheKey(String s, Date st, Date et);
	/**
	 * @return expire time of the cached entry
	 */
	int expireTime();
}
