/*
 * Forwards every call to SLF4J; error first reads its text from a bundle.
 */
package com.ralnoro.commons.logging;

import java.util.ResourceBundle;

/** Stand-in for the commons logger, handing on to SLF4J. */
public class Logger {
	private final org.slf4j.Logger _logger;

	Logger(org.slf4j.Logger logger) {
		_logger = logger;
	}

	public boolean isTraceEnabled() {
		return _logger.isTraceEnabled();
	}

	public void trace(String format, Object... args) {
		_logger.trace(format, args);
	}

	public void debug(String format, Object... args) {
		_logger.debug(format, args);
	}

	public void error(MessageId id, Object... args) {
		_logger.error(ResourceBundle.getBundle(id.getClass().getName()).getString(id.name()), args);
	}
}
