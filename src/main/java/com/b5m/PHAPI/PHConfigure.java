package com.b5m.PHAPI;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class PHConfigure {
	/**
	 * Shared by every caller; load adds to it, overwriting keys already present.
	 */
	private static Properties properties = new Properties();

	/**
	 * read the Price History API's configure file
	 * @param file -- a properties file's name
	 */
	public static void load(String file) {
		try {
			FileInputStream in = new FileInputStream(file);
			properties.load(in);
			in.close();
		} catch (IOException e) {
			System.out.println("ERROR: " + e.toString());
		}
	}

	/**
	 * @param key -- property's name
	 * @param def -- value when the key is absent
	 * @return the property's value
	 */
	public static String getProperty(String key, String def) {
		return properties.getProperty(key, def);
	}

	/**
	 * @param key -- property's name
	 * @param def -- value when the key is absent
	 * @return the property's value
	 */
	public static int getProperty(String key, int def) {
		String value = properties.getProperty(key);
		// A value that is not an integer after trimming throws NumberFormatException.
		return value == null ? def : Integer.parseInt(value.trim());
	}
}
