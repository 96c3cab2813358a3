/*
 * Message identifiers for this module's log output, used when context creation fails.
 */
package com.ralnoro.compute.bootstrap;

import com.ralnoro.commons.logging.MessageId;

public enum LogMessages implements MessageId {
	CONTEXT_CREATE_ERROR;
}
