/*
 * A lazily created, process-wide wrapper around an xmemcached client that caches PriceHistory
 * objects by key when the memcached-enable setting says yes. If caching is disabled or the client
 * fails to build, client stays null and each operation does nothing or returns null.
 */
package com.b5m.PHAPI;

import java.io.IOException;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.MemcachedClientBuilder;
import net.rubyeye.xmemcached.XMemcachedClientBuilder;
import net.rubyeye.xmemcached.utils.AddrUtil;

public class Memcached {

	private static Memcached singletonObject = null;
	
	/**
	 * Synchronized so concurrent first calls build only one instance.
	 */
	public synchronized static Memcached getMemcached() {
		if (singletonObject == null) {
			singletonObject = new Memcached();
		}
		return singletonObject;
	}
	
	private MemcachedClient client = null;
	private static final String ENABLE = "yes";

	private Memcached() {
		PHConfigure.load(HBaseConnection.configure());
		String enable = PHConfigure.getProperty("memcached-enable", "no").trim();
		// The setting is trimmed and compared ignoring case, so " YES " enables caching.
		if (enable.equalsIgnoreCase(ENABLE)) {
			MemcachedClientBuilder builder = new XMemcachedClientBuilder(
				AddrUtil.getAddresses(PHConfigure.getProperty("memcached-servers", "")));
			builder.setConnectionPoolSize(PHConfigure.getProperty("xmemcached-pool-size", 0));
			try {
			    client = builder.build();
			} catch (IOException e) {
			    e.printStackTrace();
			}
		}
	}

	public void shutdown() {
		if (client == null) {
			return;
		}

		try {
			client.shutdown();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null on a miss, when caching is off, or on any client error; a stored value of
	 * another type would throw ClassCastException at the cast.
	 */
	public PriceHistory get(String key) {
		if (client == null) {
			return null;
		}
		
		Object value = null;
		try {
			value = client.get(key);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return (PriceHistory)value;
	}

	/**
	 * exp is the memcached expiry in seconds.
	 */
	public void put(String key, int exp, PriceHistory priceList) {
		if (client == null) {
			return;
		}
		
		try {
		    client.set(key, exp, priceList);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
