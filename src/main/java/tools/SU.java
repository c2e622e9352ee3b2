package tools;

public class SU {

	/**
	 * The arguments' text run together.
	 */
	public static String cat(Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (Object part : parts) {
			sb.append(part);
		}
		return sb.toString();
	}
}
