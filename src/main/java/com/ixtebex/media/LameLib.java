/*
 * Declares the native MP3 encoding calls of the mp3lame library, which the static block loads when
 * the class is first initialized.
 */
package com.ixtebex.media;

public class LameLib {
	static {
		System.loadLibrary("mp3lame");
	}
	
	public static native int initializeEncoder(int sampleRate, int channels);
	public native static void setEncoderPreset(int preset);
	public native static int encode(short[] left, short[] right, int samples, byte[] mp3buffer, int mp3BufferSize);
	public native static int flushEncoder(byte[] mp3buffer, int mp3BufferSize);
	public static native int closeEncoder();
}
