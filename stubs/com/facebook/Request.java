package com.facebook;

import android.os.Bundle;

public class Request {
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) { }

	public interface Callback {
		void onCompleted(Response response);
	}
}
