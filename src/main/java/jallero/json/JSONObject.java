/*
 * Parses a JSON string into a Jackson tree and reads fields from it as text. Malformed input makes
 * parser throw UncheckedIOException.
 */
package jallero.json;

import java.io.UncheckedIOException;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;

public class JSONObject {
	private final JsonNode node;

	private JSONObject(JsonNode node) {
		this.node = node;
	}

	public static JSONObject parser(String json) {
		try {
			return new JSONObject(HashJSON.MAPPER.readTree(json));
		} catch (JsonProcessingException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * The value's text, null when absent.
	 */
	public String getString(String key) {
		JsonNode value = node.get(key);
		// A missing key and a JSON null both give null, and a number comes back as its text.
		return value == null || value.isNull() ? null : value.asText();
	}
}
