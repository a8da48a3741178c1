/*
 * ACRA is started in onCreate, which runs before any activity or service of the app, so it is set
 * up before any of them logs.
 */
package com.ixtebex.fcall;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * Sets ACRA up with no report sender, so that Logger.error can hand its errors to the reporter.
 */
@ReportsCrashes(formKey = "")
public class FutureCallApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ACRA.init(this);
	}
}
