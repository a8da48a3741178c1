/*
 * Robolectric tests that run the app's service against the store that Host provides. Each test
 * starts from Host.reset, and start creates the service and then idles, delivers its intents and
 * idles again, so a second start acts like the next launch. Lasting state is checked in the
 * settings preferences, and errors in the activities that were started.
 */
package com.ixtebex.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.android.vending.billing.IMarketBillingService;
import com.ixtebex.fcall.R;
import com.ixtebex.fcall.service.FutureCallService;
import com.ixtebex.fcall.service.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void newProcess() {
		Host.reset();
	}

	FutureCallService start() {
		FutureCallService s = Host.service();
		Host.idle(s);
		Host.deliver(s);
		Host.idle(s);
		return s;
	}

	boolean pref(String key) {
		return app.getSharedPreferences("settings", 0).getBoolean(key, false);
	}

	boolean billingError() {
		Intent i;
		boolean shown = false;
		// Drains every started activity, so a later call sees only the newer ones.
		while ((i = shadowOf(app).getNextStartedActivity()) != null) {
			shown |= app.getString(R.string.err_msg_billing_connect_error).equals(i.getStringExtra("Message"));
		}
		return shown;
	}

	@Test
	public void restoresOnFirstStartThenReadsPurchases() {
		FutureCallService s = start();
		assertTrue(pref("billingInitialized"));
		assertFalse(pref("proVersion"));
		s.onDestroy();
		s = start();
		assertFalse(pref("proVersion"));
		// another app's forged purchase state
		app.startService(new Intent(IMarketBillingService.PURCHASE_STATE_CHANGED).setPackage(app.getPackageName())
				.putExtra("productId", "pro_version").putExtra("count", 1));
		// The forged intent reaches the service; the store's purchases do not list the product, so
		// the count is 0.
		Host.deliver(s);
		Host.idle(s);
		// The count comes from the store's answer and not from the intent's extra, so proVersion
		// stays off.
		assertFalse(pref("proVersion"));
		assertFalse(Host.engine(s).getModel().settings.proVersion);
		// A real grant makes getPurchases report the product, so the next delivery turns
		// proVersion on.
		Host.store().grant("pro_version");
		Host.deliver(s);
		Host.idle(s);
		assertTrue(pref("proVersion"));
		s.onDestroy();
		start();
		assertTrue(pref("proVersion"));
		assertFalse(billingError());
	}

	@Test
	public void unsupportedStoreShowsError() {
		// With the store unsupported, every start shows the connect error, not only the first.
		Host.store().supported = false;
		start().onDestroy();
		assertTrue(billingError());
		start();
		assertTrue(billingError());
	}
}
