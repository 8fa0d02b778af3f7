/*
 * Runs HBaseConnection against a live table, phapi_test, and a Memcached server. It checks that
 * stored prices come back by period, by id list, for the last ninety days, through a scanner and
 * through the cache, and it checks PHUtilities' column names and date parsing. Every id carries
 * the run suffix, so rows from earlier runs in the shared table never match. The helpers build a
 * product from "date=price" strings and render a read product back in that form, so each assertion
 * compares plain text. One static connection is opened before all tests and shut after them.
 */
package com.b5m.PHAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Admin;
import org.apache.hadoop.hbase.client.ConnectionFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HBaseConnectionTest {
	private static final long DAY = 24 * 60 * 60 * 1000L;
	/**
	 * Appended to every product id, which keeps this run's rows apart from earlier ones.
	 */
	private static final String run = "-" + System.currentTimeMillis();
	private static HBaseConnection hbase = null;

	@BeforeClass
	public static void connect() {
		hbase = new HBaseConnection("phapi_test", "price");
	}

	@AfterClass
	public static void shutdown() throws Exception {
		hbase.shutdown();
	}

	/** @param prices -- "yyyy-MM-dd H:m:s=price" each */
	private static PriceHistory product(String id, String... prices) {
		PriceHistory product = new PriceHistory(id + run);
		for (String price : prices) {
			// p[0] is the date and p[1] the price; a string without "=" fails with
			// ArrayIndexOutOfBoundsException.
			String[] p = price.split("=");
			product.insert(new ProductPrice(PHUtilities.strToDate(p[0]), Double.valueOf(p[1])));
		}
		return product;
	}

	/** @return "yyyy-MM-dd H:m:s=price" of each price, in the order read */
	private static String prices(PriceHistory product) {
		String text = "";
		while (product.next()) {
			ProductPrice price = product.get();
			// The separator goes before every price but the first. Times use longToStrTime's
			// unpadded form, such as 8:0:0, which the expected strings copy.
			text += (text.isEmpty() ? "" : ", ") + PHUtilities.longToStrTime(price.getTimestamp()) + "=" + price.price();
		}
		return text;
	}

	private static String get(String id, String start, String end) {
		// A null bound stays null, and the assertions below expect it to leave that side of the
		// period open.
		return prices(hbase.get(id + run, start == null ? null : PHUtilities.strToDate(start),
				end == null ? null : PHUtilities.strToDate(end)));
	}

	@Test
	public void storesAndReadsPeriods() throws Exception {
		hbase.put(product("periods", "2009-12-30 10:00:00=1.0", "2013-05-01 10:30:15=12.5",
				"2014-01-10 8:0:0=11.0", "2014-03-01 12:0:30=10.0", "2014-06-01 9:15:0=9.5"));
		hbase.flush();
		String all = "2013-05-01 10:30:15=12.5, 2014-01-10 8:0:0=11.0, 2014-03-01 12:0:30=10.0, 2014-06-01 9:15:0=9.5";
		// Even with both bounds open, the oldest price is expected to be absent.
		assertEquals(all, get("periods", null, null));
		assertEquals(all, prices(hbase.get(("periods" + run).getBytes())));
		assertEquals("2013-05-01 10:30:15=12.5, 2014-01-10 8:0:0=11.0", get("periods", "2013-01-01 0:0:0", "2014-01-31 0:0:0"));
		assertEquals("2014-01-10 8:0:0=11.0, 2014-03-01 12:0:30=10.0", get("periods", "2014-01-01 0:0:0", "2014-04-01 0:0:0"));
		// The price at exactly 12:0:30 is returned for an end of 12:0:30, so the end is expected
		// to be inclusive.
		assertEquals("2014-03-01 12:0:30=10.0", get("periods", "2014-03-01 12:0:0", "2014-03-01 12:0:30"));
		assertEquals("2014-01-10 8:0:0=11.0, 2014-03-01 12:0:30=10.0, 2014-06-01 9:15:0=9.5",
				get("periods", "2014-01-01 0:0:0", null));
		assertEquals("2014-06-01 9:15:0=9.5", get("periods", "2014-05-01 0:0:0", null));
		assertEquals("2013-05-01 10:30:15=12.5", get("periods", null, "2013-12-31 0:0:0"));
		assertEquals("2013-05-01 10:30:15=12.5, 2014-01-10 8:0:0=11.0, 2014-03-01 12:0:30=10.0",
				get("periods", null, "2014-04-01 0:0:0"));
		// An id with no row is expected to yield null, not an empty history.
		assertNull(hbase.get("unknown" + run, null, null));
	}

	@Test
	public void readsSeveralProducts() throws Exception {
		// A second connection, given the quorum and port explicitly, writes through commit and
		// batchCommits; after its flush, the shared connection must see both products.
		HBaseConnection other = new HBaseConnection("localhost", "12181", "phapi_test", "price");
		other.commit(product("several-1", "2014-03-01 12:0:0=3.0", "2014-05-01 12:0:0=4.0"));
		other.batchCommits(product("several-2", "2014-03-02 12:0:0=5.0"));
		other.flush();
		// The unknown id is dropped, which leaves two results in request order; several-1's second
		// price falls outside the window.
		List<PriceHistory> products = hbase.get(Arrays.asList("several-1" + run, "unknown" + run, "several-2" + run),
				PHUtilities.strToDate("2014-02-28 0:0:0"), PHUtilities.strToDate("2014-04-01 0:0:0"));
		assertEquals(2, products.size());
		assertEquals("several-1" + run, products.get(0).identifier());
		assertEquals("2014-03-01 12:0:0=3.0", prices(products.get(0)));
		assertEquals("several-2" + run, products.get(1).identifier());
		assertEquals("2014-03-02 12:0:0=5.0", prices(products.get(1)));
	}

	@Test
	public void keepsLastNintyDays() throws Exception {
		// now is cut to whole seconds. A price 100 days back lies outside the ninety-day window
		// and one 10 days back lies inside it, so only 2.0 should come back.
		long now = System.currentTimeMillis() / 1000 * 1000;
		PriceHistory ninty = product("ninty-1");
		ninty.insert(new ProductPrice(now - 100 * DAY, 1.0));
		ninty.insert(new ProductPrice(now - 10 * DAY, 2.0));
		hbase.put(ninty);
		PriceHistory other = product("ninty-2");
		other.insert(new ProductPrice(now - 5 * DAY, 3.0));
		hbase.put(other);
		hbase.flush();
		String recent = PHUtilities.longToStrTime(now - 10 * DAY) + "=2.0";
		assertEquals(recent, prices(hbase.lastNintyDay("ninty-1" + run)));
		// The ninety-day read is expected to be cached under the id followed by the month of
		// ninety days ago.
		String cacheKey = "ninty-1" + run + PHUtilities.truncateToMonth(PHUtilities.nintyDayBefore());
		assertEquals(recent, prices(Memcached.getMemcached().get(cacheKey)));
		List<PriceHistory> products = hbase.lastNintyDay(Arrays.asList("ninty-2" + run, "unknown" + run));
		assertEquals(1, products.size());
		assertEquals(PHUtilities.longToStrTime(now - 5 * DAY) + "=3.0", prices(products.get(0)));
	}

	@Test
	public void scansPeriod() throws Exception {
		hbase.put(product("scan-1", "2011-03-05 10:0:0=5.0", "2012-01-01 10:0:0=6.0"));
		hbase.put(product("scan-2", "2011-03-20 10:0:0=7.0"));
		hbase.put(product("scan-3", "2012-06-01 10:0:0=8.0"));
		hbase.flush();
		hbase.createScanner(PHUtilities.strToDate("2011-03-01 0:0:0"), PHUtilities.strToDate("2011-03-31 0:0:0"));
		Map<String, String> scanned = new HashMap<String, String>();
		PriceHistory product = null;
		// Other ids in the shared table may also be scanned, so results are kept by id and only
		// this run's three are checked; scan-3 has no price in the scanned month.
		while ((product = hbase.next()) != null) {
			scanned.put(product.identifier(), prices(product));
		}
		hbase.destroyScanner();
		assertEquals("2011-03-05 10:0:0=5.0", scanned.get("scan-1" + run));
		assertEquals("2011-03-20 10:0:0=7.0", scanned.get("scan-2" + run));
		assertNull(scanned.get("scan-3" + run));

		// a scan whose table is disabled after its first row (test hbase-site.xml: one row a call) fails, not ends
		TableName table = TableName.valueOf("phapi_test_scan" + run);
		// A table of its own, suffixed with the run, so disabling and deleting it leaves
		// phapi_test alone.
		HBaseConnection scanning = new HBaseConnection(table.getNameAsString(), "price");
		scanning.put(product("partway-1", "2011-03-05 10:0:0=5.0"));
		scanning.put(product("partway-2", "2011-03-06 10:0:0=6.0"));
		scanning.flush();
		scanning.createScanner(PHUtilities.strToDate("2011-03-01 0:0:0"), PHUtilities.strToDate("2011-03-31 0:0:0"));
		assertEquals("partway-1" + run, scanning.next().identifier());
		// The Admin comes from a default connection, configured from the hbase-site.xml on the
		// classpath.
		Admin admin = ConnectionFactory.createConnection().getAdmin();
		admin.disableTable(table);
		// Only an IOException passes; a null from next() would fail the test.
		try {
			scanning.next();
			fail("a failed scan was taken as its end");
		} catch (IOException e) {
		}
		// HBase deletes only disabled tables, so this must follow the disable above.
		admin.deleteTable(table);
	}

	@Test
	public void cachesReadsInMemcached() throws Exception {
		CacheKeyInterface mk = new CacheKeyInterface() {
			public String cacheKey(String s, Date st, Date et) {
				return "test-" + s + PHUtilities.truncateToDay(st) + PHUtilities.truncateToDay(et);
			}

			public int expireTime() {
				return 60;
			}
		};
		Date st = PHUtilities.strToDate("2014-03-01 0:0:0"), et = PHUtilities.strToDate("2014-04-01 0:0:0");
		hbase.put(product("cache-1", "2014-03-05 10:0:0=5.0"));
		hbase.put(product("cache-2", "2014-03-06 10:0:0=6.0"));
		hbase.flush();
		assertEquals("2014-03-05 10:0:0=5.0", prices(hbase.get("cache-1" + run, st, et, mk)));
		List<PriceHistory> both = hbase.get(Arrays.asList("cache-1" + run, "cache-2" + run), st, et, mk);
		assertEquals("2014-03-06 10:0:0=6.0", prices(both.get(1)));
		// The list read is expected to cache each product under its own key from mk.
		assertEquals("2014-03-06 10:0:0=6.0", prices(Memcached.getMemcached().get(mk.cacheKey("cache-2" + run, st, et))));

		hbase.put(product("cache-1", "2014-03-07 10:0:0=7.0"));
		hbase.flush();
		// Within the 60-second expiry, the cached read still lacks the new 7.0 price, while the
		// uncached read below has both.
		assertEquals("2014-03-05 10:0:0=5.0", prices(hbase.get("cache-1" + run, st, et, mk)));
		assertEquals("2014-03-05 10:0:0=5.0, 2014-03-07 10:0:0=7.0", prices(hbase.get("cache-1" + run, st, et)));
	}

	@Test
	public void namesColumnsAroundBoundary() {
		Date before = PHUtilities.strToDate("2014-02-26 23:59:59");
		assertEquals("20140226", PHUtilities.truncateToDay(before));
		assertEquals("20140226235959", PHUtilities.truncateToSecond(before));
		// A time before the boundary names its column by day only, as does the boundary's
		// midnight, while a time one second past it takes the full second.
		assertEquals("20140226", PHUtilities.bytesToString(new ProductPrice(before, 1.0).columnNameToBytes()));
		Date boundary = PHUtilities.strToDate("2014-02-27 0:0:0");
		assertEquals("20140227", PHUtilities.bytesToString(new ProductPrice(boundary, 1.0).columnNameToBytes()));
		Date after = new Date(boundary.getTime() + 1000);
		assertEquals("20140227000001", PHUtilities.bytesToString(new ProductPrice(after, 1.0).columnNameToBytes()));
		// A string not in the expected form is expected to give null rather than throw.
		assertNull(PHUtilities.strToDate("2014/02/27"));
	}
}
