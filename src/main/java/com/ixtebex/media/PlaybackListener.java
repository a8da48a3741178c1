/*
 * Playback start, progress ticks and stop, each with file id and position.
 */
package com.ixtebex.media;

public interface PlaybackListener {
	public void onPlaybackStart(long id, int currentPosition);
	public void onPlaybackProgress(long id, int currentPosition);
	public void onPlaybackStop(long id, int currentPosition);
}
