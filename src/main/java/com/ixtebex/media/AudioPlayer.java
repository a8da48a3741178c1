package com.ixtebex.media;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import com.ixtebex.util.Logger;

import java.io.File;
import java.io.FileInputStream;

/**
 * Plays one audio file at a time. To end a playback, play() another file, or stop()
 */
public class AudioPlayer implements MediaPlayer.OnCompletionListener, Handler.Callback {
	
	/**
	 * play() fills the pending fields under the lock, and the player thread moves them into the
	 * current fields, so play() returns at once.
	 */
	protected long pendingId;
	protected long currentId;
	protected String pendingPath;
	protected String currentPath;
	protected PlaybackListener pendingListener;
	protected PlaybackListener listener;
	protected int pendingStreamType;
	protected int streamType;
	
	protected HandlerThread thread; //thread that plays, so that nothing plays on the UI thread
	protected Handler handler; //the thread's handler: takes the play and progress messages
	protected MediaPlayer mediaPlayer;
	protected int progressIntervalMs = 600; //milliseconds between progress updates

	public AudioPlayer() {
		this(null);
	}
	
	public AudioPlayer(Handler mainThreadHandler) {
		thread = new HandlerThread("com.ixtebex.audio.player", Process.THREAD_PRIORITY_AUDIO);
		thread.start();
		handler = new Handler(thread.getLooper(), this);
	}
	
	/**
	 * Releases the thread.
	 */
	public void release() {
		// Once this runs, handler is null and play() can no longer be called. A file still playing
		// is stopped first.
		finishPlayback(false);
		if (thread != null) {
			thread.quit();
			thread = null;
		}
		handler = null;
	}
	
	/**
	 * Plays a file. A playback in progress is stopped first.
	 * @param id id of the file, passed to the playback callbacks
	 * @param streamType stream to play on, see AudioManager.STREAM_XXXX
	 * @param filePath full path of the file
	 * @param listener playback callbacks
	 */
	public synchronized void play(long id, int streamType, String filePath, PlaybackListener listener) {
		// Only the last request made before the thread handles message 0 gets played; earlier
		// pending ones are overwritten.
		this.pendingId = id;
		this.pendingStreamType = streamType;
		this.pendingPath = filePath;
		this.pendingListener = listener;
		handler.sendEmptyMessage(0);
	}

	public void stop() {
		finishPlayback(false);
	}
	
	/**
	 * Stops the playback if it is of the given file.
	 */
	public synchronized void stopIfCurrent(long id) {
		// An id that no longer matches cannot stop a newer file.
		if (this.currentId == id) {
			finishPlayback(false);
		}
	}
	
	public void onCompletion(MediaPlayer mp) {
		finishPlayback(true);
	}

	/**
	 * Runs on the player thread. Message 0 starts the pending file; message 1 reports progress
	 * every progressIntervalMs.
	 */
	public synchronized boolean handleMessage(Message msg) {
		boolean processed = true;
		switch (msg.what) {
			case 0: { //play
				// The old file's onPlaybackStop fires before the new file's start.
				finishPlayback(false); //stop current play
				//start new playback; the method already holds the lock that play() takes
				this.currentId = pendingId;
				this.streamType = pendingStreamType;
				this.currentPath = this.pendingPath;
				this.listener = this.pendingListener;
				this.pendingId = -1;
				this.pendingListener = null;
				this.pendingStreamType = -1;
				this.pendingPath = null;
				try {
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setAudioStreamType(streamType);
					File file = new File(currentPath);
					// A missing file is only logged: there is no start callback and no progress
					// ticks.
					if (!file.exists()) {
						Logger.error("AudioPlayer.play() error: file[" + currentPath + "] not exists");
						break;
					}
					FileInputStream fis = new FileInputStream(file);
					try {
						mediaPlayer.setDataSource(fis.getFD());
					} finally {
						// The descriptor may be closed as soon as setDataSource returns or throws.
						fis.close();
					}
					mediaPlayer.setOnCompletionListener(this);
					mediaPlayer.prepare();
					mediaPlayer.start();
					listener.onPlaybackStart(currentId, mediaPlayer.getCurrentPosition());
					// Each tick schedules the next one until finishPlayback removes pending ticks.
					handler.sendEmptyMessageDelayed(1, progressIntervalMs);
				} catch (Exception ex) {
					StringBuilder sb = new StringBuilder();
					sb.append("file[").append(currentPath).append("]");
					try {
						File file = new File(currentPath);
						sb.append("exist[").append(file.exists()).append("]");
						sb.append("rw[").append(file.canRead()).append(file.canWrite()).append("]");
						sb.append("len[").append(file.length()).append("]");
					} catch (Exception ex2) {
						//ignore
					}
					Logger.errorWithException("AudioPlayer.play() error: " + sb.toString(), ex);
				}
				break;
			}
			case 1: { //progress message
				// A tick taken just before a stop on another thread finds the playback ended.
				if (listener != null) {
					listener.onPlaybackProgress(currentId, mediaPlayer.getCurrentPosition());
					handler.sendEmptyMessageDelayed(1, progressIntervalMs);
				}
				break;
			}
			default:
				processed = false;
				break;
		}
		return processed;
	}
	
	private synchronized void finishPlayback(boolean isComplete) {
		// A non-null listener marks a playback in progress; otherwise this does nothing, so
		// repeated stops are harmless.
		if (listener != null) { //clean previous states
			// Drops queued ticks before the MediaPlayer is released.
			handler.removeMessages(1); //remove all progress messages
			int currentPosition = 0;
			if (mediaPlayer != null) {
				currentPosition = mediaPlayer.getCurrentPosition();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			// Completion and an explicit stop are reported the same way.
			if (isComplete) {
				listener.onPlaybackStop(this.currentId, currentPosition);
			} else {
				listener.onPlaybackStop(this.currentId, currentPosition);
			}
			this.listener = null;
			this.streamType = -1;
			this.currentPath = null;
			this.currentId = -1;
		}
	}
}
