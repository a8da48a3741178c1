package com.ixtebex.fcall;

import android.content.Intent;
import android.os.Environment;

import java.text.DateFormat;

/**
 * Fields of an interface are static and final, but the Intent, array and DateFormat objects
 * themselves stay mutable and are shared by every user.
 */
public interface AppConstants {
	
    /**
     * Each DateFormat below is a java.text.DateFormat, which is not synchronized, so a shared
     * instance should be used from one thread at a time.
     */
    static Intent startServiceIntent = new Intent("com.ixtebex.fcall.service.start");
    static Intent bindServiceIntent = new Intent("com.ixtebex.fcall.service.bind");
    
    /**
     * Vibration pattern in milliseconds: even indexes are pauses, odd indexes are vibrations.
     */
    static long[] pattern = {
            0, // start immediately
            100, 200, // vibrate/pause sequence
            100, 100,
            100, 100,
            100, 200,
            100, 500,
            100, 225,
            100, 1500};
    
	/**
	 * Shared date format.
	 */
	static DateFormat dateFormat = DateFormat.getDateInstance(
			DateFormat.MEDIUM);

	/**
	 * Shared date and time format.
	 */
	static DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(
			DateFormat.MEDIUM, DateFormat.MEDIUM);

    /**
     * Computed once when the interface initializes. It is the default outputPath and the base of
     * CallHelper.buildRecordingPath.
     */
    String recordingDir = Environment.getExternalStorageDirectory().getPath()
            + "/FutureCall";
    
}
