/*
 * Stand-in for the fennovik framework's LogUtil, which can't be had: writes through
 * java.util.logging (debug as FINE, so it is hidden at the default level).
 */
package com.fennovik.frame.util;

import java.util.logging.Logger;

public class LogUtil {

	private static final Logger LOGGER = Logger.getLogger("com.fennovik");

	public static void debug(String message) {
		LOGGER.fine(message);
	}

	public static void info(String message) {
		LOGGER.info(message);
	}

	public static void warn(String message) {
		LOGGER.warning(message);
	}

	public static void error(String message) {
		LOGGER.severe(message);
	}
}
