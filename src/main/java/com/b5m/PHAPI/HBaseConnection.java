/*
 * Stores and reads product price histories in an HBase table, with a memcached layer in front of
 * reads. Each constructor opens a connection and table and tries to turn off auto-flush, so put
 * only buffers rows until flush or shutdown commits them. The get and lastNintyDay methods look in
 * the cache first, fetch the missing rows through a column-qualifier filter built by createFilter,
 * turn each cell into a ProductPrice, and cache the result. For sequential reads, createScanner
 * must run before next, and destroyScanner after it. The static boundary sheld_ decides whether
 * qualifiers are compared as day strings or second strings.
 */
package com.b5m.PHAPI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.hadoop.hbase.KeyValue;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.HTableInterface;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.filter.BinaryComparator;
import org.apache.hadoop.hbase.filter.CompareFilter;
import org.apache.hadoop.hbase.filter.Filter;
import org.apache.hadoop.hbase.filter.FilterList;
import org.apache.hadoop.hbase.filter.QualifierFilter;

public class HBaseConnection {
	/**
	 * Wrapper returned by Connection.initConnection; here it is only used to create hTable.
	 */
	private Connection hBaseConnection = null;
	/**
	 * Table handle shared by every read and write; puts stay in its client-side buffer until
	 * flushCommits runs.
	 */
	private HTableInterface hTable = null;
	/**
	 * Shared by createScanner, next and destroyScanner; it stays null until createScanner
	 * succeeds.
	 */
	private ResultScanner scanner = null;
	/**
	 * Family name bytes in the platform default charset; every Put and Get is limited to this
	 * family.
	 */
	private byte[] hColumnFamily = null;
	/**
	 * Cache used by the get and lastNintyDay methods; shutdown closes it.
	 */
	private Memcached mc = null;
	/**
	 * Static, so configure(String) changes the value that configure() returns for every instance.
	 */
	private static String conf_ = "conf/PHAPI.properties";
	/**
	 * boundary date of queries:
	 * column names before it are filtered by day,
	 * column names after it are filtered by second.
	 */
	public final static Calendar sheld_ = Calendar.getInstance();
	/**
	 * set a configure file for Price History API
	 * @param conf -- the configure file's name
	 */
	public static void configure(String conf) {
		conf_ = conf;
	}
	
	/**
	 * @return -- a configure file's name
	 */
	public static String configure() {
		return conf_;
	}

	/**
	 * create an Object to intercat with HBase
	 * @param tableName -- table's name
	 * @param columnFamily -- table's column family
	 */
	public HBaseConnection(String tableName, String columnFamily) {
		// sheld_ is static, so each constructor resets the boundary shared by all instances and by
		// createFilter; any outside change to it is overwritten by the next construction.
		sheld_.setTime(PHUtilities.strToDate("2014-02-27 00:00:00"));
		mc = Memcached.getMemcached();
		hColumnFamily = columnFamily.getBytes();
		// The defaults apply when PHConfigure has no value for these keys.
		hBaseConnection = Connection.initConnection(
				PHConfigure.getProperty("hbase.zookeeper.quorum", "HADOOP-MASTER, HADOOP-NODE1"),
				PHConfigure.getProperty("hbase.zookeeper.property.clientPort", "12181"));
		hTable = hBaseConnection.createHTable(tableName, columnFamily);
		// With auto-flush off, put only buffers rows. NoSuchMethodError is caught so construction
		// still finishes on a client library without this method, leaving the table's default
		// flush behaviour.
		try{
			hTable.setAutoFlush(false);
		}catch(NoSuchMethodError e){
			e.printStackTrace();
		}
	}

	/**
	 * create an Object to intercat with HBase using the given zookeeper
	 * @param quorum -- zookeeper quorum ip addresses
	 * @param port -- zookeeper port
	 * @param tableName
	 * @param columnFamily
	 */
	public HBaseConnection(String quorum, String port, String tableName, String columnFamily) {
		sheld_.setTime(PHUtilities.strToDate("2014-02-27 00:00:00"));
		mc = Memcached.getMemcached();
		hColumnFamily = columnFamily.getBytes();
		// Same setup as the other constructor, but the quorum and port come from the caller
		// instead of PHConfigure.
		hBaseConnection = Connection.initConnection(quorum, port);
		hTable = hBaseConnection.createHTable(tableName, columnFamily);
		try{
			hTable.setAutoFlush(false);
		}catch(NoSuchMethodError e){
			e.printStackTrace();
		}
	}

	/**
	 * commit all changes to HBase
	 */
	public void flush() throws IOException {
		// Rethrows after printing, so callers learn that buffered puts may not have reached HBase.
		try {
			hTable.flushCommits();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * commit all changes to HBase and shut down memcached.
	 */
	public void shutdown() throws IOException {
		try {
			hTable.flushCommits();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Memcached is shut down whether or not the flush succeeded; a flush failure still
			// propagates afterwards.
			mc.shutdown();
		}
	}

	@Deprecated
	public void flushCommits() throws IOException {
		// Despite its name, this also shuts down memcached, not only the table buffer.
		this.shutdown();
	}

	/**
	 * Builds one Put per product row keyed by its id; each price becomes a cell under its own
	 * column name, with its timestamp as the cell version. An empty history returns before
	 * anything is sent.
	 */
	public void put(PriceHistory priceList) throws IOException {
		Put put = new Put(priceList.idToBytes());
		if(priceList.isEmpty()) return;
		while (priceList.next()) {
			ProductPrice tmp = priceList.get();
			put.add(hColumnFamily, tmp.columnNameToBytes(), 
					tmp.timestamp().getTime(), tmp.valueToBytes());
		}
		try {
			// Because auto-flush is off, the row is only buffered here and becomes visible after
			// flush or shutdown.
			hTable.put(put);
		} catch (IOException e) {
			System.out.println("ERROR: " + "Commit Failed, " + e.toString());
			throw e;
		}
	}

	@Deprecated
	public void commit(PriceHistory priceList) throws IOException {
		this.put(priceList);
	}
	@Deprecated
	public void batchCommits(PriceHistory priceList) throws IOException {
		this.put(priceList);
	}
	@Deprecated
	public void batchCommits(List<PriceHistory> pricesList) throws IOException {
		// Each history becomes its own Put; the first failure stops the loop, and earlier rows
		// stay buffered.
		for(int i = 0; i < pricesList.size(); ++i){
			this.put(pricesList.get(i));
		}
	}
	/**
	 * get product's price list from table
	 * @param strId -- product id
	 * @param st -- begin time
	 * @param et -- end time
	 * @param mk -- memcached key generation function
	 * @return
	 */
	public PriceHistory get(String strId, Date st, Date et, CacheKeyInterface mk){
		// Looks in the cache first; the same mk.cacheKey(strId, st, et) is used later when
		// storing, so reads and writes hit the same entry.
		if(mk != null){
			String cacheKey = mk.cacheKey(strId, st, et);
			PriceHistory tmpCache = mc.get(cacheKey);
			if(tmpCache != null) return tmpCache;
		}

		Get product = new Get(PHUtilities.stringToBytes(strId));
		product.addFamily(hColumnFamily);
		product.setFilter(createFilter(st, et));
		PriceHistory pricelist = new PriceHistory(strId);
		try {
			// list() returns null for a missing or empty row; the method then returns null and
			// caches nothing, so the next call queries HBase again.
			List<KeyValue> kvs = hTable.get(product).list();
			if (kvs == null) return null;
			for(int i = 0; i < kvs.size(); ++i){
				KeyValue kv = kvs.get(i);
				// KeyValue >> ProductPrice
				ProductPrice tmp = new ProductPrice();
				tmp.timestamp(kv.getTimestamp());
				tmp.valueFromBytes(kv.getValue());
				pricelist.insert(tmp);
			}
		} catch (IOException e) {
			// A failed read returns null just like a missing row, so callers cannot tell the two
			// apart.
			return null;
		}
		// Only reached after a successful fetch with cells; the history is stored for
		// mk.expireTime().
		if(mk != null){
			String cacheKey = mk.cacheKey(strId, st, et);
			mc.put(cacheKey, mk.expireTime(), pricelist);
		}
		return pricelist;
	}
	
	/**
	 * get product's price list from table
	 * @param strId -- product id
	 * @param st -- begin time
	 * @param et -- end time
	 * @return
	 */
	public PriceHistory get(String strId, Date st, Date et){
		return get(strId, st, et, null);
	}
	
	@Deprecated
	public PriceHistory get(byte[] id, Long start, Long end) {
		String strId = new String(id);
		// Bounds are divided by 1000 before becoming Date milliseconds, e.g. 5,000,000 becomes new
		// Date(5000). A null bound stays null, so createFilter leaves that side open.
		Date st = start == null ? null : new Date(start/1000), et = end == null ? null : new Date(end/1000);
		return get(strId, st, et, null);
	}

	@Deprecated
	public PriceHistory get(byte[] id) {
		// With both bounds null, createFilter returns null, so the Get has no filter and returns
		// every cell in the family.
		return this.get(id, null, null);
	}
	
	/**
	 * get serial products prices in a time period
	 * @param idList -- productId list
	 * @param st -- begin time
	 * @param et -- end time
	 * @param mk -- memcached key generation function
	 * @return
	 */
	public List<PriceHistory> get(List<String> idList, Date st, Date et, CacheKeyInterface mk){
		// Cache hits are added to the result first and HBase results after them, so the output
		// order can differ from idList.
		List<Get> gets = new ArrayList<Get>();
		// ids of the products fetched from HBase, in the order of gets
		List<String> getIds = new ArrayList<String>();
		List<PriceHistory> productList = new ArrayList<PriceHistory>();
		for(int i = 0; i < idList.size(); ++i){
			if(mk != null){
				String cacheKey = mk.cacheKey(idList.get(i), st, et);
				PriceHistory tmpCache = mc.get(cacheKey);
				if(tmpCache != null){
					productList.add(tmpCache);
					continue;
				}
			}
			Get get = new Get(PHUtilities.stringToBytes(idList.get(i)));
			get.addFamily(hColumnFamily);
			get.setFilter(createFilter(st, et));
			gets.add(get);
			// getIds grows in step with gets, and HBase returns results in the order of the Gets,
			// so index i maps each result back to its requested id.
			getIds.add(idList.get(i));
		}
		try {
			Result[] values = hTable.get(gets);
			for(int i = 0; i < values.length; ++i){
				Result value = values[i];
				PriceHistory product = new PriceHistory();
				// A missing row has a null row key and is skipped, so the returned list can be
				// shorter than idList.
				if(value.getRow() != null){
					product.idFromBytes(value.getRow());
					List<KeyValue> kvs = value.list();
					// A row with no cells is skipped and not cached.
					if(kvs == null)	continue;
					for(int j = 0; j < kvs.size(); ++j){
						KeyValue kv = kvs.get(j);
						// KeyValue >> ProductPrice
						ProductPrice tmp  = new ProductPrice();
						tmp.setTimestamp(kv.getTimestamp());
						tmp.valueFromBytes(kv.getValue());
						product.insert(tmp);
					}
					if(mk != null){
						// The key is built from the requested id string rather than the row bytes,
						// so it matches the key used for the lookup.
						String cacheKey = mk.cacheKey(getIds.get(i), st, et);
						mc.put(cacheKey, mk.expireTime(), product);
					}
					productList.add(product);
				}
			}
		} catch (IOException e) {
			// Any read failure discards the cache hits already collected and returns null.
			return null;
		}
		return productList;
	}
	/**
	 * get serial products prices
	 * @param idList -- productId list
	 * @param st -- begin time
	 * @param et -- end time
	 * @return
	 */
	public List<PriceHistory> get(List<String> idList, Date st, Date et){
		return get(idList, st, et, null);
	}
	
	@Deprecated
	public List<PriceHistory> get(List<byte[]> idList, Long start, Long end) {
		List<String> strIdList = new ArrayList<String>();
		for(int i = 0; i < idList.size(); ++i){
			strIdList.add(new String(idList.get(i)));
		}
		// Same /1000 conversion as the single-id variant, e.g. 5,000,000 becomes Date(5000).
		Date st = new Date(start/1000), et = new Date(end/1000);
		return get(strIdList, st, et, null);
	}

	/*
	 *******************last_nintyday start***************
	 * */
	/**
	 * get lastNintyDay of productIds
	 * @param idList
	 * @return
	 */
	public List<PriceHistory> lastNintyDay(List<String> idList){
		// The filter is open-ended from PHUtilities.nintyDayBefore() and is built once for all
		// Gets.
		Date nintyDay = PHUtilities.nintyDayBefore();
		Filter filter = createFilter(nintyDay, null);
		List<Get> gets = new ArrayList<Get>();
		List<PriceHistory> productList = new ArrayList<PriceHistory>();
		for(int i = 0; i < idList.size(); ++i){
			// The key is the id followed by PHUtilities.truncateToMonth(nintyDay); the single-id
			// lastNintyDay uses the same scheme, so the two methods share cache entries.
			String cacheKey = idList.get(i) + PHUtilities.truncateToMonth(nintyDay);
			PriceHistory tmpCache = mc.get(cacheKey);
			if(tmpCache != null){
				productList.add(tmpCache);
			}else{
				Get get = new Get(PHUtilities.stringToBytes(idList.get(i)));
				get.addFamily(hColumnFamily);
				get.setFilter(filter);
				gets.add(get);
			}
		}
		try {
			Result[] values = hTable.get(gets);
			// As in the batch get, cached products come first and rows that are not found are
			// dropped.
			for(int i = 0; i < values.length; ++i){
				Result value = values[i];
				PriceHistory product = new PriceHistory();
				if(value.getRow() != null){
					product.idFromBytes(value.getRow());
					List<KeyValue> kvs = value.list();
					for(int j = 0; j < kvs.size(); ++j){
						KeyValue kv = kvs.get(j);
						// KeyValue >> ProductPrice
						ProductPrice tmp  = new ProductPrice();
						tmp.setTimestamp(kv.getTimestamp());
						tmp.valueFromBytes(kv.getValue());
						product.insert(tmp);
					}
					// The store key is rebuilt from the identifier parsed from the row key, while
					// the lookup uses the caller's string; cache hits depend on both giving the
					// same text.
					mc.put(product.identifier() + PHUtilities.truncateToMonth(nintyDay), 
							PHUtilities.expireTime(), product);
					productList.add(product);
				}
			}
		} catch (IOException e) {
			// Any failure discards the collected results and returns null.
			return null;
		}
		return productList;
	}
	/**
	 * get lastNintyDay of a productId
	 * @param strId
	 * @return
	 */
	public PriceHistory lastNintyDay(String strId){
		Date nintyDay = PHUtilities.nintyDayBefore();
		// Same key scheme as the list variant, so each variant can serve entries cached by the
		// other.
		String cacheKey = strId + PHUtilities.truncateToMonth(nintyDay);
		PriceHistory tmpCache = mc.get(cacheKey);
		if(tmpCache != null) return tmpCache;
		
		Get product = new Get(PHUtilities.stringToBytes(strId));
		product.addFamily(hColumnFamily);
		product.setFilter(createFilter(nintyDay, null));
		PriceHistory pricelist = new PriceHistory(strId);
		try {
			List<KeyValue> kvs = hTable.get(product).list();
			if (kvs == null) return null;
			for(int i = 0; i < kvs.size(); ++i){
				KeyValue kv = kvs.get(i);
				// KeyValue >> ProductPrice
				ProductPrice tmp = new ProductPrice();
				tmp.timestamp(kv.getTimestamp());
				tmp.valueFromBytes(kv.getValue());
				pricelist.insert(tmp);
			}
		} catch (IOException e) {
			// Unlike the other read methods, this one prints the stack trace before returning
			// null.
			e.printStackTrace();
			return null;
		}
		mc.put(cacheKey, PHUtilities.expireTime(), pricelist);
		return pricelist;
	}
	/*
	 *******************last_nintyday ended***************
	 * */

	/*
	 ********************scan start**********************
	 * */
	/**
	 * create a Scanner according to the time period
	 * @param st -- begin time
	 * @param et -- end time
	 */
	public void createScanner(Date st, Date et) {
		// The Scan has no row range or family restriction, only the qualifier filter; with both
		// bounds null, it covers every cell in the table.
		Scan scan = new Scan();
		scan.setFilter(createFilter(st, et));
		try {
			// On failure only the cause is printed, and scanner keeps its previous value.
			scanner = hTable.getScanner(scan);
		} catch (IOException e) {
			System.out.println(e.getCause());
		}
	}
	@Deprecated
	public void createScanner(Long start, Long end) {
		// Microsecond-style longs are converted to Date milliseconds by /1000, as in the other
		// deprecated overloads.
		Date st = new Date(start/1000), et = new Date(end/1000);
		this.createScanner(st, et);
	}
	/**
	 * destroy scanner
	 */
	public void destroyScanner() {
		// Requires a previous successful createScanner; the field is not cleared afterwards.
		scanner.close();
	}
	/**
	 * get next product from scanner
	 * @return next product, null for no next product
	 */
	public PriceHistory next() throws IOException {
		Result res = null;
		try {
			// Failures are printed and rethrown, unlike the get methods, which return null.
			res = scanner.next();
		} catch (IOException e) {
			System.out.println(e.getCause());
			throw e;
		}
		// A null result marks the end of the scan.
		if (res == null)
			return null;
		PriceHistory product = new PriceHistory();
		// A result without a row key yields a history with no id.
		if (res.getRow() != null)
			product.idFromBytes(res.getRow());
		List<KeyValue> kvs = res.list();
		for (int i = 0; i < kvs.size(); ++i) {
			KeyValue kv = kvs.get(i);
			// KeyValue >> ProductPrice
			ProductPrice tmp = new ProductPrice();
			tmp.timestamp(kv.getTimestamp());
			tmp.valueFromBytes(kv.getValue());
			product.insert(tmp);
		}
		return product;
	}
	/*
	 ********************scan end**********************
	 * */
	@SuppressWarnings("deprecation")
	private FilterList createFilter(Date start, Date end) {
		if(start != null && end != null){
			Calendar startCalender = Calendar.getInstance();
			startCalender.setTime(start);
			Calendar endCalender = Calendar.getInstance();
			endCalender.setTime(end);
			// End before the boundary means the whole range is day-keyed: day(start) <= qualifier
			// <= day(end).
			if (endCalender.before(sheld_)) {
				// * both before
				List<Filter> filters = new ArrayList<Filter>();
				filters.add(
						new QualifierFilter(
								CompareFilter.CompareOp.GREATER_OR_EQUAL, 
								new BinaryComparator(PHUtilities.stringToBytes(PHUtilities.truncateToDay(
										start)))));
				filters.add(
						new QualifierFilter(
								CompareFilter.CompareOp.LESS_OR_EQUAL, 
								new BinaryComparator(PHUtilities.stringToBytes(PHUtilities.truncateToDay(
										end)))));
				return new FilterList(FilterList.Operator.MUST_PASS_ALL,
						filters);
			}else if(startCalender.before(sheld_)){
				// * start before, end after
				List<Filter> filters = new ArrayList<Filter>();
				filters.add(
						new QualifierFilter(
								CompareFilter.CompareOp.GREATER_OR_EQUAL, 
								new BinaryComparator(PHUtilities.stringToBytes(PHUtilities.truncateToDay(
										start)))));
				filters.add(
						new QualifierFilter(
								CompareFilter.CompareOp.LESS_OR_EQUAL, 
								new BinaryComparator(PHUtilities.stringToBytes(PHUtilities.truncateToDay(
										HBaseConnection.sheld_.getTime())))));
				Filter firFilter = new FilterList(FilterList.Operator.MUST_PASS_ALL,
						filters);
				filters = new ArrayList<Filter>();
				filters.add(
						new QualifierFilter(
								CompareFilter.CompareOp.GREATER_OR_EQUAL, 
								new BinaryComparator(PHUtilities.stringToBytes(PHUtilities.truncateToSecond(
										sheld_.getTime())))));
				filters.add(
						new QualifierFilter(
								CompareFilter.CompareOp.LESS_OR_EQUAL, 
								new BinaryComparator(PHUtilities.stringToBytes(PHUtilities.truncateToSecond(
										end)))));
				Filter secFilter = new FilterList(FilterList.Operator.MUST_PASS_ALL,
						filters);
				// MUST_PASS_ONE accepts a cell that passes either range; each inner MUST_PASS_ALL
				// requires both of its bounds.
				FilterList filterList = new FilterList(FilterList.Operator.MUST_PASS_ONE);
				filterList.addFilter(firFilter);
				filterList.addFilter(secFilter);
				return filterList;
			}else if(startCalender.after(sheld_)){
				// * both after
				List<Filter> filters = new ArrayList<Filter>();
				filters.add(
						new QualifierFilter(
								CompareFilter.CompareOp.GREATER_OR_EQUAL, 
								new BinaryComparator(PHUtilities.stringToBytes(PHUtilities.truncateToSecond(
										start)))));
				filters.add(
						new QualifierFilter(
								CompareFilter.CompareOp.LESS_OR_EQUAL, 
								new BinaryComparator(PHUtilities.stringToBytes(PHUtilities.truncateToSecond(
										end)))));
				return new FilterList(FilterList.Operator.MUST_PASS_ALL,
						filters);
			}
		}else if(start != null){
			Calendar startCalender = Calendar.getInstance();
			startCalender.setTime(start);
			// Start only, after the boundary: a single lower bound at second(start).
			if(startCalender.after(sheld_)){
				List<Filter> filters = new ArrayList<Filter>();
				filters.add(
						new QualifierFilter(
								CompareFilter.CompareOp.GREATER_OR_EQUAL, 
								new BinaryComparator(PHUtilities.stringToBytes(PHUtilities.truncateToSecond(
										start)))));
				return new FilterList(FilterList.Operator.MUST_PASS_ALL,
						filters);
			}else{
				List<Filter> filters = new ArrayList<Filter>();
				filters.add(
						new QualifierFilter(
								CompareFilter.CompareOp.GREATER_OR_EQUAL, 
								new BinaryComparator(PHUtilities.stringToBytes(PHUtilities.truncateToDay(
										start)))));
				filters.add(
						new QualifierFilter(
								CompareFilter.CompareOp.LESS_OR_EQUAL, 
								new BinaryComparator(PHUtilities.stringToBytes(PHUtilities.truncateToDay(
										HBaseConnection.sheld_.getTime())))));
				Filter firFilter = new FilterList(FilterList.Operator.MUST_PASS_ALL,
						filters);
				filters = new ArrayList<Filter>();
				filters.add(
						new QualifierFilter(
								CompareFilter.CompareOp.GREATER_OR_EQUAL, 
									new BinaryComparator(PHUtilities.stringToBytes(PHUtilities.truncateToSecond(
											sheld_.getTime())))));
				Filter secFilter = new FilterList(FilterList.Operator.MUST_PASS_ALL,
						filters);
				FilterList filterList = new FilterList(FilterList.Operator.MUST_PASS_ONE);
				filterList.addFilter(firFilter);
				filterList.addFilter(secFilter);
				return filterList;
			}
		}else if(end != null){
			Calendar endCalender = Calendar.getInstance();
			endCalender.setTime(end);
			// End only, before the boundary: a single day-level upper bound.
			if(endCalender.before(sheld_)){
				List<Filter> filters = new ArrayList<Filter>();
				filters.add(
						new QualifierFilter(
								CompareFilter.CompareOp.LESS_OR_EQUAL, 
								new BinaryComparator(PHUtilities.stringToBytes(PHUtilities.truncateToDay(
										end)))));
				return new FilterList(FilterList.Operator.MUST_PASS_ALL,
						filters);
			}else{
				// End only, at or after the boundary: any day-keyed column up to day(sheld_), or a
				// second-keyed column in [second(sheld_), second(end)].
				List<Filter> filters = new ArrayList<Filter>();
				filters.add(
						new QualifierFilter(
								CompareFilter.CompareOp.LESS_OR_EQUAL, 
								new BinaryComparator(PHUtilities.stringToBytes(PHUtilities.truncateToDay(
										sheld_.getTime())))));
				Filter firFilter = new FilterList(FilterList.Operator.MUST_PASS_ALL,
						filters);
				filters = new ArrayList<Filter>();
				filters.add(
						new QualifierFilter(
								CompareFilter.CompareOp.GREATER_OR_EQUAL, 
								new BinaryComparator(PHUtilities.stringToBytes(PHUtilities.truncateToSecond(
										sheld_.getTime())))));
				filters.add(
						new QualifierFilter(
								CompareFilter.CompareOp.LESS_OR_EQUAL, 
									new BinaryComparator(PHUtilities.stringToBytes(PHUtilities.truncateToSecond(
											end)))));
				Filter secFilter = new FilterList(FilterList.Operator.MUST_PASS_ALL,
						filters);
				FilterList filterList = new FilterList(FilterList.Operator.MUST_PASS_ONE);
				filterList.addFilter(firFilter);
				filterList.addFilter(secFilter);
				return filterList;
			}
		}
		// Null means the Get or Scan runs without a filter, so all cells in range of the request
		// are returned.
		return null;
	}

}
