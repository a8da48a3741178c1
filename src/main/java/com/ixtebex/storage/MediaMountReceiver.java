package com.ixtebex.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.ixtebex.util.StorageUtils;

/**
 * This class registers itself to monitor external storage mount state.
 * 
 * When it noticed external media is mounted, or unmounted, it calls
 * {@code onMediaStateChanged} of {@code MediaListener};
 * 
 * When it started and the external storage is low, or running out of space, it
 * calls {@code onLowSpace} of {@code MediaListener};
 * 
 * <u><b>Sample:</b></u><br/>
 * 
 * 
 * <pre>
 * <code>
 * 	MediaMountReceiver storage = new MediaMountReceiver(this, storageListener);
 *  storage.register();
 *  storage.start(50 * 1024 * 1024, 3000, mHandler);
 *  
 *  // In onDestroy()
 *  storage.stop();
 *  storage.unregister();
 * 
 * 
 *  private MediaListener storageListener = new MediaListener() {
 *  	public void onMediaStateChanged(String media) {
 *  	}
 *  	public void onLowSpace(long freeBytes) {
 *  	}
 *  };
 * </code>
 * </pre>
 */
public class MediaMountReceiver extends BroadcastReceiver implements Runnable {
	private Context context;
	private IntentFilter filter = new IntentFilter();
	/**
	 * True once onLowSpace was called for the current low period. It resets when space rises above
	 * the limit, so each drop notifies once.
	 */
	private boolean notified;
	private long endBytesRemain;
	private long interval;
	private MediaListener listener;
	private Handler handler;

	/**
	 * Create an instance of MediaMountReceiver. But needs to call
	 * {@code register} to start receiving.
	 * 
	 * @param context
	 *            an instance of {@code Context}.
	 * @param listener
	 *            an instance of {@code MediaListener}.
	 */
	public MediaMountReceiver(Context context, MediaListener listener) {
		super();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		// Media broadcasts carry a file: data URI, so without this scheme the filter matches none
		// of them.
		filter.addDataScheme("file");
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Register itself to app's broad cast receiver.
	 */
	public void register() {
		context.registerReceiver(this, filter);
	}

	/**
	 * Unregister itself to app's broad cast receiver.
	 */
	public void unregister() {
		// Must follow register(); the platform throws if this receiver is not registered.
		context.unregisterReceiver(this);
	}

	/** Overrides BroadcastReceiver.onReceive */
	@Override
	public void onReceive(Context context, final Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
			listener.onMediaStateChanged("mounted");
		} else if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
			listener.onMediaStateChanged("unmounted");
		}
	}

	/**
	 * Start periodically to check external storage space and call
	 * {@code MediaListener.onLowSpace} when available bytes &lt;=
	 * endBytesRemain.
	 * 
	 * @param endBytesRemain
	 *            the condition to start calling
	 *            {@code MediaListener.onLowSpace}, in bytes
	 * @param interval
	 *            the interval to check storage in milli-seconds
	 * @param handler
	 *            the handler used {@code MediaListener.onLowSpace}
	 */
	public void start(long endBytesRemain, long interval, Handler handler) {
		notified = false;
		this.endBytesRemain = endBytesRemain;
		this.interval = interval;
		this.handler = handler;
		// The first check runs at once on the handler's thread. run() then reposts itself every
		// interval.
		this.handler.post(this);
	}

	/**
	 * Stop notifying media space.
	 */
	public void stop() {
		// Does nothing if start() never ran or stop() already did.
		if (null != handler) {
			handler.removeCallbacks(this);
			handler = null;
		}
	}

	/** From Runnable */
	@Override
	public void run() {
		long bytes = StorageUtils.externalAvailableBytes();
		if (bytes <= endBytesRemain) {
			if (!notified) {
				listener.onLowSpace(bytes);
				notified = true;
			}
		} else {
			notified = false;
		}
		// Reschedules itself; the cycle ends only when stop() removes the pending callback.
		handler.postDelayed(this, interval);
	}
}
