package jallero.config;

public class Settings {

	/**
	 * The branch this back end runs as; it heads the paths of the files it writes.
	 */
	public static String branch() {
		return Config.getValue("branch", "dev");
	}
}
