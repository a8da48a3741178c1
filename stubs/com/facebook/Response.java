package com.facebook;

public class Response {
	public FacebookRequestError getError() { return null; }
}
