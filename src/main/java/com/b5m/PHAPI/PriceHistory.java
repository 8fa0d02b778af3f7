/*
 * Holds the list of ProductPrice points for one product identifier, with a cursor for reading them
 * in order. It is Serializable, which lets Memcached cache it, and ImportJson batches it to HBase.
 */
package com.b5m.PHAPI;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class PriceHistory implements Serializable {

	private static final long serialVersionUID = -8254403122177911539L;
	private String identifier = null;
	private ArrayList<ProductPrice> priceList = new ArrayList<ProductPrice>();
	/**
	 * Cursor for next/get; it is serialized with the object, so a cached copy keeps its position
	 * until reset.
	 */
	private int scanIndex = 0;
	/**
	 * Fixed cutoff: insert keeps only prices stamped strictly after it.
	 */
	private static final Date limit = new Date(1262275200000L);
	
	public PriceHistory(String id) {
		identifier = id;
	}
	
	public PriceHistory() {
	}
	
	public void insert(ProductPrice price) {
		if (PriceHistory.limit.before(price.timestamp()))
			priceList.add(price);
	}
	
	public String identifier() {
		return identifier;
	}
	
	public void identifier(String id) {
		identifier  = id;
	}
	
	public byte[] idToBytes() {
		try {
			return identifier.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	public void idFromBytes(byte[] bytes) {
		try {
			identifier = new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
	}
	
	/**
	 * Iterate by calling next() before each get(); calling get() past the end throws
	 * IndexOutOfBoundsException.
	 */
	public boolean next() {
		return scanIndex < priceList.size();
	}
	
	public ProductPrice get() {
		return priceList.get(scanIndex++);
	}
	
	public void reset() {
		scanIndex = 0;
	}

	public boolean isEmpty() {
		return priceList.isEmpty();
	}
	
	/**
	 * Sorts ascending by timestamp millis and leaves the cursor where it was.
	 */
	public void sort() {
		Comparator<ProductPrice> comparator = new Comparator<ProductPrice>() {
			public int compare(ProductPrice lv, ProductPrice rv) {
				return lv.getTimestamp().compareTo(rv.getTimestamp());
			}
		};
		
		Collections.sort(priceList, comparator);
	}
	
	public PriceHistory(byte[] id) {
		try {
			identifier = new String(id, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
	}

	public void setProductID(byte[] id) {
		try {
			identifier = new String(id, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
	}

	public byte[] getProductId() {
		try {
			return identifier.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
