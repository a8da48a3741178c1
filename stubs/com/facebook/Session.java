/*
 * Nothing shows UI: the session always opens, even when allowLoginUI is false and the SDK would
 * open none without a cached token, and permissions are granted with no dialog to refuse.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's Session (a sign-in service no machine here reaches): login
 * opens a session for a local user at once and a publish permission asked for is granted, each
 * told to the status callback. Nothing leaves the machine.
 */
public class Session {
	private static Session active;
	private StatusCallback callback;
	private SessionState state = SessionState.CREATED;
	private List<String> permissions = new ArrayList<String>();

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		active = new Session();
		active.callback = callback;
		active.change(SessionState.OPENED);
		return active;
	}

	public static Session getActiveSession() {
		return active;
	}

	public boolean isOpened() {
		return state != SessionState.CREATED;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		permissions.addAll(request.permissions);
		change(SessionState.OPENED_TOKEN_UPDATED);
	}

	/**
	 * Login and permissions are answered at once, with no screen whose result would come here.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void removeCallback(StatusCallback callback) {
		if (this.callback == callback) {
			this.callback = null;
		}
	}

	private void change(SessionState state) {
		this.state = state;
		if (callback != null) {
			callback.call(this, state, null);
		}
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		private List<String> permissions;

		public NewPermissionsRequest(Activity activity, List permissions) {
			this.permissions = permissions;
		}
	}
}
