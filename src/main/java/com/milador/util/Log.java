package com.milador.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static logging of the pen SDK, written through java.util.logging under the logger "com.milador".
 * Trace output is logged at FINE under the logger of the tracing object's class.
 */
public final class Log {

	private static final Logger LOGGER = Logger.getLogger("com.milador");

	private Log() {
	}

	public static boolean isTraced(Object source) {
		return traceLogger(source).isLoggable(Level.FINE);
	}

	public static void trace(Object source, String message) {
		traceLogger(source).fine(message);
	}

	public static void logInformation(String message) {
		LOGGER.info(message);
	}

	public static void logWarning(String message) {
		LOGGER.warning(message);
	}

	public static void logError(String message) {
		LOGGER.severe(message);
	}

	public static void logError(String message, Throwable cause) {
		LOGGER.log(Level.SEVERE, message, cause);
	}

	public static void logFatal(String message) {
		LOGGER.severe("FATAL: " + message);
	}

	public static void logFatal(String message, Throwable cause) {
		LOGGER.log(Level.SEVERE, "FATAL: " + message, cause);
	}

	private static Logger traceLogger(Object source) {
		Class<?> type = source instanceof Class ? (Class<?>) source : source.getClass();
		return Logger.getLogger(type.getName());
	}
}
