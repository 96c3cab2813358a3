package com.ralnoro.commons.logging;

/** Stand-in for the commons logger factory, handing on to SLF4J. */
public final class LoggerFactory {
	public static Logger getLogger(Class<?> type) {
		return new Logger(org.slf4j.LoggerFactory.getLogger(type));
	}
}
