/*
 * Drives the engine behind the service through whole call lifecycles, using Robolectric shadows
 * for media players, the microphone, alarms, notifications, vibration and storage. Setup records
 * every media player as it is created and feeds a fixed tone as microphone input. start() then
 * gets the engine and its model, which the tests read while the engine's own thread records and
 * plays. Rows are checked in the provider, alarms in the shadow alarm manager, and screens through
 * the intents the application starts.
 */
package com.ixtebex.fcall.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioRecord;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.Vibrator;

import com.ixtebex.fcall.AppConstants;
import com.ixtebex.fcall.CallHelper;
import com.ixtebex.fcall.CallInActivity;
import com.ixtebex.fcall.FutureCallReceiver;
import com.ixtebex.fcall.R;
import com.ixtebex.fcall.model.CallRecord;
import com.ixtebex.fcall.model.FutureCallModel;
import com.ixtebex.widget.MessageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FutureCallEngineTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Holds every player the app creates, in order, so the last entry is the most recent one.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	private static final ShadowMediaPlayer.State PLAYING = ShadowMediaPlayer.State.STARTED;
	/**
	 * The most recently created player itself, used to ask whether it loops.
	 */
	private android.media.MediaPlayer looping;
	private FutureCallService service;
	private FutureCallModel model;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			players.add(shadow);
			looping = player;
		});
		// a microphone: a 16-bit tone, each read taking a few milliseconds as the device's does
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				// Samples alternate between 1200 and -1200, and each read sleeps 5 ms, so the
				// recording thread advances at a pace the tests can wait for.
				for (int i = 0; i < size; i++) data[offset + i] = (short) (i % 2 == 0 ? 1200 : -1200);
				sleep(5);
				return size;
			}
		});
		// Recognition is switched off so that sending never contacts a speech server.
		prefs().edit().putBoolean("enableSpeechToText", false).commit();
	}

	private android.content.SharedPreferences prefs() {
		return app.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	private FutureCallEngine start() {
		service = Host.service();
		Host.idle(service);
		model = Host.engine(service).getModel();
		return Host.engine(service);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// An interrupt becomes an unchecked exception, so callers such as the microphone
			// source need no try block.
			throw new RuntimeException(e);
		}
	}

	/** Advances the device's clock; the engine's thread runs what comes due by itself. */
	private void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Returns the row's state and miss count, in that order; the row must exist, because the
	 * result of moveToFirst is not checked.
	 */
	private int[] row(long id) {
		try (Cursor c = app.getContentResolver().query(CallRecord.CONTENT_URI, null, "_id=?",
				new String[] {Long.toString(id)}, null)) {
			c.moveToFirst();
			return new int[] {c.getInt(c.getColumnIndex("call_state")), c.getInt(c.getColumnIndex("miss_count"))};
		}
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Records a call through the engine as the screens drive it; returns its row id. */
	private long record(FutureCallEngine engine, long time) {
		// Starting a call plays the dialing tone. Advancing 1100 ms passes its 1000 ms length so
		// recording begins, and the wait then asks for more than 200 ms of recorded audio before
		// stopping.
		engine.startCall(time);
		Host.idle(service);
		assertTrue(players.get(players.size() - 1).getState() == PLAYING);
		advance(1100);
		Host.until(() -> model.outgoingRecord.callState == CallRecord.State_Recording && model.outgoingRecord.callDuration > 200, 5);
		assertNotNull(shadowOf(notifications()).getNotification(0));
		engine.stopRecording();
		Host.until(() -> model.outgoingRecord.callState == CallRecord.State_RecordingFinish, 5);
		Host.idle(service);
		return model.outgoingRecord.recordId;
	}

	@Test
	public void placesCallThenDropsSendPastTheCredits() throws Exception {
		prefs().edit().putInt("availableCredits", 1).commit();
		FutureCallEngine engine = start();
		long time = System.currentTimeMillis() + 86400000L;
		long id = record(engine, time);
		// The recording notification, id 0, is removed once recording has finished.
		assertNull(shadowOf(notifications()).getNotification(0));
		String path = model.outgoingRecord.callAudio;
		assertTrue(path.startsWith(AppConstants.recordingDir + "/") && path.endsWith(".wav"));
		// The 44-byte WAV header is read little-endian: offset 4 holds the file length minus 8,
		// offset 22 the channel count, offset 24 the sampling rate and offset 40 the data length.
		RandomAccessFile wav = new RandomAccessFile(path, "r");
		int rate = model.settings.audioConfig.samplingRate;
		byte[] head = new byte[44];
		wav.readFully(head);
		java.nio.ByteBuffer h = java.nio.ByteBuffer.wrap(head).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		assertEquals(wav.length() - 8, h.getInt(4));
		assertEquals(1, h.getShort(22));
		assertEquals(rate, h.getInt(24));
		assertEquals(wav.length() - 44, h.getInt(40));
		// RandomAccessFile reads big-endian, so the bytes are reversed. The product is 1200
		// whichever sign comes first: 1200 then -1200 multiplies by 1, and -1200 then 1200
		// multiplies by -1.
		assertEquals(1200, Short.reverseBytes(wav.readShort()) * (Short.reverseBytes(wav.readShort()) < 0 ? 1 : -1));
		// The duration is derived from the data: at 8000 Hz, 16000 data bytes are 8000 samples,
		// which is 1000 ms.
		assertEquals(model.outgoingRecord.callDuration, (wav.length() - 44) / 2 * 1000 / rate);
		assertEquals(wav.length(), model.outgoingRecord.fileSize);
		wav.close();

		// Sending sets an alarm at the call time whose intent carries the row's URI. It also marks
		// the row Schedule, uses one credit and resets the outgoing record for the next call.
		engine.sendCall(time);
		Host.idle(service);
		// getNextScheduledAlarm removes the alarm it returns, which is why the later check finds
		// none after the dropped send.
		ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(time, alarm.triggerAtTime);
		assertEquals(CallRecord.CONTENT_URI + "/" + id, shadowOf(alarm.operation).getSavedIntent().getData().toString());
		assertEquals(CallRecord.State_Schedule, row(id)[0]);
		assertEquals(app.getString(R.string.toast_call_sent), ShadowToast.getTextOfLatestToast());
		assertEquals(1, prefs().getInt("usedCredits", 0));
		assertEquals(CallRecord.State_Init, model.outgoingRecord.callState);

		// the second send finds the credits used up and is dropped
		long second = record(engine, time);
		engine.sendCall(time);
		Host.idle(service);
		assertEquals(CallRecord.State_RecordingFinish, row(second)[0]);
		assertNull(alarms().getNextScheduledAlarm());
		assertEquals(1, prefs().getInt("usedCredits", 0));
	}

	/** A scheduled row with a recording, as a send leaves it. */
	private long scheduled() {
		// Builds the row in memory, saves it and sets its alarm directly, so no recording is made;
		// the ring test creates the empty call.wav the row points to.
		CallRecord r = new CallRecord();
		r.callAudio = new File(app.getFilesDir(), "call.wav").getPath();
		r.callDuration = 1000;
		r.scheduleIncoming(System.currentTimeMillis());
		r.save(app.getContentResolver());
		CallHelper.scheduleCallIn(app, r.getUri(), r.callSchNextTime);
		return r.recordId;
	}

	/** The next alarm fires as Android fires it. */
	private void fire() {
		// The alarm is taken off the list and its saved intent is passed straight to the receiver,
		// so the device clock never has to reach the trigger time.
		ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		new FutureCallReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
		Host.deliver(service);
		Host.idle(service);
	}

	@Test
	public void ringsThenAnswerPlayFinishAndMiss() throws Exception {
		new RandomAccessFile(new File(app.getFilesDir(), "call.wav"), "rw").close();
		// "3" rings with both sound and vibration. Later parts switch to "1", which plays without
		// vibrating, and to "2", which vibrates without creating a player.
		prefs().edit().putString("incomingCallNotification", "3").commit();
		start();
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		long id = scheduled();
		fire();
		// Firing marks the row Pending, shows notification 1, starts a looping ring with the app's
		// vibration pattern and opens CallInActivity.
		assertEquals(CallRecord.State_Pending, row(id)[0]);
		assertEquals(id, model.incomingRecord.recordId);
		assertNotNull(shadowOf(notifications()).getNotification(1));
		ShadowMediaPlayer ring = players.get(players.size() - 1);
		assertTrue(ring.getState() == PLAYING && looping.isLooping());
		assertTrue(shadowOf(vibrator).isVibrating());
		assertArrayEquals(AppConstants.pattern, shadowOf(vibrator).getPattern());
		Intent ui = shadowOf(app).getNextStartedActivity();
		assertEquals(CallInActivity.class.getName(), ui.getComponent().getClassName());

		// answer pushes the call back by callDelayMinute
		Host.engine(service).answerCall();
		Host.idle(service);
		assertEquals(CallRecord.State_Reschedule, row(id)[0]);
		// The reschedule is checked against five minutes from now with 2 s of tolerance. peek
		// leaves that alarm in place for the next fire().
		assertEquals(System.currentTimeMillis() + 5 * 60000, alarms().peekNextScheduledAlarm().triggerAtTime, 2000);
		assertNull(shadowOf(notifications()).getNotification(1));
		assertNotEquals(PLAYING, ring.getState());
		assertFalse(shadowOf(vibrator).isVibrating());
		assertEquals(CallRecord.State_Init, model.incomingRecord.callState);

		// play the message, its position moves, then finish ends it
		prefs().edit().putString("incomingCallNotification", "1").commit();
		fire();
		assertEquals(id, model.incomingRecord.recordId);
		assertEquals(PLAYING, players.get(players.size() - 1).getState());
		assertFalse(shadowOf(vibrator).isVibrating());
		// Playing marks the row Finished and shows notification 2; after 650 ms of device time the
		// play position moves.
		Host.engine(service).playCall();
		Host.idle(service);
		assertEquals(CallRecord.State_Finished, row(id)[0]);
		ShadowMediaPlayer play = players.get(players.size() - 1);
		assertTrue(play.getState() == PLAYING);
		assertNotNull(shadowOf(notifications()).getNotification(2));
		advance(650);
		Host.until(() -> model.incomingRecord.playPosition > 0, 5);
		Host.engine(service).finishCall();
		Host.idle(service);
		assertEquals(CallRecord.State_Failed, row(id)[0]);
		assertNull(shadowOf(notifications()).getNotification(2));
		assertNotEquals(PLAYING, play.getState());

		// no answer within callInRingMs: missed, and the alarm set again 10 minutes on
		prefs().edit().putString("incomingCallNotification", "2").commit();
		// The player count is saved so the test can show that a vibrate-only ring creates no new
		// player.
		int made = players.size();
		long missed = scheduled();
		fire();
		assertEquals(made, players.size());
		assertTrue(shadowOf(vibrator).isVibrating());
		// Twenty seconds of device time lets the ring run out. The row changes on the engine's
		// thread, so the test waits for it.
		advance(20000);
		Host.until(() -> row(missed)[0] == CallRecord.State_Missed, 5);
		Host.idle(service);
		assertEquals(1, row(missed)[1]);
		assertNotNull(shadowOf(notifications()).getNotification(3));
		assertEquals(System.currentTimeMillis() + 10 * 60000, alarms().getNextScheduledAlarm().triggerAtTime, 2000);
	}

	@Test
	public void bootSchedulesEveryWaitingCall() {
		start();
		ContentResolver cr = app.getContentResolver();
		// The rows get trigger times of 1000, 2000, 3000 and 4000 ms in this order. After boot
		// only three alarms exist, all at or before 3000, so the Failed row at 4000 gets no alarm.
		int[] states = {CallRecord.State_Schedule, CallRecord.State_Missed, CallRecord.State_Reschedule, CallRecord.State_Failed};
		for (int i = 0; i < states.length; i++) {
			CallRecord r = new CallRecord();
			r.callState = states[i];
			r.callSchNextTime = 1000L * (i + 1);
			r.save(cr);
		}
		new FutureCallReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.deliver(service);
		Host.idle(service);
		List<ScheduledAlarm> set = alarms().getScheduledAlarms();
		assertEquals(3, set.size());
		for (ScheduledAlarm a : set) assertTrue(a.triggerAtTime <= 3000);
	}

	/**
	 * Error messages open MessageActivity with the text in its "Message" extra; this takes the
	 * next started activity and checks that it is one.
	 */
	private String shownError() {
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), i.getComponent().getClassName());
		return i.getCharSequenceExtra("Message").toString();
	}

	@Test
	public void storageNotMountedShowsError() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		start();
		assertEquals(app.getString(R.string.err_msg_storage_unavailable, AppConstants.recordingDir), shownError());
		// The model's mode stays -1 after a start that found the storage unmounted.
		assertEquals(-1, model.settings.mode);
	}

	/** A device whose microphone never initialises. */
	@Implements(AudioRecord.class)
	public static class NoMicrophone {
		/**
		 * Returning -1 from AudioRecord's native setup makes every recorder fail to initialise.
		 * The parameter list has to match the method Robolectric shadows for this override to
		 * apply.
		 */
		@Implementation
		protected int native_setup(Object a, Object b, int[] c, int d, int e, int f, int g, int[] h, Parcel i, long j, int k, int l) {
			return -1;
		}
	}

	@Test
	@Config(shadows = NoMicrophone.class)
	public void noWorkingAudioConfigShowsError() {
		start();
		assertEquals(app.getString(R.string.err_msg_audio_config_not_found), shownError());
		assertEquals(-1, model.settings.mode);
		// No input source is stored when every configuration fails, so the preference reads the
		// same -1 that the default gives.
		assertEquals(-1, prefs().getInt("audioInSource", -1));
	}
}
