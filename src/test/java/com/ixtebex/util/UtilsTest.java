/*
 * Covers RateAppDialog's buttons and its counter in shared preferences, createParentDirs on a name
 * without a directory, and daysBetween counted in calendar days of the default time zone.
 */
package com.ixtebex.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	@Test
	public void rateAppClick() {
		Activity act = Robolectric.setupActivity(Activity.class);
		SharedPreferences sp = act.getSharedPreferences("rate", 0);
		RateAppDialog r = RateAppDialog.init(act, "rate", "count", 10, 5, 2);
		// Neither the neutral nor the negative button may open an activity.
		r.onClick(null, DialogInterface.BUTTON_NEUTRAL);
		r.onClick(null, DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(act).getNextStartedActivity());
		assertEquals(21, sp.getInt("count", 0));
		// Clearing the preferences first shows that the positive click writes count 21 itself
		// rather than keeping the old value.
		sp.edit().clear().commit();
		r.onClick(null, DialogInterface.BUTTON_POSITIVE);
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("market://details?id=com.ixtebex.fcall", i.getDataString());
		assertEquals(21, sp.getInt("count", 0));
	}

	@Test
	public void parentDirsOfBareFileName() {
		// A bare name has no parent directory, yet the call must report success.
		assertTrue(FileUtils.createParentDirs("call.wav"));
	}

	static long at(int y, int m, int d, int h) {
		// GregorianCalendar months are zero-based, so at(2020, 2, 2, 1) is 2 March at 01:30.
		return new GregorianCalendar(y, m, d, h, 30).getTimeInMillis();
	}

	@Test
	public void daysBetween() {
		TimeZone old = TimeZone.getDefault();
		// A fixed zone with a spring-forward change makes the answers independent of the machine's
		// zone and lets the March case cross that change.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			assertEquals(0, DateUtils.daysBetween(at(2020, 0, 30, 1), at(2020, 0, 30, 23)));
			// Calendar days, not 24-hour spans: 30 Jan 23:30 to 2 Mar 01:30 is 31 days and 2 hours
			// apart, but 32 dates apart in the leap year 2020.
			assertEquals(32, DateUtils.daysBetween(at(2020, 0, 30, 23), at(2020, 2, 2, 1)));
			assertEquals(-32, DateUtils.daysBetween(at(2020, 2, 2, 1), at(2020, 0, 30, 23)));
			// one 23-hour day at the end of March
			assertEquals(5, DateUtils.daysBetween(at(2020, 2, 28, 0), at(2020, 3, 2, 0)));
			// One hour back from 1 Jan 00:30 crosses midnight, so the answer is -1, not 0.
			assertEquals(-1, DateUtils.daysBetween(at(2020, 0, 1, 0), at(2019, 11, 31, 23)));
		} finally {
			TimeZone.setDefault(old);
		}
	}
}
