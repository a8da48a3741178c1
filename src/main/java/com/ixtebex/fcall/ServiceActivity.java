/*
 * Gives every screen the same life cycle with the service: showAndBind has to be called from
 * onCreate, because onStart, onStop and onDestroy all use the helper it creates. On connection the
 * model is fetched once, the progress is cleared and the helper is started again. On disconnection
 * only the service is dropped and progress shows again, while model keeps its last value.
 */
package com.ixtebex.fcall;

import android.content.ComponentName;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.ixtebex.fcall.model.FutureCallModel;
import com.ixtebex.fcall.service.FutureCallServiceStub;
import com.ixtebex.fcall.service.IFutureCallService;
import com.ixtebex.helper.ActivityHelper;
import com.ixtebex.helper.ActivityHelperCallback;
import com.ixtebex.util.Logger;

/**
 * A screen tied to FutureCallService through an ActivityHelper: its view is in progress until
 * the service's model comes, and onConnectedStart and onConnectedStop follow the activity's start
 * and stop.
 */
public abstract class ServiceActivity extends SherlockFragmentActivity implements ActivityHelperCallback {
	
	/**
	 * Created only by showAndBind and null until then.
	 */
	protected ActivityHelper helper;
	protected IFutureCallService service;
	/**
	 * Public so that code outside the activity can read it.
	 */
	public FutureCallModel model;
	
	/**
	 * Shows the view in progress, then starts and binds the service; refreshes come on the handler.
	 */
	protected void showAndBind(View view, Handler handler) {
		helper = new ActivityHelper(this, this, handler);
		helper.showView(view);
		// Progress stays on until onConnected has the model.
		helper.setProgress(true);
		helper.startAndBind(AppConstants.startServiceIntent, AppConstants.bindServiceIntent);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		helper.start();
	}
	
	@Override
	protected void onStop() {
		// The helper stops before the base class does.
		helper.stop();
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Unbinding here rather than in onStop keeps the connection across stop and start.
		helper.unbind();
		super.onDestroy();
	}
	
	@Override
	public void onConnected(ComponentName name, IBinder binder) {
		service = FutureCallServiceStub.asInterface(binder);
		try {
			// On failure progress stays on and helper.start is not reached.
			model = service.getModel();
		} catch (RemoteException e) {
			Logger.errorWithException("getModel() error: ", e);
			return;
		}
		helper.setProgress(false);
		// onStart came before the connection, so its start() did nothing
		helper.start();
	}
	
	@Override
	public void onDisconnected(ComponentName name) {
		service = null;
		// model is left as it was; only the service is dropped.
		helper.setProgress(true);
	}
}
