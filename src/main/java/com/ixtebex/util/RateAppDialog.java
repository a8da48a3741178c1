package com.ixtebex.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;

/**
 * 
 * This utility is used to pop-up a dialog for the user to rate your application
 * in Android Market.
 * 
 */
public class RateAppDialog implements DialogInterface.OnClickListener {
	/**
	 * One shared instance. Each init() replaces its settings and context.
	 */
	private static RateAppDialog instance = new RateAppDialog();

	private Context context;
	private String prefsName;
	private String prefsKey;
	private int baseCount;
	private int step, threshold;

	/**
	 * Create a {@code RateAppDialog} to show in the future.
	 * 
	 * @param context
	 *            a {@code Context} which the dialog is shown up.
	 * @param prefsName
	 *            the name of the shared preferences holding the counter.
	 * @param prefsKey
	 *            the key of the counter in the shared preferences.
	 * @param baseCount
	 *            the base of the threshold.
	 * @param stepCount
	 *            the count added to the threshold for each step.
	 * @param times
	 *            the number of steps.
	 */
	public static RateAppDialog init(Context context, String prefsName, String prefsKey, int baseCount, int stepCount, int times) {
		instance.setup(context, prefsName, prefsKey, baseCount, stepCount, times);
		return instance;
	}

	/** Constructor */
	private RateAppDialog() {
	}

	/**
	 * Save counter in its {@code Context}.
	 */
	public void saveCount() {
		// init() must run first; context is null until then.
		SharedPreferences sp = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
		Editor edit = sp.edit();
		// Saves one past the threshold. With base 10, step 5 and times 2, it saves 21.
		edit.putInt(prefsKey, threshold + 1).commit();
	}

	private void setup(Context context, String prefsName, String prefsKey, int base, int step, int times) {
		this.context = context;
		this.prefsName = prefsName;
		this.prefsKey = prefsKey;
		this.baseCount = base;
		this.step = step;
		// For example, base 10, step 5 and times 2 give 10 + 5*2 = 20.
		threshold = baseCount + step * times;
	}

	/** From OnClickListener */
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		// Opens the store, then falls through so the counter is saved as well. Other buttons, such
		// as neutral, save nothing.
		case DialogInterface.BUTTON_POSITIVE:
			context.startActivity(marketIntent(context.getPackageName()));
			// FALL THROUGH
		case DialogInterface.BUTTON_NEGATIVE:
			// I don't want to rate you, maybe later when I use you more often.
			saveCount();
			break;
		default:
			break;
		}
	}

	public static Intent marketIntent(String pkg) {
		Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
		// NO_HISTORY keeps the store page off the back stack once the user leaves it.
		rate.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		return rate;
	}
}
