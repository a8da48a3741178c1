package com.ixtebex.media;

/**
 * Both callbacks come from processBuffer, on the recorder's handler thread, once per buffer read.
 */
public interface RecorderListener {
	
	/**
	 * Fired each time the buffer is filled, with the recorded peak level.
	 * @param level peak level
	 */
	public abstract void onLevelChanged(int level);
	
	/**
	 * Fired each time a buffer is encoded and written to output.
	 * @param currentWrote bytes written so far
	 * @param elapsedTime elapsed recording time in milliseconds
	 */
	public abstract void onEncodedProgress(long currentWrote, int elapsedTime);
}
