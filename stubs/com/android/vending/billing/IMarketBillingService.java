package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in: the binder contract of the app store's in-app billing service, a service of another
 * app on a device, written from BillingHelper's calls. One call takes a request Bundle ("method"
 * and its arguments) and returns the store's answer; answers that come later reach the app as
 * the store's intents (actions below), which Android delivers by starting the app's service.
 */
public interface IMarketBillingService extends IInterface {
	String BIND = "com.android.vending.billing.MarketBillingService.BIND";
	String RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
	String PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";

	Bundle sendBillingRequest(Bundle request) throws RemoteException;

	abstract class Stub extends Binder implements IMarketBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The service itself in the same process, else a proxy writing each call as a transaction.
		 */
		public static IMarketBillingService asInterface(final IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (local != null) {
				return (IMarketBillingService) local;
			}
			return new IMarketBillingService() {
				public IBinder asBinder() {
					return binder;
				}

				public Bundle sendBillingRequest(Bundle request) throws RemoteException {
					Parcel data = Parcel.obtain();
					Parcel reply = Parcel.obtain();
					try {
						data.writeInterfaceToken(DESCRIPTOR);
						data.writeBundle(request);
						binder.transact(FIRST_CALL_TRANSACTION, data, reply, 0);
						reply.readException();
						return reply.readBundle();
					} finally {
						reply.recycle();
						data.recycle();
					}
				}
			};
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code != FIRST_CALL_TRANSACTION) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			Bundle answer = sendBillingRequest(data.readBundle());
			reply.writeNoException();
			reply.writeBundle(answer);
			return true;
		}
	}
}
