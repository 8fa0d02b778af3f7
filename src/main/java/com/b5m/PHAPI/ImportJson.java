/*
 * Imports price histories from a directory of JSON dump files into HBase, skipping files already
 * imported unless they changed since. main loads the per-file record of modification times and
 * picks files whose names end in Data.db that are new or newer than recorded. It splits them into
 * 20 contiguous index ranges and runs one JThread per range, each with its own HBaseConnection.
 * processFile and processLine decode each line's row key and hex-encoded price columns into a
 * PriceHistory and batch it to HBase. Files read without error are added to the shared record,
 * which main writes back to disk after every thread has joined.
 */
package com.b5m.PHAPI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.Hashtable;

public class ImportJson {
	/**
	 * Worker that imports files[begin..end], both ends inclusive; an empty range (end < begin)
	 * only flushes its connection.
	 */
	private static class JThread extends Thread {
		private int begin = 0;
		private int end = 0;
		private File[] files = null;
		private HBaseConnection hbase = null;

		public JThread(int b, int e, final File[] fs, HBaseConnection h) {
			begin = b;
			end = e;
			files = fs;
			hbase = h;
		}

		@Override
		public void run() {
			for (int i = begin; i <= end; ++i) {
				processFile(files[i].getAbsolutePath(), hbase);
			}
			// Pushes commits still buffered after the last file; a failure is only printed.
			try {
				hbase.flushCommits();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps each successfully imported file's absolute path to its modification time, saved as one
	 * serialized Hashtable in a file in the working directory and shared by all workers through
	 * the static filesRecord.
	 */
	private static class HashTableWrapper {
		private Hashtable<String, Long> filesRecord = new Hashtable<String, Long>();
		private final String recordFileName = "10000000000";

		/**
		 * A missing or unreadable record file leaves the table empty, so every matching file
		 * counts as new.
		 */
		public void load() {	
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(recordFileName));

				try {
					@SuppressWarnings("unchecked")
					Hashtable<String, Long> t = (Hashtable<String, Long>) in.readObject();
					filesRecord = t;
				} catch (ClassNotFoundException e) {
				}

				in.close();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		}
		
		/**
		 * Overwrites the record file with the whole table; errors are swallowed, leaving the old
		 * file in place.
		 */
		public void flush() {
			try {
				ObjectOutputStream out = new ObjectOutputStream(
						new FileOutputStream(recordFileName));

				// Write the object
				out.writeObject(filesRecord);
				out.close();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		}
		
		public void put(String k, Long v) {
			synchronized(this) {
				filesRecord.put(k, v);
			}
		}
		
		public Long get(String k) {
			return filesRecord.get(k);
		}
		
		public boolean containsKey(String k) {
			return filesRecord.containsKey(k);
		}
	}

	private static File[] jsonFiles = null;
	private static int jsonNum = 0;

	private static HashTableWrapper filesRecord = new HashTableWrapper();
	public static void main(final String[] args) {

		if (3 != args.length) {
			System.out
					.println("Usage: ImportJson JOSN_DIR table_name column_family");
			return;
		}

		final File jsonDir = new File(args[0]);
		final String tableName = args[1];
		final String columnFamily = args[2];

		// Must run before the scan so the modification-time check sees earlier imports.
		filesRecord.load();
		
		if (jsonDir.isDirectory()) {
			File[] fs = jsonDir.listFiles();
			int nfs = fs.length;
			// Sized for every entry, but only the first jsonNum slots are filled. If jsonDir is
			// not a directory this stays null and jsonNum stays 0, which leaves every thread range
			// empty.
			jsonFiles = new File[nfs];
			jsonNum = 0;

			for (int i = 0; i < nfs; ++i) {
				if (fs[i].exists() && fs[i].isFile()) {
					String name = fs[i].getName();
					// index > 4 keeps index - 4 a valid start; the text from four characters
					// before the last dot must equal Data.db ignoring case, e.g. "x-Data.db" has
					// its dot at 6 and yields "Data.db".
					int index = name.lastIndexOf('.');
					if (index > 4) {
						String identifier = name.substring(index - 4);
						
						if (identifier.equalsIgnoreCase("Data.db")) {
							// take new files and files modified since the last import
							if ((filesRecord.containsKey(fs[i].getAbsolutePath()) && fs[i].lastModified() > filesRecord.get(fs[i].getAbsolutePath())) 
								|| !filesRecord.containsKey(fs[i].getAbsolutePath())) {
								jsonFiles[jsonNum] = fs[i];
								++jsonNum;
							}
						}
					}
				}
			}
		}
		
		int threadCount = 20;
		// The first 19 threads get num files each and the last takes the rest: with 45 files num
		// is 2, threads 0-18 cover 0..37 and the last covers 38..44. With fewer than 20 files num
		// is 0, so only the last thread gets work.
		int num = jsonNum / threadCount;
		

		JThread[] threads = new JThread[threadCount];

		try {
			for (int i = 0; i < threadCount; ++i) {
				// One connection per thread, since each buffers its own commits.
				HBaseConnection hbase = new HBaseConnection(tableName, columnFamily);
				if (i == threadCount - 1) {
					threads[i] = new JThread(i * num, jsonNum - 1, jsonFiles, hbase);
				} else {
					threads[i] = new JThread(i * num, i * num + num - 1, jsonFiles, hbase);
				}
			}

			for (int i = 0; i < threadCount; ++i) {
				threads[i].start();
			}

			// The record is saved only after every worker has finished.
			for (int i = 0; i < threadCount; ++i) {
				threads[i].join();
			}
		} catch (InterruptedException e) {
		}
		
		// An interrupted join still reaches this save; exit(0) then ends the process.
		filesRecord.flush();
		System.exit(0);
	}

	/**
	 * Streams one file line by line into processLine and flushes the connection. Only then does it
	 * record the file's modification time, so a file that hits an IOException stays unrecorded and
	 * is picked up again next run.
	 */
	public static void processFile(String fileName, HBaseConnection hbase) {
		System.out.println("Processing: " + fileName);
		File file = new File(fileName);
		try {
			BufferedReader br = new BufferedReader(new FileReader(file.getAbsoluteFile()));
			String line;
			while ((line = br.readLine()) != null) {
				processLine(line, hbase);
			}

			br.close();
			hbase.flush();
		} catch (IOException e) {
			System.out.println("ERROR: " + e.toString());
			return;
		}
		
		filesRecord.put(fileName, file.lastModified());
	}

	/**
	 * Parses one dump line holding a "key" field and a "columns" array of bracketed entries. Lines
	 * that are just a bracket or brace, or that lack either marker, are ignored.
	 */
	private static void processLine(String line, HBaseConnection hbase) throws IOException {

		if (line.equalsIgnoreCase("{") || line.equalsIgnoreCase("}") || line.equalsIgnoreCase("[") || line.equalsIgnoreCase("]")) {
			return;
		}

		int keyIndex = line.indexOf("\"key\"");
		if (keyIndex == -1)
			return;

		// Steps past the marker and the three separator characters after it to the key text, which
		// ends two characters before "columns".
		keyIndex += "\"key\"".length() + 3;
		int columnsIndex = line.indexOf("\"columns\"");
		if (columnsIndex == -1)
			return;

		String ks = line.substring(keyIndex, columnsIndex - 2);
		// The key must hold at least 32 characters for littleEndianDocIdConvert.
		PriceHistory price = new PriceHistory(littleEndianDocIdConvert(ks));

		int pos = columnsIndex + "\"columns\"".length() + 1;
		// Moves past the '[' characters and spaces that open the array and its first entry.
		while (pos < line.length() && ('[' == line.charAt(pos) || ' ' == line.charAt(pos))) {
			++pos;
		}

		int end = 0;
		while (pos < line.length()) {
			try {
			ProductPrice product = new ProductPrice();
			// Each entry begins with a quoted name and a quoted value, each ended by a comma;
			// substring(pos + 1, end - 1) drops the quotes.
			end = line.indexOf(',', pos);
			String columnName = line.substring(pos + 1, end - 1);
			pos = end + 1;

			end = line.indexOf(",", pos); 
			String valueString = line.substring(pos + 1, end - 1);
			pos = end + 1;

			// Only 32-character values are kept. The name divided by 1000 becomes the Date's
			// milliseconds, and the first 16 hex characters decode to the price. Other entries are
			// skipped.
			if (32 == valueString.length()) {
				Long t = Long.parseLong(columnName) / 1000;
				product.timestamp(new Date(t));
				product.price(amountTransfer(
						valueString.substring(0, 16)).doubleValue());
				price.insert(product);
			}
			
			// Finds the next entry's '[', which the increment below steps over; reaching the end
			// of the line ends the outer loop.
			while ('[' != line.charAt(pos)) {
				++pos;
				if (pos >= line.length()) {
					break;
				}
			}

			++pos;
			} catch (StringIndexOutOfBoundsException e) {
				System.out.println(line);
				break;
			}
		}
		// Runs even when no entry was kept, so an empty history can be batched.
		hbase.batchCommits(price);
	}

	/**
	 * Reverses the order of two-character pairs while keeping each pair's order: pairs p0 p1 … p15
	 * become p15 … p1 p0. Characters past index 31 are dropped, and a shorter input throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String littleEndianDocIdConvert(String docId) {

		char[] idArray = docId.toCharArray();
		char[] converted = { idArray[30],
						idArray[31],
						idArray[28],
						idArray[29],
						idArray[26],
						idArray[27],
						idArray[24],
						idArray[25],
						idArray[22],
						idArray[23],
						idArray[20],
						idArray[21],
						idArray[18],
						idArray[19],
						idArray[16],
						idArray[17],
						idArray[14],
						idArray[15],
						idArray[12],
						idArray[13],
						idArray[10],
						idArray[11],
						idArray[8],
						idArray[9],
						idArray[6],
						idArray[7],
						idArray[4],
						idArray[5],
						idArray[2],
						idArray[3],
						idArray[0],
						idArray[1] };

		return new String(converted);
	}

	/**
	 * Two hex characters per byte, in written order; only the first 16 characters are read.
	 */
	private static byte[] byteCreator(String priceHexString) {
		char[] temp = priceHexString.toCharArray();
		byte b1 = value(temp[0], temp[1]);
		byte b2 = value(temp[2], temp[3]);
		byte b3 = value(temp[4], temp[5]);
		byte b4 = value(temp[6], temp[7]);
		byte b5 = value(temp[8], temp[9]);
		byte b6 = value(temp[10], temp[11]);
		byte b7 = value(temp[12], temp[13]);
		byte b8 = value(temp[14], temp[15]);
		byte[] result = { b1, b2, b3, b4, b5, b6, b7, b8 };
		return result;
	}

	/**
	 * Little-endian: bytes[0] is the lowest byte and bytes[7] the highest. Each mask clears the
	 * sign bits that the cast to long spreads into higher positions.
	 */
	public static long getLong(byte[] bytes) {
		return (0xffL & (long) bytes[0]) | (0xff00L & ((long) bytes[1] << 8))
				| (0xff0000L & ((long) bytes[2] << 16))
				| (0xff000000L & ((long) bytes[3] << 24))
				| (0xff00000000L & ((long) bytes[4] << 32))
				| (0xff0000000000L & ((long) bytes[5] << 40))
				| (0xff000000000000L & ((long) bytes[6] << 48))
				| (0xffffffffffffffffL & ((long) bytes[7] << 56));
	}

	public static double getDouble(byte[] bytes) {

		long l = getLong(bytes);
		return Double.longBitsToDouble(l);
	}

	/**
	 * Example: "000000000000F03F" gives bytes 00 … 00 F0 3F, then the long 0x3FF0000000000000,
	 * which is the double 1.0.
	 */
	public static Double amountTransfer(String hexString) {
		return getDouble(byteCreator(hexString));
	}

	private static byte value(char ch1, char ch2) {
		int i = Integer.valueOf(
				String.valueOf(ch1) + String.valueOf(ch2), 16);
		return byteConvert(i);
	}

	/**
	 * Maps 0..255 into the signed byte range, so 255 becomes -1 and 127 stays 127. value only
	 * passes non-negative input, so it never reaches the negative branch.
	 */
	private static byte byteConvert(int convertNumber) {
		byte byteValue = 0;
		int temp = convertNumber % 256;
		if (convertNumber < 0) {
			byteValue = (byte) (temp < -128 ? 256 + temp : temp);
		} else {
			byteValue = (byte) (temp > 127 ? temp - 256 : temp);
		}
		return byteValue;
	}
}
