package com.ixtebex.fcall;

import com.actionbarsherlock.app.SherlockFragmentActivity;

// TODO: written under its own issue
public class CallOutRecordingActivity extends SherlockFragmentActivity {
}
