package com.ralnoro.commons.logging;

/** Stand-in for the commons message id: an enum constant whose text lies in a bundle named after its class. */
public interface MessageId {
	String name();
}
