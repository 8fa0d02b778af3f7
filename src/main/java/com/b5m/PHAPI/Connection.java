package com.b5m.PHAPI;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.HColumnDescriptor;
import org.apache.hadoop.hbase.HTableDescriptor;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Admin;
import org.apache.hadoop.hbase.client.HConnection;
import org.apache.hadoop.hbase.client.HConnectionManager;
import org.apache.hadoop.hbase.client.HTableInterface;

/**
 * Wraps one HConnection; every table comes from it.
 */
public class Connection {
	private HConnection hConnection = null;

	/**
	 * connect to HBase through its zookeeper
	 * @param quorum -- zookeeper quorum ip addresses
	 * @param port -- zookeeper port
	 * @return the connection, null when it failed
	 */
	@SuppressWarnings("deprecation")
	public static Connection initConnection(String quorum, String port) {
		// Settings not set here come from the hbase-site.xml on the classpath.
		Configuration conf = HBaseConfiguration.create();
		conf.set("hbase.zookeeper.quorum", quorum);
		conf.set("hbase.zookeeper.property.clientPort", port);
		Connection connection = new Connection();
		try {
			connection.hConnection = HConnectionManager.createConnection(conf);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return connection;
	}

	/**
	 * get a table, creating it with the column family when it does not exist
	 * @param tableName -- table's name
	 * @param columnFamily -- table's column family
	 * @return the table, null when it failed
	 */
	@SuppressWarnings("deprecation")
	public HTableInterface createHTable(String tableName, String columnFamily) {
		try {
			Admin admin = hConnection.getAdmin();
			if (!admin.tableExists(TableName.valueOf(tableName))) {
				HTableDescriptor table = new HTableDescriptor(TableName.valueOf(tableName));
				table.addFamily(new HColumnDescriptor(columnFamily));
				admin.createTable(table);
			}
			// The admin is only needed to check for and create the table, so it is closed before
			// the table is returned.
			admin.close();
			return hConnection.getTable(tableName);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
