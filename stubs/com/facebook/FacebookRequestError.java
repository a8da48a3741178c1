package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookRequestError (see Request).
 */
public class FacebookRequestError {
	private int errorCode;
	private String errorType;
	private String errorMessage;

	FacebookRequestError(int errorCode, String errorType, String errorMessage) {
		this.errorCode = errorCode;
		this.errorType = errorType;
		this.errorMessage = errorMessage;
	}

	public String getErrorType() {
		return errorType;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * The stand-in's errors have no sub-code.
	 */
	public int getSubErrorCode() {
		return 0;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
