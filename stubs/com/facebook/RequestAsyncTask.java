package com.facebook;

public class RequestAsyncTask {
	public RequestAsyncTask(Request... requests) { }
	public RequestAsyncTask execute() { return this; }
}
