/*
 * Static helpers shared by the call screens and services: naming recording files, setting an alarm
 * for a future incoming call, cached access to the "settings" preferences, status-bar
 * notifications and small formatting tasks. The four notify methods all build through
 * buildNotification and post under fixed ids 0 to 3, one per kind, so posting a kind again
 * replaces its earlier notification, and cancelNotification takes the same ids. showError reads an
 * error code and its arguments from Logger and opens a message screen for them.
 */
package com.ixtebex.fcall;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;
import android.text.format.Formatter;

import com.ixtebex.util.DateUtils;
import com.ixtebex.util.Logger;
import com.ixtebex.util.RateAppDialog;
import com.ixtebex.media.Encoder;
import com.ixtebex.widget.MessageActivity;

import java.text.DecimalFormat;
import java.util.Date;

public class CallHelper {
	private static SharedPreferences prefs;
	private static DecimalFormat twoDigitFormat = new DecimalFormat("00");

	/**
	 * Formats a millisecond time as year, month and day digits, a dash, then hour, minute and
	 * second digits, for use as a file base name.
	 */
	public static String formatTimestamp(long timestamp) {
		return DateFormat.format("yyyyMMdd-hhmmss", timestamp).toString();
	}

	/**
	 * Joins the recording folder, the base name and the encoder's extension, so the name passed in
	 * should carry no extension of its own.
	 */
	public static String buildRecordingPath(String fileName,
			Encoder encoder) {
		return AppConstants.recordingDir + '/' + fileName + '.'
				+ encoder.getExtension();
	}

	/**
	 * Signal to the receiver when alarm is triggered.
	 */
	public static void scheduleCallIn(Context context, Uri uri, long timestamp) {
		// The data URI is part of the PendingIntent's identity, so each call record gets its own
		// alarm, and scheduling the same URI again replaces the earlier alarm; FutureCallReceiver
		// turns this action into a call-arrival request to the service.
		Intent i = new Intent(
				"com.ixtebex.fcall.CALL_IN");
		i.setDataAndType(uri, "vnd.android.cursor.item/vnd.jray.fcall");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP takes a wall-clock time in milliseconds and wakes the device when the alarm
		// fires.
		alarmManager.set(AlarmManager.RTC_WAKEUP, timestamp, pendingIntent);
	}

	public static SharedPreferences getSettings(Context context) {
		// The first caller's context creates the cached instance, and later calls return it
		// whatever context they pass.
		if (prefs == null) {
			prefs = context.getSharedPreferences("settings",
					Context.MODE_PRIVATE);
		}
		
		return prefs;
	}
	
	public static RateAppDialog getAppRater(Context context) {
		// The rater keeps its "appStartCount" in the same "settings" file as the user's
		// preferences.
		return RateAppDialog.init(context, "settings",
				"appStartCount", 13, 7, 3);
	}

	/**
	 * Actions when start recording.
	 */
	public static void notifyRecording(Context context, long timestamp) {
		Notification n = buildNotification(context, CallOutRecordingActivity.class,
				"com.ixtebex.fcall.ocall.recording.resume",
				context.getString(R.string.noc_recording_ticker),
				context.getString(R.string.noc_recording_title),
				context.getString(R.string.noc_recording_message,
						AppConstants.dateFormat.format(new Date(timestamp))),
				android.R.drawable.sym_call_outgoing, false);

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(0, n);
	}

	/**
	 * Actions when incoming call will be ringing.
	 */
	public static void notifyRinging(Context context, long timestamp) {
		// Ringing and playing both open CallInActivity but use different actions, so each gets its
		// own PendingIntent under request code 0.
		Notification n = buildNotification(context, CallInActivity.class,
				"com.ixtebex.fcall.icall.ringing.resume",
				context.getString(R.string.nic_ringing_ticker),
				context.getString(R.string.nic_ringing_title),
				context.getString(R.string.nic_ringing_message,
						AppConstants.dateFormat.format(new Date(timestamp))),
				android.R.drawable.sym_call_incoming, false);

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(1, n);
	}

	/**
	 * Actions when start playing message.
	 */
	public static void notifyPlaying(Context context, long timestamp) {
		Notification n = buildNotification(context, CallInActivity.class,
				"com.ixtebex.fcall.icall.playing.resume",
				context.getString(R.string.nic_playing_ticker),
				context.getString(R.string.nic_playing_title),
				context.getString(R.string.nic_playing_message,
						AppConstants.dateFormat.format(new Date(timestamp))),
				android.R.drawable.stat_sys_speakerphone, false);

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(2, n);
	}

	/**
	 * Shows the missed call notification.
	 */
	public static void notifyMissed(Context context, long timestamp) {
		// Only the missed-call notification is auto-cancelled, so tapping it clears it and opens
		// the call list; the others stay until cancelNotification removes them.
		Notification n = buildNotification(context, CallListActivity.class,
				"com.ixtebex.fcall.list.missed.start",
				context.getString(R.string.nic_missed_ticker),
				context.getString(R.string.nic_missed_title),
				context.getString(R.string.nic_missed_message,
						AppConstants.dateFormat.format(new Date(timestamp))),
				android.R.drawable.stat_notify_missed_call, true);

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(3, n);
	}

	private static Notification buildNotification(final Context context,
			Class targetActivityCls,
			String action,
			CharSequence ticker,
			CharSequence title,
			CharSequence body,
			int iconId,
			boolean autoCancel) {
		// SINGLE_TOP hands the intent to an instance already on top instead of stacking a new one.
		Intent notificationIntent = new Intent(context, targetActivityCls);
		notificationIntent.setAction(action);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification n = new NotificationCompat.Builder(context)
				.setTicker(ticker)
				.setContentTitle(title)
				.setContentText(body)
				.setSmallIcon(iconId)
				.setContentIntent(pendingIntent)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(autoCancel)
				.build();
		
		// The ongoing flag is added after build, so every notification from here stays until it is
		// cancelled in code.
		n.flags |= Notification.FLAG_ONGOING_EVENT;
		return n;
	}

	public static void cancelNotification(Context context, int notificationId) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(notificationId);
	}
	
	public static String getRelativeDay(Context context, long timestamp) {
		// daysBetween gives the signed day count from now to the timestamp: 3 yields the "n days
		// later" text with 3, -1 yields "yesterday", and -4 yields "n days ago" with 4 after the
		// sign flip.
		long delta = DateUtils.daysBetween(System.currentTimeMillis(), timestamp);
		return delta > 1 ? 
				context.getString(R.string.cts_time_span_ndays_later, delta)
				: (delta == 1 ? context.getString(R.string.cts_time_span_tomorrow)
				: (delta == 0 ? context.getString(R.string.cts_time_span_today)
				: (delta == -1 ? context.getString(R.string.cts_time_span_yesterday)
				: context.getString(R.string.cts_time_span_ndays_ago, 0 - delta))));
	}

	/**
	 * Formats milliseconds as mm:ss with 2 digits each.
	 */
	public static String formatDuration(int time) {
		// Integer division drops the milliseconds: 125000 becomes 125 seconds and prints "02:05";
		// minutes are not capped, so 6000 seconds prints "100:00".
		time = time / 1000;	// convert to second
		return new StringBuilder(5)
				.append(twoDigitFormat.format(time / 60))	// minute
				.append(':')
				.append(twoDigitFormat.format(time % 60)) // second
				.toString();
	}
	
	public static void showError(Context context) {
		String title = context.getString(R.string.err_title);
		String button = context.getString(R.string.err_button);
		
		String message = null;
		// Logger.level is read as the error code and Logger.params as its arguments: code 1 passes
		// all params as format arguments, code 2 needs a Long byte count in params[0], and 3 or
		// any unlisted code gets the generic message.
		switch (Logger.level) {
		case 1:
			message = context.getString(R.string.err_msg_storage_unavailable, Logger.params);
			break;

		case 2: // (Long bytes)
			String fileSize = Formatter.formatFileSize(context, (Long)Logger.params[0]);
			message = context.getString(R.string.err_msg_storage_low_free_bytes, fileSize);
			break;
			
		case 4:
			message = context.getString(R.string.err_msg_audio_config_not_found);
			break;
			
		case 5:
			message = context.getString(R.string.err_msg_billing_connect_error);
			break;
			
		case 6:
			message = context.getString(R.string.err_msg_billing_not_supported);
			break;
			
		default:
			message = context.getString(R.string.err_msg_unknow_error);
			break;
		}
		
		Intent i = MessageActivity.createIntent(context, title, message, button);
		// NEW_TASK lets a context that is not an activity start the message screen.
		i.setFlags(i.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
