/*
 * Nothing leaves the process: the static feed stands in for the server.
 */
package com.facebook;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's Request (a social-network service no machine here reaches): a
 * POST to me/feed by a session granted publish_actions is kept in the local user's feed in
 * memory and answered without error; anything else is answered with an error.
 */
public class Request {
	static final List<Bundle> feed = new ArrayList<Bundle>();
	private Session session;
	private String graphPath;
	private Bundle parameters;
	private HttpMethod httpMethod;
	private Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	void run() {
		Response response;
		// A null method errs here, where the SDK uses GET.
		if (httpMethod != HttpMethod.POST || !"me/feed".equals(graphPath)) {
			response = new Response(new FacebookRequestError(100, "GraphMethodException", "Unsupported request: " + graphPath));
		} else if (!session.getPermissions().contains("publish_actions")) {
			response = new Response(new FacebookRequestError(200, "OAuthException", "publish_actions not granted"));
		} else {
			feed.add(parameters);
			response = new Response(null);
		}
		callback.onCompleted(response);
	}

	public interface Callback {
		void onCompleted(Response response);
	}
}
