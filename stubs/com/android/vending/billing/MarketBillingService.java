package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the app store's in-app billing service (on a device another app, bound by its
 * BIND intent); it answers unpaid. Billing is supported unless a test sets supported to false; a
 * purchase request is answered as cancelled by the user; a restore is answered OK when billing is
 * supported, else as unavailable; the purchases
 * are the products granted, none until a test's own call to grant. Later answers and purchase
 * states are started as intents at the app given (the app that binds it).
 */
public class MarketBillingService extends IMarketBillingService.Stub {
	public boolean supported = true;
	private Context app;
	private Bundle owned = new Bundle();
	private long lastId;

	public MarketBillingService(Context app) {
		this.app = app;
	}

	@Override
	public Bundle sendBillingRequest(Bundle request) {
		String method = request.getString("method");
		Bundle answer = new Bundle();
		if ("checkBillingSupported".equals(method)) {
			// 0: RESULT_OK, 3: RESULT_BILLING_UNAVAILABLE
			answer.putInt("response", supported ? 0 : 3);
		} else if ("getPurchases".equals(method)) {
			answer.putAll(owned);
		} else {
			// requestPurchase or restoreTransactions: answered by RESPONSE_CODE, 1 being
			// RESULT_USER_CANCELED
			answer.putLong("requestId", ++lastId);
			send(new Intent(RESPONSE_CODE).putExtra("requestId", lastId)
					.putExtra("response", "requestPurchase".equals(method) ? 1 : supported ? 0 : 3));
		}
		return answer;
	}

	/**
	 * Test-only: a user bought productId; the app is told its new purchase state.
	 */
	public void grant(String productId) {
		owned.putInt(productId, owned.getInt(productId) + 1);
		send(new Intent(PURCHASE_STATE_CHANGED).putExtra("orderId", Long.toString(++lastId))
				.putExtra("productId", productId).putExtra("count", owned.getInt(productId)));
	}

	private void send(Intent intent) {
		app.startService(intent.setPackage(app.getPackageName()));
	}
}
