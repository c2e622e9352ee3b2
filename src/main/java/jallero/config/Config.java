/*
 * Loads config.properties from the class path once, when the class is first used, and answers
 * lookups by name with a default. A missing file leaves every lookup on its default; a read error
 * fails class initialisation.
 */
package jallero.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings of config.properties on the class path.
 */
public class Config {
	private static final Properties properties = new Properties();

	static {
		try (InputStream in = Config.class.getClassLoader().getResourceAsStream("config.properties")) {
			if (in != null) {
				properties.load(in);
			}
		} catch (IOException e) {
			throw new IllegalStateException("can't read config.properties", e);
		}
	}

	public static String getValue(String name, String default_value) {
		return properties.getProperty(name, default_value);
	}

	public static boolean getBooleanValue(String name, boolean default_value) {
		// Only the text true, in any case, gives true, so a misspelt value reads as false rather
		// than as the default.
		return Boolean.parseBoolean(getValue(name, String.valueOf(default_value)));
	}
}
