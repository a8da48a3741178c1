package com.ixtebex.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

// TODO(issue 7): talk to the store
public class BillingHelper {
	public BillingHelper(Context context, BillingListener listener, Handler handler) {
	}

	public void release() {
	}

	public boolean requestPurchase(Activity activity, String productId, String type, String payload) {
		return false;
	}

	public void handleIntent(Intent intent, int startId) {
	}

	public List<ProductEntry> getPurchases() {
		return new ArrayList<ProductEntry>();
	}

	public boolean isSupported() {
		return true;
	}
}
