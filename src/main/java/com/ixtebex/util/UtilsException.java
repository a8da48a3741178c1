package com.ixtebex.util;

/**
 * Thrown when a function failed or function input argument is invalid.
 */
public class UtilsException extends Exception {

	/**
	 * Constructs an UtilsException with no detail message.
	 */
	public UtilsException() {
		// No detail message, so getMessage() returns null.
		super();
	}

	/**
	 * Constructs an UtilsException with the specified detailed message.
	 * 
	 * @param message
	 *            the detailed message for the exception.
	 */
	public UtilsException(String message) {
		super(message);
	}
}
