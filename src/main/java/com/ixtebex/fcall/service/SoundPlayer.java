/*
 * Wraps one MediaPlayer at a time for the dialing tone, the ringtone and recorded-call playback,
 * and tracks which one is active in state. Each play method does nothing unless state is
 * STATE_NONE, so a new sound starts only after stop() has released the previous one. The dialing
 * tone plays once and reports its completion to the listener; ringing and playback loop until
 * stop().
 */
package com.ixtebex.fcall.service;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

import com.ixtebex.util.Logger;
import com.ixtebex.fcall.R;

import java.io.File;
import java.io.FileInputStream;

public class SoundPlayer implements MediaPlayer.OnCompletionListener {
	
	/**
	 * STATE_NONE means no player exists. Each other value names the sound the current player was
	 * started for.
	 */
	public static final int STATE_NONE = -1;
	public static final int STATE_DIALING = 0;
	public static final int STATE_RINGING = 1;
	public static final int STATE_PLAYING = 2;

	private MediaPlayer player;
	private int state = STATE_NONE;
	private PlaybackListener listener;

	public SoundPlayer(PlaybackListener listener){
		this.listener = listener;
	}
	
	public void playCallingOut(Context context,int audioStream) {
		// The state is set before setup and kept even if setup throws, so later play calls are
		// ignored until stop().
		if (state != STATE_NONE) {
			return;
		}
		try{
			state = STATE_DIALING;
			player = new MediaPlayer();
			player.setAudioStreamType(audioStream);
			AssetFileDescriptor afd = context.getResources().openRawResourceFd(
					R.raw.tone_dialing);
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
			afd.close();
			// Only the dialing player gets a completion listener, which is what leads to
			// onPlaybackComplete.
			player.setOnCompletionListener(this);
			player.prepare();
			player.start();
		}catch(Exception e){
			Logger.errorWithException("playCallingOut() error: ",e);
		}
	}

	public void playCallingIn(Context context,int audioStream) {
		if (state != STATE_NONE) {
			return;
		}
		try {
			state = STATE_RINGING;
			player = new MediaPlayer();
			player.setAudioStreamType(audioStream);
			try {
				// Tries the device's default ringtone first. If setting it as the source throws,
				// the bundled ringing tone is used instead.
				player.setDataSource(context,RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
			} catch (Exception ex) {
				Logger.warnWithException("Fail to play default ringtone["
								+ RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE) + "]: ", ex);
				AssetFileDescriptor afd = context.getResources().openRawResourceFd(
						R.raw.tone_ringing);
				player.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(), afd.getLength());
				afd.close();
			}
			player.setLooping(true);
			player.prepare();
			player.start();
		} catch (Exception e) {
			Logger.errorWithException("playCallingIn() error: ", e);
		}
	}

	public void playRecording(Context context, String filePath, int audioStream) {
		if (state != STATE_NONE) {
			return;
		}
		try {
			state = STATE_PLAYING;
			player = new MediaPlayer();
			player.setAudioStreamType(audioStream);
			// The stream is closed as soon as setDataSource returns, which MediaPlayer allows
			// because it keeps its own reference to the descriptor.
			FileInputStream fis = new FileInputStream(filePath);
			try {
				player.setDataSource(fis.getFD());
			} finally {
				fis.close();
			}
			player.setLooping(true);
			player.prepare();
			player.start();
		} catch (Exception e) {
			// Adds the path, whether the file exists, its read and write flags and its length to
			// the error log.
			StringBuilder desc = new StringBuilder();
			try{
				desc.append("file[").append(filePath).append("]");
				File file = new File(filePath);
				desc.append("exist[").append(file.exists()).append("]")
				.append("rw[").append(file.canRead()).append(file.canWrite()).append("]")
				.append("len[").append(file.length()).append("]");
			}catch(Exception ex){}
			Logger.errorWithException("playRecording() error: " + desc.toString(), e);
		}
	}

	/**
	 * Synchronized because it is called from both endCallUi and onCompletion. It releases the
	 * player and resets state, and does nothing if no sound is active.
	 */
	public synchronized void stop() {
		if (state != STATE_NONE) {
			player.release();
			player = null;
			state = STATE_NONE;
		}
	}
	
	public int getPosition(){
		// Returns 0 when no player exists, so position polling after stop reports 0.
		return player != null ? player.getCurrentPosition() : 0;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		// Captured before stop() resets the state to STATE_NONE, so the listener can tell which
		// sound finished.
		int oldState = state;
		stop();
		listener.onPlaybackComplete(oldState);
	}

}
