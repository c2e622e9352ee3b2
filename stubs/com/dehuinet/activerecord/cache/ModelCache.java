/*
 * Small replacement for the com.dehuinet activerecord library that the models were written
 * against: an in-process cache of models and marks, keyed by string.
 */
package com.dehuinet.activerecord.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class ModelCache {
	private static final Map<String, Object> cache = new ConcurrentHashMap<>();

	/**
	 * Gives the stored value, else the loader's, which is stored when not null.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T fetch(String key, Function<String, T> loader) {
		Object value = cache.get(key);
		if (value != null) {
			return (T) value;
		}
		T loaded = loader.apply(key);
		if (loaded != null) {
			cache.put(key, loaded);
		}
		return loaded;
	}

	public static Object read_cache(String key) {
		return cache.get(key);
	}

	public static void write_cache(String key, Object value) {
		if (value == null) {
			cache.remove(key);
		} else {
			cache.put(key, value);
		}
	}

	public static void expire_cache(String key) {
		cache.remove(key);
	}
}
