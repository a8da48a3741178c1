/*
 * Android Service that owns one engine and one billing helper for its whole life. It creates and
 * wires them in onCreate, routes started intents by action, returns the engine as the binder and
 * releases both in onDestroy.
 */
package com.ixtebex.fcall.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.ixtebex.billing.BillingHelper;
import com.ixtebex.util.Logger;

public class FutureCallService extends Service {
	
	private FutureCallEngine engine;
	private BillingHelper billing;

	@Override
	public void onCreate() {
		Logger.info("FutureCallService.onCreate()");
		super.onCreate();
		engine = new FutureCallEngine(this);
		// Billing callbacks go to the engine and are delivered on the engine's mainHandler.
		billing = new BillingHelper(this, engine, engine.mainHandler);
		engine.billing = this.billing;
		// Init runs on the engine's thread only once billing is handed on.
		engine.handler.sendEmptyMessage(FutureCallEngine.MSG_ASYNC_INIT);
	}

	@Override
	public void onDestroy() {
		Logger.info("FutureCallService.onDestroy()");
		billing.release();
		billing = null;
		engine.release();
		engine = null;
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// For an arrival intent, the data URI's last path segment is read as the record id, so a
		// URI ending in /17 gives 17. A segment that is not a number throws NumberFormatException.
		if (intent != null){
			String action = intent.getAction();	
			if ("com.ixtebex.fcall.call.arrival".equals(action)){
				Uri toCall = intent.getData();
				engine.arrive(Long.parseLong(toCall.getLastPathSegment()));
			}else if ("com.ixtebex.fcall.call.sche.all".equals(action)){
				engine.scheduleAll();
			}else{
				// Any other action, including a null one, is handed to billing together with the
				// startId.
				billing.handleIntent(intent, startId);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.info("FutureCallService.onBind()");
		// Returns the engine itself, so every client of this service talks to the same instance.
		return engine;
	}

}
