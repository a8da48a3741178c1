/*
 * Binds the store's billing service when built and turns the store's replies into listener calls.
 * Questions answered at once go through call, which may wait on the connected latch when it runs
 * off the main thread. Requests answered later go through send, which files the store's request id
 * in the static sent map with this helper and a PurchaseRequest or PurchaseRecord. handleIntent,
 * fed by the app's service, removes that entry and passes the answer through tell to the helper
 * that sent the request, which posts it to its own listener on its own handler.
 */
package com.ixtebex.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;
import com.ixtebex.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Talks to the app store's in-app billing service, bound with its BIND intent. isSupported and
 * getPurchases are answered at once; a purchase request and the restore of transactions (sent
 * when the helper connects) are answered by the store's RESPONSE_CODE intent, and a purchase by
 * its PURCHASE_STATE_CHANGED intent, both started at the app's service, whose helper passes each
 * answer to the helper that sent the request. Listener calls come on the handler given.
 */
public class BillingHelper implements ServiceConnection {
	// Requests waiting for the store's answer, by request id: the sending helper and what it sent.
	// Used on the main thread only.
	private static final HashMap<Long, Object[]> sent = new HashMap<Long, Object[]>();

	private Context context;
	private BillingListener listener;
	private Handler handler;
	/**
	 * Whether bindService accepted the binding; release unbinds only when it did, and call waits
	 * for the connection only when it did.
	 */
	private boolean bound;
	/**
	 * Counted down on the first connection only; a latch cannot be reset, so after a reconnection
	 * call never waits.
	 */
	private CountDownLatch connected = new CountDownLatch(1);
	/**
	 * Null until connected, and again after a disconnect or release; call then answers null.
	 */
	private IMarketBillingService store;

	public BillingHelper(Context context, BillingListener listener, Handler handler) {
		this.context = context;
		this.listener = listener;
		this.handler = handler;
		// Construction only starts the binding; the restore goes out later, from
		// onServiceConnected.
		bound = context.bindService(new Intent(IMarketBillingService.BIND), this, Context.BIND_AUTO_CREATE);
	}

	public void release() {
		if (bound) {
			context.unbindService(this);
			bound = false;
		}
		// Cleared even when nothing was bound, so later calls answer null at once, because bound
		// is false and nobody waits.
		store = null;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		store = IMarketBillingService.Stub.asInterface(service);
		// store is set before the count down, so a thread woken in call finds it.
		connected.countDown();
		// Every connection, a reconnection included, sends a restore; the null product id makes
		// send file a PurchaseRecord.
		send(request("restoreTransactions"), null);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		store = null;
	}

	/**
	 * False when the store cannot be reached; otherwise its answer comes to
	 * onRequestPurchaseResponse.
	 */
	public boolean requestPurchase(Activity activity, String productId, String type, String payload) {
		Bundle request = request("requestPurchase");
		request.putString("productId", productId);
		request.putString("type", type);
		request.putString("payload", payload);
		// The product id goes into the filed PurchaseRequest so the later answer can be matched to
		// the product.
		return send(request, productId);
	}

	/**
	 * Takes the store's intents that the app's service was started with.
	 */
	public void handleIntent(Intent intent, int startId) {
		if (IMarketBillingService.RESPONSE_CODE.equals(intent.getAction())) {
			// Removing the entry means a repeated intent with the same id reaches no listener; a
			// missing requestId reads as 0 and matches only a request filed under 0.
			Object[] request = sent.remove(intent.getLongExtra("requestId", 0));
			// The answer goes through the sending helper, not this one, so that helper's own
			// listener and handler are used; a missing response code defaults to 6, the ordinal of
			// RESULT_ERROR.
			if (request != null) {
				((BillingHelper) request[0]).tell(request[1],
						BillingResponse.values()[intent.getIntExtra("response", 6)], 0);
			}
		} else if (IMarketBillingService.PURCHASE_STATE_CHANGED.equals(intent.getAction())) {
			PurchaseOrder order = new PurchaseOrder();
			order.orderId = intent.getStringExtra("orderId");
			order.productId = intent.getStringExtra("productId");
			// any app may start this intent, so the count is the one the store itself reports
			int count = 0;
			// getPurchases asks the store synchronously; the last entry with a matching id wins,
			// and no match leaves count at 0.
			for (ProductEntry entry : getPurchases()) {
				if (entry.productId.equals(order.productId)) {
					count = entry.count;
				}
			}
			// The count stands in for a response here and is told through this helper's own
			// listener.
			tell(order, null, count);
		}
	}

	public List<ProductEntry> getPurchases() {
		List<ProductEntry> entries = new ArrayList<ProductEntry>();
		Bundle answer = call(request("getPurchases"));
		// An unreachable store yields an empty list, never null.
		if (answer != null) {
			// Each key of the answer is a product id mapped to its count; for example
			// {pro_version=1} gives one entry with count 1.
			for (String productId : answer.keySet()) {
				ProductEntry entry = new ProductEntry();
				entry.productId = productId;
				entry.count = answer.getInt(productId);
				entries.add(entry);
			}
		}
		return entries;
	}

	public boolean isSupported() {
		Bundle answer = call(request("checkBillingSupported"));
		// Compared with RESULT_OK's ordinal, 0, because the enum follows the store's code order.
		return answer != null && answer.getInt("response") == BillingResponse.RESULT_OK.ordinal();
	}

	private Bundle request(String method) {
		Bundle request = new Bundle();
		request.putString("method", method);
		return request;
	}

	/**
	 * The store's answer, or null when it cannot be reached. The connection comes on the main
	 * thread, so another thread waits for it a little.
	 */
	private Bundle call(Bundle request) {
		// Only a bound helper off the main thread waits, since a main thread blocked here could
		// not run the connection callback.
		if (bound && Looper.myLooper() != Looper.getMainLooper()) {
			try {
				// At most five seconds; after a timeout or interrupt it goes on and answers null
				// if store is still unset.
				connected.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
		}
		try {
			// A RemoteException is logged and becomes null, the same as no connection.
			return store == null ? null : store.sendBillingRequest(request);
		} catch (RemoteException e) {
			Logger.warnWithException("BillingHelper: store error: ", e);
			return null;
		}
	}

	/**
	 * Sends a request answered by RESPONSE_CODE: a purchase of productId, or a restore when null.
	 */
	private boolean send(Bundle request, String productId) {
		Bundle answer = call(request);
		if (answer == null) {
			return false;
		}
		// The store's immediate reply carries the id that its later RESPONSE_CODE intent repeats.
		long id = answer.getLong("requestId");
		// this is stored first so handleIntent can reach the sender; a later request with the same
		// id replaces the entry.
		sent.put(id, new Object[] {this, productId == null ? new PurchaseRecord() : new PurchaseRequest(id, productId)});
		return true;
	}

	/**
	 * Calls the listener on the handler with the store's answer to what was sent, or a purchase state.
	 */
	private void tell(final Object what, final BillingResponse response, final int count) {
		// Every answer reaches the listener on the handler's thread, whichever thread handleIntent
		// or the restore ran on.
		handler.post(new Runnable() {
			public void run() {
				// A PurchaseOrder comes with its count and a null response; a PurchaseRequest or
				// PurchaseRecord comes with a response and count 0.
				if (what instanceof PurchaseOrder) {
					listener.onPurchaseStateChange((PurchaseOrder) what, count);
				} else if (what instanceof PurchaseRequest) {
					listener.onRequestPurchaseResponse((PurchaseRequest) what, response);
				} else {
					listener.onRestoreTransactionsResponse((PurchaseRecord) what, response);
				}
			}
		});
	}
}
