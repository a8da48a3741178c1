/*
 * Drives the outgoing-call flow end to end under Robolectric. Host starts the service and its
 * engine, a tap on the dialing screen picks a day and time, and the recording screen it launches
 * shows the engine's states while a fake microphone feeds samples. Send then leaves one scheduled
 * row in the provider. Each test sets the storage, media and audio shadows before the service
 * starts. The shorter tests check that Call stays disabled without a working microphone or
 * writable storage.
 */
package com.ixtebex.fcall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.MonthDisplayHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixtebex.fcall.model.CallRecord;
import com.ixtebex.fcall.service.FutureCallEngineTest;
import com.ixtebex.fcall.service.FutureCallService;
import com.ixtebex.fcall.service.Host;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class CallOutTest {
	@Test
	public void dayAndTimeToScheduledRow() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Speech to text is switched off so that sending does not start recognition.
		CallHelper.getSettings(app).edit().clear().putBoolean("enableSpeechToText", false).commit();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every media player reports a 1000 ms duration with no preparation delay, so the dialing
		// tone ends after one second of device time.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] a, int off, int n, boolean blocking) {
				// Samples climb in steps of 200 from 0 to 9800 and repeat every 50, which gives
				// the level bar a known peak. The 20 ms sleep keeps each read from returning at
				// once.
				for (int i = 0; i < n; i++) a[off + i] = (short) (i % 50 * 200);
				try { Thread.sleep(20); } catch (InterruptedException e) { }
				return n;
			}
		});
		FutureCallService s = Host.service();
		// The service is started and idled before the activity is set up, with deliver and idle
		// after it; launch() keeps the same order.
		Host.idle(s);
		CallOutDialingActivity d = Robolectric.setupActivity(CallOutDialingActivity.class);
		Host.deliver(s);
		Host.idle(s);
		// a tap on row 2, column 3 of the day grid, then 21:45
		View cal = d.findViewById(R.id.ocdCalendar);
		int w = cal.getWidth(), h = cal.getHeight(), top = h / 38 * 8;
		cal.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w / 2, top + (h - top) * 5 / 12, 0));
		Calendar t = Calendar.getInstance();
		// The expected day comes from MonthDisplayHelper for the current month, and a cell outside
		// the month can name a day of the month before or after. Seconds and milliseconds are
		// zeroed so that the time equals the stored schedule time exactly.
		t.set(Calendar.DAY_OF_MONTH, new MonthDisplayHelper(t.get(Calendar.YEAR), t.get(Calendar.MONTH)).getDayAt(2, 3));
		t.set(Calendar.HOUR_OF_DAY, 21);
		t.set(Calendar.MINUTE, 45);
		t.set(Calendar.SECOND, 0);
		t.set(Calendar.MILLISECOND, 0);
		assertEquals(AppConstants.dateFormat.format(t.getTime()), text(d, R.id.ocdDate));
		TimePicker tp = (TimePicker) d.findViewById(R.id.ocdTime);
		tp.setCurrentHour(21);
		tp.setCurrentMinute(45);
		d.findViewById(R.id.ocdCall).performClick();
		// Robolectric records started activities without launching them, so the recording screen
		// is built from the intent that Call produced.
		CallOutRecordingActivity r = Robolectric.buildActivity(CallOutRecordingActivity.class,
				shadowOf(d).getNextStartedActivity()).setup().get();
		Host.idle(s);
		// After the call is placed the day grid is hidden, and a later tap on the date shows it
		// again.
		assertEquals(View.GONE, cal.getVisibility());
		assertEquals("Dialing…", text(r, R.id.ocrState));
		assertEquals("Call for " + AppConstants.dateTimeFormat.format(t.getTime()), text(r, R.id.ocrTime));
		// the dialing tone ends, then the recorder runs on the engine's thread
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		CallRecord rec = Host.engine(s).getModel().outgoingRecord;
		// Waits until the engine's thread has recorded at least a second of audio, so the screen
		// has a level and an elapsed time to show.
		Host.until(() -> rec.callDuration >= 1000, 10);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Recording", text(r, R.id.ocrState));
		// 9800 is the largest sample the source writes, 49 * 200.
		assertEquals(9800, ((ProgressBar) r.findViewById(R.id.ocrLevel)).getProgress());
		assertNotEquals("00:00", text(r, R.id.ocrElapsed));
		// While recording, Send is disabled and Call on the dialing screen is disabled as well.
		assertFalse(r.findViewById(R.id.ocrSend).isEnabled());
		assertFalse(d.findViewById(R.id.ocdCall).isEnabled());
		// the recording notification opens the same screen
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		// The notification's content intent is replayed as a second recording screen, which must
		// show the same state as the first.
		CallOutRecordingActivity r2 = Robolectric.buildActivity(CallOutRecordingActivity.class,
				shadowOf(n.contentIntent).getSavedIntent()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Recording", text(r2, R.id.ocrState));
		r.findViewById(R.id.ocrStop).performClick();
		// Stop completes on the engine's thread, so the test waits for State_RecordingFinish
		// before reading the results.
		Host.until(() -> rec.callState == CallRecord.State_RecordingFinish, 10);
		Host.idle(s);
		assertEquals("Recorded", text(r, R.id.ocrState));
		assertTrue(rec.callDuration >= 1000);
		assertEquals(CallHelper.formatDuration(rec.callDuration), text(r, R.id.ocrElapsed));
		r.findViewById(R.id.ocrSend).performClick();
		Host.idle(s);
		// Send finishes both recording screens, including the one opened from the notification,
		// and enables Call again.
		assertTrue(r.isFinishing() && r2.isFinishing());
		assertTrue(d.findViewById(R.id.ocdCall).isEnabled());
		d.findViewById(R.id.ocdDate).performClick();
		assertEquals(View.VISIBLE, cal.getVisibility());
		Cursor c = app.getContentResolver().query(CallRecord.CONTENT_URI, null, null, null, null);
		assertTrue(c.moveToFirst());
		// Exactly one row exists, so recording and sending updated the same record instead of
		// adding rows.
		assertEquals(1, c.getCount());
		assertEquals(CallRecord.State_Schedule, c.getInt(c.getColumnIndex("call_state")));
		assertEquals(t.getTimeInMillis(), c.getLong(c.getColumnIndex("call_sch_init_time")));
		c.close();
		// Clears the settings again so the speech flag set here does not carry into later tests.
		CallHelper.getSettings(app).edit().clear().commit();
	}

	@Test
	@Config(shadows = FutureCallEngineTest.NoMicrophone.class)
	public void noMicrophoneLeavesCallDisabled() {
		// The NoMicrophone shadow makes AudioRecord setup fail, so Call is never enabled.
		assertFalse(launch().findViewById(R.id.ocdCall).isEnabled());
	}

	@Test
	public void callDisabledUntilStorageIsWritable() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		View call = launch().findViewById(R.id.ocdCall);
		assertFalse(call.isEnabled());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// This broadcast, run when the main looper is idled, is what makes the screen check
		// storage again and enable Call.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(call.isEnabled());
	}

	/**
	 * Clears the settings, then starts the service and opens the dialing screen in the same order
	 * as the main test.
	 */
	private static CallOutDialingActivity launch() {
		CallHelper.getSettings(RuntimeEnvironment.getApplication()).edit().clear().commit();
		FutureCallService s = Host.service();
		Host.idle(s);
		CallOutDialingActivity d = Robolectric.setupActivity(CallOutDialingActivity.class);
		Host.deliver(s);
		Host.idle(s);
		return d;
	}

	/**
	 * The view must be a TextView; any other view type fails with a ClassCastException.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
