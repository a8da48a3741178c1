/*
 * Plays the device's side in Robolectric tests of the call service. It registers a billing store
 * and the service's own binder as the targets of their bind intents, hands started intents to
 * onStartCommand and pumps the loopers. The store is cached per Application, so all binds in one
 * test meet the same store and the next test gets a fresh one. engine, deliver and idle take the
 * service that service() returns.
 */
package com.ixtebex.fcall.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.IMarketBillingService;
import com.android.vending.billing.MarketBillingService;
import com.ixtebex.fcall.AppConstants;
import com.ixtebex.fcall.CallHelper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What Android and the device do for the app under test, and no more.
 */
public class Host {
	private static Application storeApp;
	private static MarketBillingService store;

	/** The app store's billing service of this test's device, handed to binds of its intent. */
	public static MarketBillingService store() {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric gives each test a new Application, so this comparison builds and registers a
		// store once per test and reuses it within that test.
		if (storeApp != app) {
			storeApp = app;
			store = new MarketBillingService(app);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(IMarketBillingService.BIND),
					new ComponentName("com.android.vending", MarketBillingService.class.getName()), store);
		}
		return store;
	}

	/** Creates the service as Android does for the first start or bind, and hands its binder to binds. */
	public static FutureCallService service() {
		Application app = RuntimeEnvironment.getApplication();
		// Resetting first means CallHelper's prefs field refers to no earlier test's app when the
		// service is created.
		reset();
		// The store's binding is registered before the service is created, so any bind made during
		// create already finds it.
		store();
		FutureCallService service = Robolectric.buildService(FutureCallService.class,
				AppConstants.bindServiceIntent).create().get();
		// Later bindService calls with this intent get this instance's binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(AppConstants.bindServiceIntent,
				new ComponentName(app, FutureCallService.class), service.onBind(AppConstants.bindServiceIntent));
		return service;
	}

	/** A new process: CallHelper's preferences cache holds nothing from an earlier test's app. */
	public static void reset() {
		try {
			java.lang.reflect.Field prefs = CallHelper.class.getDeclaredField("prefs");
			prefs.setAccessible(true);
			// The field is static, so the target object is null; setting it to null drops whatever
			// was cached.
			prefs.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static FutureCallEngine engine(FutureCallService service) {
		// The cast requires onBind to return the engine itself; any other binder type fails here
		// with ClassCastException.
		return (FutureCallEngine) service.onBind(AppConstants.bindServiceIntent);
	}

	/** Delivers each intent started for the service to its onStartCommand, as Android does. */
	public static void deliver(FutureCallService service) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		// Start ids begin at 1 on every call of deliver.
		int startId = 1;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			service.onStartCommand(intent, 0, startId++);
		}
	}

	/** Runs the main looper and the engine's thread until both have nothing due. */
	public static void idle(FutureCallService service) {
		// Work run on one looper may post to the other, so the two are alternated three times and
		// the main looper gets a last pass; a chain of posts longer than that stays pending.
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(engine(service).handler.getLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits, running the main looper, until done holds or the seconds given have passed. */
	public static void until(BooleanSupplier done, int seconds) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		// Polls every 10 ms, running main-looper tasks, for work done on real threads; with
		// seconds 5 the end lies 5000 ms ahead, and the final assert fails the test on timeout.
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(done.getAsBoolean());
	}
}
