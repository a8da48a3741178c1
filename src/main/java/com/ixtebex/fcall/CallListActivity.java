package com.ixtebex.fcall;

import com.actionbarsherlock.app.SherlockFragmentActivity;

// TODO: written under its own issue
public class CallListActivity extends SherlockFragmentActivity {
	public com.ixtebex.media.AudioPlayer player;
	public com.ixtebex.fcall.model.FutureCallModel model;
	public android.os.Handler handler;
	public void addFragment(android.support.v4.app.Fragment f) { }
	public void removeFragment(android.support.v4.app.Fragment f) { }
}
