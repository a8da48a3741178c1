/*
 * Checks the settings screen against the shared preferences named "settings". The list summaries
 * follow the stored values. The share, rate and upgrade entries change credits or counters, or
 * start other activities. Each entry is clicked through the screen's ListView, and the main looper
 * is idled so posted work finishes before the assertions.
 */
package com.ixtebex.fcall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.widget.ListView;

import com.ixtebex.fcall.service.FutureCallService;
import com.ixtebex.fcall.service.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = app.getSharedPreferences("settings", 0);

	SettingsActivity open() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	/**
	 * Finds the list position whose adapter item is the same Preference object as the key's and
	 * clicks it; an unknown key clicks nothing.
	 */
	void tap(SettingsActivity a, String key) {
		ListView list = a.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == a.findPreference(key)) {
				list.performItemClick(null, i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	CharSequence summary(SettingsActivity a, String key) {
		return a.findPreference(key).getSummary();
	}

	/**
	 * Searches only the log lines tagged "jRay" for the given text.
	 */
	boolean logged(String text) {
		return ShadowLog.getLogsForTag("jRay").stream().anyMatch(l -> l.msg.contains(text));
	}

	@Test
	public void summariesFollowValues() {
		// The values are stored before the screen opens, so the summaries come from saved
		// preferences: "2" shows as Vibrate and "p" as Phone.
		prefs.edit().putString("incomingCallNotification", "2").putString("audioOutputStream", "p").commit();
		SettingsActivity a = open();
		assertEquals("Vibrate", summary(a, "incomingCallNotification"));
		assertEquals("Phone", summary(a, "audioOutputStream"));
		assertEquals(AppConstants.recordingDir, summary(a, "outputPath"));
		((ListPreference) a.findPreference("incomingCallNotification")).setValue("3");
		((ListPreference) a.findPreference("audioOutputStream")).setValue("l");
		assertEquals("Sound and vibrate", summary(a, "incomingCallNotification"));
		assertEquals("Loudspeaker", summary(a, "audioOutputStream"));
	}

	@Test
	public void shareAddsCreditsOncePerThreeDays() {
		SettingsActivity a = open();
		tap(a, "shareFacebook");
		assertEquals(40, prefs.getInt("availableCredits", 0));
		// The share date is stored as the current time, checked here to within a minute.
		assertTrue(System.currentTimeMillis() - prefs.getLong("shareFacebookDate", 0) < 60000);
		// A second share right after the first is refused with a toast and adds no credits.
		tap(a, "shareFacebook");
		assertEquals(a.getString(R.string.as_share_facebook_too_offen), ShadowToast.getTextOfLatestToast());
		assertEquals(40, prefs.getInt("availableCredits", 0));
	}

	@Test
	public void rateSavesCountAndOpensMarket() {
		SettingsActivity a = open();
		tap(a, "rateApp");
		assertEquals(35, prefs.getInt("appStartCount", 0));
		assertEquals("market://details?id=com.ixtebex.fcall", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void upgradeAsksStore() {
		// With no service running, the purchase request fails to connect. Once the service is
		// started, the same tap gets a user-canceled response.
		tap(open(), "upgradeProVersion");
		assertTrue(logged("requestPurchase(): connect error"));
		FutureCallService s = Host.service();
		tap(open(), "upgradeProVersion");
		Host.idle(s);
		Host.deliver(s);
		Host.idle(s);
		assertTrue(logged("response[RESULT_USER_CANCELED]"));
	}
}
