/*
 * Small replacement for the com.dehuinet activerecord library that the models were written
 * against: hands out each thread's JDBC connection to MariaDB and runs blocks in one transaction.
 * The settings db.host, db.port, db.name, db.user and db.password are read from the system
 * properties, by default localhost, 3306, jallero, root and an empty password.
 */
package com.dehuinet.activerecord;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.function.Consumer;

public class StoreManager {
	private static final ThreadLocal<Connection> connections = new ThreadLocal<>();

	private final Connection connection;

	private StoreManager(Connection connection) {
		this.connection = connection;
	}

	static Connection connection() throws SQLException {
		Connection conn = connections.get();
		if (conn == null || conn.isClosed()) {
			String url = "jdbc:mariadb://" + System.getProperty("db.host", "localhost") + ":"
					+ System.getProperty("db.port", "3306") + "/" + System.getProperty("db.name", "jallero");
			conn = DriverManager.getConnection(url, System.getProperty("db.user", "root"),
					System.getProperty("db.password", ""));
			connections.set(conn);
		}
		return conn;
	}

	/**
	 * Runs the block with every statement of this thread on one connection in one transaction;
	 * what the block has not committed when it ends or throws is rolled back.
	 */
	public static void withTranscation(Consumer<StoreManager> block) throws SQLException {
		Connection conn = connection();
		conn.setAutoCommit(false);
		StoreManager context = new StoreManager(conn);
		try {
			block.accept(context);
		} finally {
			conn.rollback();
			conn.setAutoCommit(true);
		}
	}

	public void commitTransaction() {
		try {
			connection.commit();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
