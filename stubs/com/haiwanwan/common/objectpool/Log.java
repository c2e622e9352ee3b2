/*
 * Small replacement for the Log class of com.haiwanwan.common:fast-object-pool, which the models
 * were written against; it hands on to slf4j.
 */
package com.haiwanwan.common.objectpool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Log {
	private static final Logger LOG = LoggerFactory.getLogger(Log.class);

	public static void error(String message, Throwable e) {
		LOG.error(message, e);
	}
}
