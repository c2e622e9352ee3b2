/*
 * Offers static hash get, set and delete calls on Redis. Each call borrows a connection from one
 * shared pool and gives it back when its try block closes.
 */
package jallero.redis;

import jallero.config.Config;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * The Redis server at redis.host and redis.port of config.properties.
 */
public class RedisServer {
	/**
	 * A non-numeric redis.port fails class initialisation with NumberFormatException.
	 */
	private static final JedisPool pool = new JedisPool(Config.getValue("redis.host", "localhost"),
			Integer.parseInt(Config.getValue("redis.port", "6379")));

	public static String hget(String key, String field) {
		try (Jedis jedis = pool.getResource()) {
			return jedis.hget(key, field);
		}
	}

	public static void hset(String key, String field, String value) {
		try (Jedis jedis = pool.getResource()) {
			jedis.hset(key, field, value);
		}
	}

	public static void hdel(String key, String field) {
		try (Jedis jedis = pool.getResource()) {
			jedis.hdel(key, field);
		}
	}
}
