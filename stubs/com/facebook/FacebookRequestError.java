package com.facebook;

public class FacebookRequestError {
	public String getErrorType() { return null; }
	public int getErrorCode() { return 0; }
	public int getSubErrorCode() { return 0; }
	public String getErrorMessage() { return null; }
}
