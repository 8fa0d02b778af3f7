/*
 * Writes three prices each for two products into an HBase table, flushes, then reads them back
 * four ways: one product over a date range through a cache key maker, both products over the same
 * range, the book's last ninety days, and a scan of every product with prices in a later window.
 * Each read is printed by walking the returned history. The scanner calls run in a fixed order:
 * createScanner, next until null, then destroyScanner, with shutdown last.
 */
import java.util.Arrays;
import java.util.Date;

import com.b5m.PHAPI.CacheKeyInterface;
import com.b5m.PHAPI.HBaseConnection;
import com.b5m.PHAPI.PHUtilities;
import com.b5m.PHAPI.PriceHistory;
import com.b5m.PHAPI.ProductPrice;

/** stores two products' prices through PHAPI, then reads them back in the library's ways */
public class PriceHistoryExample {
	private static final long DAY = 24 * 60 * 60 * 1000L;

	private static void print(String title, PriceHistory product) {
		System.out.println(title + " " + product.identifier() + ":");
		while (product.next()) {
			ProductPrice price = product.get();
			System.out.println("  " + PHUtilities.longToStrTime(price.getTimestamp()) + "  " + price.price());
		}
	}

	public static void main(String[] args) throws Exception {
		HBaseConnection hbase = new HBaseConnection("phapi_example", "price");
		// Integer division drops the time of day, so today is the latest multiple of 86,400,000
		// ms, which is midnight UTC. The relative prices below therefore land on whole days.
		long today = System.currentTimeMillis() / DAY * DAY;
		PriceHistory phone = new PriceHistory("phone");
		phone.insert(new ProductPrice(PHUtilities.strToDate("2013-11-11 10:0:0"), 2999.0));
		phone.insert(new ProductPrice(PHUtilities.strToDate("2014-03-08 20:30:0"), 2799.0));
		phone.insert(new ProductPrice(today - 30 * DAY, 1999.0));
		hbase.put(phone);
		PriceHistory book = new PriceHistory("book");
		book.insert(new ProductPrice(PHUtilities.strToDate("2014-01-15 9:0:0"), 45.5));
		book.insert(new ProductPrice(PHUtilities.strToDate("2014-05-01 12:0:0"), 39.9));
		book.insert(new ProductPrice(today - 10 * DAY, 35.0));
		hbase.put(book);
		hbase.flush();

		Date st = PHUtilities.strToDate("2013-11-01 0:0:0"), et = PHUtilities.strToDate("2014-04-01 0:0:0");
		// Keys combine the id with the start and end days, so reads of one product over the same
		// days share a cache entry that is kept for 60 seconds.
		CacheKeyInterface mk = new CacheKeyInterface() {
			public String cacheKey(String s, Date st, Date et) {
				return "example-" + s + PHUtilities.truncateToDay(st) + PHUtilities.truncateToDay(et);
			}

			public int expireTime() {
				return 60;
			}
		};
		print("2013-11-01 to 2014-04-01,", hbase.get("phone", st, et, mk));
		for (PriceHistory product : hbase.get(Arrays.asList("phone", "book"), st, et)) {
			print("both, 2013-11-01 to 2014-04-01,", product);
		}
		print("last ninety days,", hbase.lastNintyDay("book"));
		hbase.createScanner(PHUtilities.strToDate("2014-03-01 0:0:0"), PHUtilities.strToDate("2014-06-01 0:0:0"));
		PriceHistory product = null;
		while ((product = hbase.next()) != null) {
			print("scan of 2014-03-01 to 2014-06-01,", product);
		}
		hbase.destroyScanner();
		hbase.shutdown();
	}
}
