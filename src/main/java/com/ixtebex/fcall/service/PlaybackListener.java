/*
 * Callback from SoundPlayer when a sound ends, given the state it had before being reset.
 */
package com.ixtebex.fcall.service;

public interface PlaybackListener {
	public abstract void onPlaybackComplete(int oldState);
}
