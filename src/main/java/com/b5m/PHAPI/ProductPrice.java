/*
 * One price at one moment, with UTF-8 text encodings of both parts for use as a stored column name
 * and value. The low/high variants keep a single price, so getPriceLow and getPriceHigh return the
 * same value.
 */
package com.b5m.PHAPI;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;

public class ProductPrice implements Serializable {
	private static final long serialVersionUID = 2696190086155609624L;
	private Date timestamp;
	private Double price;

	public ProductPrice() {
		timestamp = new Date();
		// Double.MIN_VALUE is the smallest positive double, not a negative marker.
		price = Double.MIN_VALUE;
	}
	
	public ProductPrice(Date ts, Double p) {
		timestamp = ts;
		price = p;
	}
	
	public Date timestamp() {
		return timestamp;
	}
	
	public void timestamp(Date ts) {
		timestamp = ts;
	}
	
	/**
	 * Changes the held Date in place, so anyone else holding the same Date sees the change.
	 */
	public void timestamp(Long ts) {
		timestamp.setTime(ts);
	}
	
	public Double price() {
		return price;
	}
	
	public void price(double p) {
		price = p;
	}
	
	public byte[] valueToBytes() {
		try {
			return price.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	public void valueFromBytes(byte[] bytes) {
		String str = new String();
		try {
			str = new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		// Non-numeric text throws NumberFormatException.
		price = Double.valueOf(str);
	}
	
	public byte[] timestampToBytes() {
		return PHUtilities.dateToBytesMillisecond(timestamp);
	}

	public void timestampFromBytes(byte[] bytes) {
		timestamp = PHUtilities.bytesToDateMillisecond(bytes);
	}
	
	public byte [] columnNameToBytes() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(timestamp);
		String dt = null;
		// Times after HBaseConnection.sheld_ get a yyyyMMddHHmmss name, while earlier ones get
		// only yyyyMMdd.
		if (HBaseConnection.sheld_.before(calendar)) {
			dt = PHUtilities.truncateToSecond(timestamp);
		} else {
			dt = PHUtilities.truncateToDay(timestamp);
		}

		try {
			return dt.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
	
	/**
	 * priceHigh is ignored; only priceLow is stored.
	 */
	public ProductPrice(Long ts, Double priceLow, Double priceHigh) {
		timestamp = new Date(ts);
		price = priceLow;
	}	
	
	public ProductPrice(Long ts, Double p) {
		timestamp = new Date(ts);
		price = p;
	}
	
	public Long getTimestamp() {
		return timestamp.getTime();
	}

	public void setTimestamp(Long ts) {
		timestamp.setTime(ts);
	}

	public Double getPriceLow() {
		return price;
	}

	public Double getPriceHigh() {
		return price;
	}

	public void setProductPrice(Double priceLow, Double priceHigh) {
		price = priceLow;
	}

}
