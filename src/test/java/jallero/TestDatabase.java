package jallero;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicInteger;

import jallero.models.User;

/**
 * Loads schema.sql into a database of the tests' own, jallero_test, and points the models at it.
 */
public class TestDatabase {
	public static final String NAME = "jallero_test";
	private static final AtomicInteger phones = new AtomicInteger();
	private static boolean loaded = false;

	public static synchronized void load() throws Exception {
		if (loaded) {
			return;
		}
		String schema;
		try (InputStream in = TestDatabase.class.getClassLoader().getResourceAsStream("schema.sql")) {
			schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		try (Connection conn = connect("?allowMultiQueries=true"); Statement st = conn.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS " + NAME);
			st.execute("CREATE DATABASE " + NAME + " DEFAULT CHARSET utf8mb4");
			st.execute("USE " + NAME);
			st.execute(schema);
		}
		System.setProperty("db.name", NAME);
		loaded = true;
	}

	/** Runs a statement on the tests' database, for rows that the models never write. */
	public static void execute(String sql, Object... params) throws SQLException {
		try (Connection conn = connect(NAME); PreparedStatement st = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				st.setObject(i + 1, params[i]);
			}
			st.execute();
		}
	}

	private static Connection connect(String path) throws SQLException {
		String url = "jdbc:mariadb://" + System.getProperty("db.host", "localhost") + ":"
				+ System.getProperty("db.port", "3306") + "/" + path;
		return DriverManager.getConnection(url, System.getProperty("db.user", "root"),
				System.getProperty("db.password", ""));
	}

	/** A phone number that no other test has used in this run. */
	public static String newPhone() {
		return String.format("139%08d", phones.incrementAndGet());
	}

	public static User newUser() {
		return User.create(newPhone(), "secret");
	}
}
