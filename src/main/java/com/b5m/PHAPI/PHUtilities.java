/*
 * Static helpers for UTF-8 byte conversion, date parsing and formatting, and date strings of
 * month, day or second resolution used by the price classes.
 */
package com.b5m.PHAPI;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PHUtilities {

	/**
	 * Java always supports UTF-8, so the null return is not reached in practice.
	 */
	public static byte[] stringToBytes(String str) {
		try {
			return str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	public static String bytesToString(byte[] bytes) {
		String str_id = new String();
		try {
			str_id = new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return str_id;
	}

	public static Long strTimeToLong(String strTime) {
		// A new SimpleDateFormat is made on each call, since that class is not thread-safe. The
		// pattern H:m:s also accepts an unpadded hour, minute and second. Unparseable text prints
		// an error and returns null.
		SimpleDateFormat FT = new SimpleDateFormat("yyyy-MM-dd H:m:s");
		Date time = null;
		try {
			time = FT.parse(strTime);
		} catch (ParseException e) {
			System.out.println("ERROR: " + e.getMessage());
			return null;
		}

		return time.getTime();
	}

	public static Date strToDate(String strTime) {
		SimpleDateFormat FT = new SimpleDateFormat("yyyy-MM-dd H:m:s");
		Date time = null;
		try {
			time = FT.parse(strTime);
		} catch (ParseException e) {
			System.out.println("ERROR: " + e.getMessage());
			return null;
		}

		return time;
	}

	public static String longToStrTime(Long time) {
		SimpleDateFormat FT = new SimpleDateFormat("yyyy-MM-dd H:m:s");
		Date dt = new Date(time);
		return FT.format(dt);
	}

	/**
	 * Yields yyyyMMdd in the default time zone; the +1 turns Calendar's zero-based month into
	 * 1-12, so the fifth of March ends in 0305.
	 */
	public static String truncateToDay(Date date) {
		if (date == null)
			return new String();

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return String.format("%02d%02d%02d", calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH));
	}

	public static String truncateToSecond(Date date) {
		if (date == null)
			return new String();

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return String.format("%02d%02d%02d%02d%02d%02d",
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
	}

	/**
	 * Appends the zero-based Calendar month without padding, so April appends 3.
	 */
	public static String truncateToMonth(Date date) {
		if (date == null)
			return new String();

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		String dt = new String();
		dt += calendar.get(Calendar.YEAR);
		dt += calendar.get(Calendar.MONTH);
		return dt;
	}

	/**
	 * One day in seconds: 86400.
	 */
	public static int expireTime() {
		return 24 * 60 * 60;
	}

	/**
	 * Stores epoch milliseconds as decimal text; bytesToDateMillisecond parses it back and throws
	 * NumberFormatException on non-numeric bytes.
	 */
	public static byte[] dateToBytesMillisecond(Date date) {
		Long ms = date.getTime();
		try {
			return ms.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	public static Date bytesToDateMillisecond(byte[] bytes) {
		String strDate = new String();
		try {
			strDate = new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}

		return new Date(Long.parseLong(strDate));
	}

	/**
	 * 90 calendar days before now, in the default time zone.
	 */
	public static Date nintyDayBefore() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -90);
		return calendar.getTime();
	}

}
