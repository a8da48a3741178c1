/*
 * Receives the events from ActivityHelper: connect and disconnect, start and stop matched to its
 * started flag, and refresh requests.
 */
package com.ixtebex.helper;

import android.content.ComponentName;
import android.os.IBinder;

public interface ActivityHelperCallback {
	
	public void onConnected(ComponentName name, IBinder binder);
	public void onDisconnected(ComponentName name);
	public void onConnectedStart();
	public void onConnectedStop();
	public void onRefresh();
	
}
