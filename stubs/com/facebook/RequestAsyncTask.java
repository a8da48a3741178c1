/*
 * Callbacks run before execute returns, on the caller's thread, not after it as in the SDK.
 */
package com.facebook;

/**
 * Stand-in for the Facebook SDK's RequestAsyncTask (see Request): runs the requests at once.
 */
public class RequestAsyncTask {
	private Request[] requests;

	public RequestAsyncTask(Request... requests) {
		this.requests = requests;
	}

	public RequestAsyncTask execute() {
		for (Request request : requests) {
			request.run();
		}
		return this;
	}
}
