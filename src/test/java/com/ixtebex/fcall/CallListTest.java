/*
 * Robolectric tests of the call list. row writes a real 0.1 s WAV file and saves a record in a
 * given state; the tests then check which page shows which rows, their titles, relative dates,
 * durations and sizes, playback, and the selection action mode. Each page's list is found by the
 * fragment tag built from the pager id and the page index. Host.until waits for the asynchronous
 * loading instead of relying on fixed idles.
 */
package com.ixtebex.fcall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.ActionMode;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtebex.fcall.model.CallRecord;
import com.ixtebex.fcall.service.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CallListTest {
	/**
	 * Milliseconds in a day.
	 */
	static final long DAY = 86400000L;
	Context app = RuntimeEnvironment.getApplication();
	CallListActivity a;

	@Before
	public void setUp() {
		Host.idle(Host.service());
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
	}

	CallRecord row(int state, long time, String content) throws Exception {
		// Named by the time, so two rows with the same time would share a file.
		File f = new File(AppConstants.recordingDir, time + ".wav");
		f.getParentFile().mkdirs();
		int n = 800; // 0.1 s, 8 kHz mono 16 bit
		// 44 header bytes plus two bytes per sample: 44 + 1600 = 1644 for 800 samples.
		ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
		// RIFF size is 36 + 1600 = 1636; PCM format 1, one channel, 8000 Hz, byte rate 16000 =
		// 8000 × 2, block align 2, 16 bits, then 1600 data bytes.
		b.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
			.putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
			.put("data".getBytes()).putInt(2 * n);
		// A sine wave so the audio is not silent; its amplitude of 8000 fits in a short.
		for (int i = 0; i < n; i++) b.putShort((short) (8000 * Math.sin(i * 0.3)));
		Files.write(f.toPath(), b.array());
		CallRecord r = new CallRecord();
		r.callState = state;
		r.callAudio = f.getPath();
		// The record claims 5000 ms, which the rows show as 00:05, the same value the media player
		// shadow reports.
		r.callDuration = 5000;
		r.fileSize = f.length();
		r.callSchInitTime = time;
		r.callContent = content;
		r.save(app.getContentResolver());
		return r;
	}

	ListView list(int page) {
		// The tag has the form android:switcher:<pager id>:<position>.
		return ((ListFragment) a.getSupportFragmentManager()
			.findFragmentByTag("android:switcher:" + R.id.aclPager + ":" + page)).getListView();
	}

	String text(int page, int pos, int id) {
		return ((TextView) list(page).getChildAt(pos).findViewById(id)).getText().toString();
	}

	void assertRow(int page, int pos, CallRecord r, String title, String desc) {
		assertEquals(title, text(page, pos, R.id.cliTitle));
		assertEquals(desc, text(page, pos, R.id.cliDesc));
		assertEquals("00:05", text(page, pos, R.id.cliDuration));
		assertEquals(Formatter.formatFileSize(a, r.fileSize), text(page, pos, R.id.cliFileSize));
	}

	boolean playing(int page) {
		// A row counts as playing when its duration text has a left drawable.
		return ((TextView) list(page).getChildAt(0).findViewById(R.id.cliDuration)).getCompoundDrawables()[0] != null;
	}

	ActionMode mode() {
		// Read from a private field of the decor view by reflection.
		return ReflectionHelpers.getField(a.getWindow().getDecorView(), "mPrimaryActionMode");
	}

	static String date(CallRecord r) {
		return AppConstants.dateTimeFormat.format(new Date(r.callSchInitTime));
	}

	@Test
	public void pagesShowRowsAndPlay() throws Exception {
		long now = System.currentTimeMillis();
		CallRecord far = row(CallRecord.State_Schedule, now + 2 * DAY, null);
		CallRecord said = row(CallRecord.State_Reschedule, now + DAY, "call mom");
		CallRecord missed = row(CallRecord.State_Missed, now - DAY, null);
		CallRecord failed = row(CallRecord.State_Failed, now, null);
		CallHelper.notifyMissed(app, missed.callSchInitTime);
		// The notification's content intent is replayed, so the screen opens as it would from the
		// notification.
		Intent i = shadowOf(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
			.getNotification(3).contentIntent).getSavedIntent();
		a = Robolectric.buildActivity(CallListActivity.class, i).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.aclPager);
		// The missed action selects page 1.
		assertEquals(1, pager.getCurrentItem());
		Host.until(() -> list(1).getChildCount() == 1, 5);
		// A row without content shows its date as the title and a relative day as the description.
		assertRow(1, 0, missed, date(missed), "Yesterday");

		// A click starts playback of that row.
		list(1).performItemClick(list(1).getChildAt(0), 0, missed.recordId);
		Host.until(() -> playing(1), 5);
		assertEquals("00:05", text(1, 0, R.id.cliDuration));
		ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
		// 2.5 s later the duration field reads 00:02, so it follows the playback.
		Host.until(() -> text(1, 0, R.id.cliDuration).equals("00:02"), 5);
		pager.setCurrentItem(0, false); // leaving the page stops its playback
		// Page 0 holds the Schedule and Reschedule rows, sorted by time with the nearest first.
		Host.until(() -> !playing(1) && list(0).getChildCount() == 2, 5);
		assertEquals("00:05", text(1, 0, R.id.cliDuration));
		// A row with content shows it as the title and moves the date to the description.
		assertRow(0, 0, said, "call mom", date(said));
		assertRow(0, 1, far, date(far), "2 days later");

		pager.setCurrentItem(2, false);
		Host.until(() -> list(2).getChildCount() == 1, 5);
		// Failed rows go to page 2, with Today for a time of now.
		assertRow(2, 0, failed, date(failed), "Today");
	}

	@Test
	public void selectsAndDeletes() throws Exception {
		long now = System.currentTimeMillis();
		// Three scheduled rows a day apart, all on page 0.
		CallRecord[] r = {row(CallRecord.State_Schedule, now, null), row(CallRecord.State_Schedule, now + DAY, null),
			row(CallRecord.State_Schedule, now + 2 * DAY, null)};
		a = Robolectric.buildActivity(CallListActivity.class).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.aclPager);
		Host.until(() -> list(0).getChildCount() == 3, 5);
		assertNull(mode());
		// Checking one box starts the action mode.
		check(0).performClick();
		assertNotNull(mode());
		pager.setCurrentItem(1, false); // the bar hides on another page and comes back with the selection
		assertNull(mode());
		pager.setCurrentItem(0, false);
		assertNotNull(mode());

		mode().getMenu().performIdentifierAction(R.id.menu_select_all, 0);
		Host.until(() -> check(0).isChecked() && check(1).isChecked() && check(2).isChecked(), 5);
		mode().getMenu().performIdentifierAction(R.id.menu_unselect_all, 0);
		// Unselecting all also ends the mode.
		Host.until(() -> !check(0).isChecked() && !check(1).isChecked() && !check(2).isChecked(), 5);
		assertNull(mode());

		check(0).performClick();
		check(2).performClick();
		mode().getMenu().performIdentifierAction(R.id.menu_delete, 0);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog counts the two checked rows.
		assertEquals("Delete 2 calls?", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.until(() -> list(0).getChildCount() == 1, 5);
		assertEquals(date(r[1]), text(0, 0, R.id.cliTitle));
		// The row left is not checked, although position 0 was checked before.
		assertFalse(check(0).isChecked());
		// Deleted rows lose their audio files, while the kept row's file stays.
		assertFalse(new File(r[0].callAudio).exists() || new File(r[2].callAudio).exists());
		assertTrue(new File(r[1].callAudio).exists());
	}

	/**
	 * Always looks at page 0.
	 */
	CheckBox check(int pos) {
		return (CheckBox) list(0).getChildAt(pos).findViewById(R.id.cliCheckBox);
	}
}
