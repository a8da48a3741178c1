/*
 * Carries only the error, not the SDK's returned graph data.
 */
package com.facebook;

/**
 * Stand-in for the Facebook SDK's Response (see Request).
 */
public class Response {
	private FacebookRequestError error;

	Response(FacebookRequestError error) {
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}
}
