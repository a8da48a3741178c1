/*
 * Connects an activity to a service that it both starts and binds, and passes each connection
 * event to an ActivityHelperCallback. startAndBind clears both flags, and onServiceConnected sets
 * connected. Only after that does start() call onConnectedStart and then a first onRefresh, and
 * stop() calls onConnectedStop only when start() has run. Observer updates post this object to the
 * handler, so onRefresh runs on the handler's thread. showView must be called before setProgress,
 * because setProgress uses the container that showView builds.
 */
package com.ixtebex.helper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;

import com.ixtebex.util.Logger;
import com.ixtebex.observer.Observer;
import com.ixtebex.observer.ObserverList;
import com.ixtebex.view.ProgressContainer;

/**
 * Ties an activity to a started and bound service. start() and stop() pair onConnectedStart with
 * onConnectedStop, and observer updates arrive back on the handler as refreshes.
 */
public class ActivityHelper
implements
	ServiceConnection,
	Observer,
	Runnable
{
	
	protected Activity activity;
	protected ActivityHelperCallback callback;
	protected Handler handler;
	
	/**
	 * Guards start() and stop(). startAndBind sets it back to false without calling
	 * onConnectedStop.
	 */
	protected boolean started;
	/**
	 * Becomes true in onServiceConnected, and start() does nothing while it is false.
	 * onServiceDisconnected does not change it.
	 */
	protected boolean connected;
	
	public ActivityHelper(
		Activity activity,
		ActivityHelperCallback callback,
		Handler handler
	){
		
		this.activity = activity;
		this.callback = callback;
		this.handler = handler;
		
	}
	
	protected ProgressContainer progressView;
	
	public void showView(View view){
		
		progressView = new ProgressContainer(activity);
		progressView.setContentView(view);
		
		activity.setContentView(progressView);
		
	}
	
	public void setProgress(boolean progress){
		
		progressView.setInProgress(progress);
		
	}
	
	public void startAndBind(
		Intent startIntent,
		Intent bindIntent
	){
		
		connected = false;
		started = false;
		
		activity.startService(startIntent);
		// With BIND_AUTO_CREATE the service is created if it is not running, and the result
		// arrives later in onServiceConnected.
		activity.bindService(bindIntent, this, Context.BIND_AUTO_CREATE);
		
	}
	
	public void unbind(){
		
		// the callback is told of the disconnect without a component name
		callback.onDisconnected(null);
		connected = false;
		activity.unbindService(this);
		
	}
	
	public void start(){
		
		if(connected && !started){
			started = true;
			callback.onConnectedStart();
			callback.onRefresh();
		}
		
	}
	
	public void stop(){
		
		if(started){
			started = false;
			callback.onConnectedStop();
		}
		
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name){
		
		Logger.warn("ActivityHelper.onServiceDisconnected(): " + name);
		
		callback.onDisconnected(name);
		
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder binder){
		
		Logger.info("ActivityHelper.onServiceConnected(): " + name);
		
		connected = true;
		callback.onConnected(name, binder);
		
	}
	
	@Override
	public void update(ObserverList list, int code){
		
		// refresh on the handler's thread
		handler.post(this);
		
	}
	
	@Override
	public void run(){
		
		// Removes any further posts of this runnable that are still queued, so several updates
		// that arrive before it runs produce a single refresh.
		handler.removeCallbacks(this);
		callback.onRefresh();
		
	}
	
}
