/*
 * Writes a properties file that turns Memcached off and passes it to HBaseConnection.configure
 * before a connection is opened. It then stores and reads one product with a cache key maker and
 * asks Memcached directly whether anything was stored under that key. It also checks that keys
 * missing from the file fall back to their defaults.
 */
package com.b5m.PHAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

import net.rubyeye.xmemcached.XMemcachedClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** runs in a JVM of its own (surefire's reuseForks=false), so that Memcached reads this configuration */
public class MemcachedDisabledTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsWithoutCache() throws Exception {
		File conf = folder.newFile("PHAPI.properties");
		FileWriter out = new FileWriter(conf);
		// The file sets memcached-enable to no and has no client port or pool size.
		out.write("hbase.zookeeper.quorum=localhost\nmemcached-enable=no\nmemcached-servers=localhost:11211\n");
		out.close();
		HBaseConnection.configure(conf.getAbsolutePath());
		HBaseConnection hbase = new HBaseConnection("phapi_test", "price");
		String id = "nocache-" + System.currentTimeMillis();
		PriceHistory product = new PriceHistory(id);
		product.insert(new ProductPrice(PHUtilities.strToDate("2014-03-05 10:0:0"), 5.0));
		hbase.put(product);
		hbase.flush();
		CacheKeyInterface mk = new CacheKeyInterface() {
			public String cacheKey(String s, Date st, Date et) {
				return "test-" + s;
			}

			public int expireTime() {
				return 60;
			}
		};
		PriceHistory read = hbase.get(id, null, null, mk);
		assertEquals(5.0, read.get().price(), 0);
		XMemcachedClient memcached = new XMemcachedClient("localhost", 11211);
		// This key equals mk's key for this id, so null means the read bypassed the cache.
		assertNull(memcached.get("test-" + id));
		memcached.shutdown();
		// Neither key is in the file, so each default comes back.
		assertEquals(7, PHConfigure.getProperty("xmemcached-pool-size", 7));
		assertEquals("12181", PHConfigure.getProperty("hbase.zookeeper.property.clientPort", "12181"));
	}
}
