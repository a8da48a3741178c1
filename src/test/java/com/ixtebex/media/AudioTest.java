/*
 * Drives AudioRecorder and AudioPlayer against Robolectric's shadow recorder and media player. One
 * test feeds reads that always fail and expects the recorder to stop posting itself. The others
 * start playback through playing() and check release and a stale progress tick. The players list
 * collects each shadow player as it is created, so players.get(0) is the one the test's player
 * built.
 */
package com.ixtebex.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

	@Test
	public void recorderStopsReadingAfterReadError() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				// A negative count is an error result for AudioRecord reads; every read here
				// fails.
				return -3;
			}
		});
		Handler handler = new Handler(Looper.getMainLooper());
		AudioRecorder recorder = new AudioRecorder(handler);
		assertTrue(recorder.start(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, 250));
		// Runs one posted task; after the failed read, no further run of the recorder may remain
		// posted.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertFalse(handler.hasCallbacks(recorder));
	}

	List<ShadowMediaPlayer> players = new ArrayList<>();

	/** Plays a file on the player's thread until it has started. */
	AudioPlayer playing(PlaybackListener listener) throws Exception {
		File f = File.createTempFile("call", ".wav");
		f.deleteOnExit();
		// The shadow player needs media info to prepare a source; here every source counts as 5000
		// ms long.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		AudioPlayer player = new AudioPlayer();
		player.play(1, AudioManager.STREAM_MUSIC, f.getPath(), listener);
		// play() works on the player's own thread, so that looper is idled before the shadow's
		// state is read.
		shadowOf(player.thread.getLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		return player;
	}

	@Test
	public void playerReleasedWhilePlayingReleasesMediaPlayer() throws Exception {
		playing(new Listener()).release();
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}

	@Test
	public void progressTickAfterStopDoesNothing() throws Exception {
		Listener listener = new Listener();
		AudioPlayer player = playing(listener);
		// a tick that the player's thread took just before stop() ran on another thread
		player.stop();
		// Handled directly, as if already dequeued; the listener must see no progress, and no
		// further tick may be queued.
		player.handleMessage(Message.obtain(null, 1));
		assertEquals(List.of("start", "stop"), listener.got);
		assertFalse(player.handler.hasMessages(1));
	}

	static class Listener implements PlaybackListener {
		List<String> got = new ArrayList<>();
		public void onPlaybackStart(long id, int position) { got.add("start"); }
		public void onPlaybackProgress(long id, int position) { got.add("progress"); }
		public void onPlaybackStop(long id, int position) { got.add("stop"); }
	}
}
