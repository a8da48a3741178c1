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
 * 单一音频文件播放器。同一时间内只能播放一个音频文件。要终止一个播放，调用play()另一个文件，或stop()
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
	
	protected HandlerThread thread; //线程：用于播放，避免在UI线程中操作
	protected Handler handler; //线程的心跳：用于发送播放消息
	protected MediaPlayer mediaPlayer;
	protected int progressIntervalMs = 600; //播放进度更新的间隔毫秒数

	public AudioPlayer() {
		this(null);
	}
	
	public AudioPlayer(Handler mainThreadHandler) {
		thread = new HandlerThread("com.ixtebex.audio.player", Process.THREAD_PRIORITY_AUDIO);
		thread.start();
		handler = new Handler(thread.getLooper(), this);
	}
	
	/**
	 * 释放线程资源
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
	 * 播放一个文件。如果当前有播放正在进行中，则停止它。
	 * @param id 文件ID，播放状态发生时回调的参数
	 * @param streamType 播放类型。参阅：AudioManager.STREAM_XXXX
	 * @param filePath 文件全路径
	 * @param listener 播放回调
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
	 * 如果当前正在播放指定的文件，则停止之。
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
				synchronized (this) { //start new playback
					this.currentId = pendingId;
					this.streamType = pendingStreamType;
					this.currentPath = this.pendingPath;
					this.listener = this.pendingListener;
					this.pendingId = -1;
					this.pendingListener = null;
					this.pendingStreamType = -1;
					this.pendingPath = null;
				}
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
