/*
 * Robolectric tests of the incoming call screen. Setup writes a five-second silent WAV file of
 * 40000 samples at 8 kHz, saves a record with the matching 5000 ms duration scheduled a minute
 * ahead, and passes the alarm's saved intent to FutureCallReceiver, so the service takes the call
 * and starts CallInActivity. open builds that started activity, and row reads the stored state and
 * next time back through the content resolver.
 */
package com.ixtebex.fcall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.ixtebex.fcall.model.CallRecord;
import com.ixtebex.fcall.service.FutureCallService;
import com.ixtebex.fcall.service.Host;
import com.ixtebex.media.WavEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CallInTest {
	Application app = RuntimeEnvironment.getApplication();
	FutureCallService service;
	CallRecord call = new CallRecord();
	/**
	 * A minute ahead, so the call is still in the future when it is scheduled.
	 */
	long time = System.currentTimeMillis() + 60000;

	@Before
	public void arrive() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every data source reports 5000 ms, matching callDuration.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		service = Host.service();
		Host.idle(service);
		File wav = new File(app.getFilesDir(), "call.wav");
		RandomAccessFile out = new RandomAccessFile(wav, "rw");
		WavEncoder enc = new WavEncoder();
		// 8000 Hz, one channel, 16 bits; 40000 zero samples make 5 s of silence.
		enc.open(8000, 1, 16, 0, out);
		enc.encode(new short[40000], 40000, out);
		enc.finish(out);
		out.close();
		call.callAudio = wav.getPath();
		call.callDuration = 5000;
		call.scheduleIncoming(time);
		call.save(app.getContentResolver());
		CallHelper.scheduleCallIn(app, call.getUri(), time);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		// The alarm is not waited for; its saved intent goes straight to the receiver.
		new FutureCallReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
		Host.deliver(service);
		Host.idle(service);
	}

	CallInActivity open() {
		// Built from the intent the service started, so the screen shows the same record.
		CallInActivity a = Robolectric.buildActivity(CallInActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		Host.idle(service);
		return a;
	}

	String text(CallInActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	long[] row() {
		Cursor c = app.getContentResolver().query(call.getUri(), new String[]{"call_state", "call_sch_next_time"}, null, null, null);
		c.moveToFirst();
		long[] r = {c.getLong(0), c.getLong(1)};
		c.close();
		return r;
	}

	@Test
	public void playThenFinish() {
		CallInActivity a = open();
		assertTrue(text(a, R.id.ciaDate).contains(AppConstants.dateTimeFormat.format(new Date(time))));
		assertTrue(a.findViewById(R.id.ciaPlay).isShown());
		a.findViewById(R.id.ciaPlay).performClick();
		Host.idle(service);
		assertTrue(a.findViewById(R.id.ciaFinish).isShown());
		assertEquals("00:00 / 00:05", text(a, R.id.ciaPosition));
		// 2.5 s of main-looper time, after which the position reads 00:02 of 00:05.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		Host.idle(service);
		assertEquals("00:02 / 00:05", text(a, R.id.ciaPosition));
		a.findViewById(R.id.ciaFinish).performClick();
		Host.idle(service);
		assertTrue(a.isFinishing());
		// Finishing after playback stores the call as Failed.
		assertEquals(CallRecord.State_Failed, row()[0]);
	}

	@Test
	public void answer() {
		CallInActivity a = open();
		a.findViewById(R.id.ciaAnswer).performClick();
		Host.idle(service);
		assertTrue(a.isFinishing());
		long[] r = row();
		assertEquals(CallRecord.State_Reschedule, r[0]);
		int delay = Host.engine(service).getModel().settings.callDelayMinute;
		// Answering reschedules the call callDelayMinute minutes from now, within one second, for
		// example now + 600000 ms for a delay of 10, and the next alarm fires at that same time.
		assertEquals(System.currentTimeMillis() + delay * 60000L, r[1], 1000);
		assertEquals(r[1], shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().triggerAtTime);
	}
}
