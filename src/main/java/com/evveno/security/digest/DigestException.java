package com.evveno.security.digest;

/**
 * A digest that cannot be had or computed.
 */
public class DigestException extends Exception {

	public DigestException(String message) {
		super(message);
	}

	public DigestException(String message, Throwable cause) {
		super(message, cause);
	}
}
