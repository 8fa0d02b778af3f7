package com.b5m.PHAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImportJsonTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** a column of a Cassandra JSON dump: time in microseconds, the price's little-endian double twice */
	private static String column(long ms, String priceHex) {
		return "[\"" + ms * 1000 + "\",\"" + priceHex + priceHex + "\"," + ms * 1000 + "]";
	}

	/** @return whether ImportJson records the file as imported */
	private static boolean recorded(File dump) throws Exception {
		// filesRecord is private and static, so it is read by reflection with a null instance.
		Field record = ImportJson.class.getDeclaredField("filesRecord");
		record.setAccessible(true);
		Method containsKey = record.getType().getMethod("containsKey", String.class);
		// The field's declared type may not be public, so its method needs setAccessible too.
		containsKey.setAccessible(true);
		// Files are recorded by absolute path, the same string passed to processFile.
		return (Boolean) containsKey.invoke(record.get(null), dump.getAbsolutePath());
	}

	@Test(timeout = 60000)
	public void importsDumpAndSkipsMalformedLine() throws Exception {
		// Eight hex digits of the clock; the first four make this run's key differ from earlier
		// runs.
		String suffix = String.format("%08x", System.currentTimeMillis() & 0xffffffffL);
		long old = PHUtilities.strTimeToLong("2013-05-01 10:00:00");
		long recent = PHUtilities.strTimeToLong("2014-04-01 08:30:00");
		// The column has only two elements, without the trailing timestamp, so the line is
		// malformed.
		String malformed = "{\"key\": \"11111111111111111111111111111111\",\"columns\": [[\"" + recent * 1000
				+ "\",\"00000000000024400000000000002440\"]]}";
		File dump = folder.newFile("Prices-hc-1-Data.db");
		FileWriter out = new FileWriter(dump);
		out.write("[\n{\"key\": \"0123456789abcdef0123456789ab" + suffix.substring(0, 4) + "\",\"columns\": ["
				+ column(old, "0000000000002940") + ", " + column(recent, "9a99999999f95840") + "]},\n"
				+ malformed + "\n]\n");
		out.close();

		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// processFile prints a malformed line rather than throwing; the output is captured to
		// check that.
		System.setOut(new PrintStream(printed, true));
		HBaseConnection hbase = new HBaseConnection("phapi_test_import", "price");
		try {
			ImportJson.processFile(dump.getAbsolutePath(), hbase);
		} finally {
			// Restored in finally, so a failing import does not leave stdout redirected.
			System.setOut(stdout);
		}
		assertTrue(printed.toString().contains(malformed));

		// The expected row key is the dump key with its sixteen bytes in reverse order, so the
		// suffix's byte pairs come first and swapped.
		PriceHistory product = hbase.get(suffix.substring(2, 4) + suffix.substring(0, 2) + "ab8967452301efcdab8967452301",
				null, null);
		ProductPrice first = product.get();
		assertEquals(old, first.getTimestamp().longValue());
		assertEquals(12.5, first.price(), 0);
		ProductPrice second = product.get();
		assertEquals(recent, second.getTimestamp().longValue());
		assertEquals(99.9, second.price(), 0);
		assertFalse(product.next());
		// Nothing from the malformed line is stored.
		assertNull(hbase.get("11111111111111111111111111111111", null, null));
		assertTrue(recorded(dump));

		// a dump whose write fails is not recorded, so that the next run imports it again
		File failed = folder.newFile("Prices-hc-2-Data.db");
		out = new FileWriter(failed);
		out.write("{\"key\": \"0123456789abcdef0123456789abcdef\",\"columns\": [" + column(old, "0000000000002940") + "]}\n");
		out.close();
		// A column family the table lacks makes the write fail.
		ImportJson.processFile(failed.getAbsolutePath(), new HBaseConnection("phapi_test_import", "no_such_family"));
		assertFalse(recorded(failed));
	}

	@Test
	public void decodesDumpFields() {
		assertEquals(-1.5, ImportJson.amountTransfer("000000000000f8bf"), 0);
		assertEquals("efcdab8967452301efcdab8967452301",
				ImportJson.littleEndianDocIdConvert("0123456789abcdef0123456789abcdef"));
	}
}
