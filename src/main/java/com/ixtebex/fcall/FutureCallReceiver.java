/*
 * Turns system and alarm broadcasts into service requests: after boot it asks the service to
 * reschedule every call, and when a CALL_IN alarm fires it forwards that call's URI, with the same
 * item MIME type, as a call-arrival request; other actions are only logged.
 */
package com.ixtebex.fcall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixtebex.util.Logger;

public class FutureCallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.info("FutureCallReceiver.onReceive(+): " + action);

		// on boot, ask the service to schedule all calls again
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			context.startService(new Intent("com.ixtebex.fcall.call.sche.all"));
		} else if ("com.ixtebex.fcall.CALL_IN".equals(action)) {
			Intent i = new Intent("com.ixtebex.fcall.call.arrival");
			i.setDataAndType(intent.getData(), "vnd.android.cursor.item/vnd.jray.fcall");
			context.startService(i);
		}
	}
}
