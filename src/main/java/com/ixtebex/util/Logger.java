/*
 * Wraps android.util.Log under one tag. Error-level calls also send the message to ACRA as a
 * silent report before logging it.
 */
package com.ixtebex.util;

import android.util.Log;

import org.acra.ACRA;

/**
 * A simple logger with specified message format.
 */
public class Logger {
	public static int level;
	public static Object[] params;
	private static final String TAG = "jRay";

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void warn(String msg) {
		Log.w(TAG, msg);
	}

	public static void error(String msg) {
		// Wrapping the message in an UnknownError gives ACRA a throwable to report.
		UnknownError error = new UnknownError(msg);
		ACRA.getErrorReporter().handleSilentException(error);
		Log.e(TAG, msg);
	}

	public static void warnWithException(String msg, Throwable tr) {
		Log.w(TAG, msg + tr.getMessage());
	}

	public static void errorWithException(String msg, Throwable tr) {
		
		// Only the throwable's message is kept, not its type or stack trace.
		UnknownError error = new UnknownError(msg + tr.getMessage());
		ACRA.getErrorReporter().handleSilentException(error);
		Log.e(TAG, msg + tr.getMessage());
	}

	public static void setParams(int level, Object... params) {
		Logger.level = level;
		Logger.params = params;
	}
}
