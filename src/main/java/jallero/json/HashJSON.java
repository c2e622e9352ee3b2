/*
 * Serialises a map to a JSON string using one Jackson mapper, which JSONObject shares for parsing;
 * a serialisation failure is rethrown as UncheckedIOException.
 */
package jallero.json;

import java.io.UncheckedIOException;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class HashJSON {
	static final ObjectMapper MAPPER = new ObjectMapper();

	private final Map<String, Object> map;

	public HashJSON(Map<String, Object> map) {
		this.map = map;
	}

	public String toJson() {
		try {
			return MAPPER.writeValueAsString(map);
		} catch (JsonProcessingException e) {
			throw new UncheckedIOException(e);
		}
	}
}
