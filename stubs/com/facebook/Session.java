package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

// TODO(issue 8)
public class Session {
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) { return null; }
	public static Session getActiveSession() { return null; }
	public boolean isOpened() { return false; }
	public List<String> getPermissions() { return new ArrayList<String>(); }
	public void requestNewPublishPermissions(NewPermissionsRequest request) { }
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { return false; }

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		public NewPermissionsRequest(Activity activity, List permissions) { }
	}
}
