/*
 * Binder stub for IFutureCallService, written in the AIDL pattern. Callers in the same process get
 * the engine directly through asInterface, while remote callers get a FutureCallServiceProxy.
 * onTransact checks the descriptor, unmarshals the arguments for each code and calls the matching
 * abstract method. The engine implements those methods by posting messages, so for commands the
 * reply only confirms that the request was queued.
 */
package com.ixtebex.fcall.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.ixtebex.fcall.model.FutureCallModel;

public abstract class FutureCallServiceStub extends Binder implements
		IFutureCallService {

	static final String DESCRIPTOR = "com.ixtebex.fcall.service.IFutureCallService";

	/**
	 * The codes are consecutive from FIRST_CALL_TRANSACTION. The proxy must use the same numbers
	 * and write the parcel fields in the same order.
	 */
	static final int TRANSACTION_getModel = IBinder.FIRST_CALL_TRANSACTION;
	static final int TRANSACTION_startCall = IBinder.FIRST_CALL_TRANSACTION + 1;
	static final int TRANSACTION_stopRecording = IBinder.FIRST_CALL_TRANSACTION + 2;
	static final int TRANSACTION_sendCall = IBinder.FIRST_CALL_TRANSACTION + 3;
	static final int TRANSACTION_answerCall = IBinder.FIRST_CALL_TRANSACTION + 4;
	static final int TRANSACTION_playCall = IBinder.FIRST_CALL_TRANSACTION + 5;
	static final int TRANSACTION_finishCall = IBinder.FIRST_CALL_TRANSACTION + 6;
	
	/**
	 * Construct the stub and attach it to the interface.
	 */
	public FutureCallServiceStub() {
		// Registers this object under DESCRIPTOR, so that queryLocalInterface in asInterface
		// returns it without a proxy.
		this.attachInterface(this, DESCRIPTOR);
	}

	/**
	 * Cast an IBinder object into an com.ixtebex.fcall.service.IFutureCallService
	 * interface, generating a proxy if needed.
	 */
	public static IFutureCallService asInterface(IBinder obj) {
		if ((obj == null)) {
			return null;
		}
		// A local match is returned as the object itself; otherwise calls go through a proxy that
		// marshals into parcels.
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (((iin != null) && (iin instanceof IFutureCallService))) {
			return ((IFutureCallService) iin);
		}
		return new FutureCallServiceProxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		boolean ret = true;
		switch (code) {
		case INTERFACE_TRANSACTION: {
			reply.writeString(DESCRIPTOR);
			break;
		}
		case TRANSACTION_getModel: {
			data.enforceInterface(DESCRIPTOR);
			FutureCallModel model = this.getModel();
			reply.writeNoException();
			// Writes a 1 or 0 marker before the model, so the reader knows whether a parcel
			// follows or the result is null.
			if ((model != null)) {
				reply.writeInt(1);
				model.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			} else {
				reply.writeInt(0);
			}
			break;
		}
		case TRANSACTION_startCall: {
			data.enforceInterface(DESCRIPTOR);
			long toCall = data.readLong();
			this.startCall(toCall);
			reply.writeNoException();
			break;
		}
		case TRANSACTION_stopRecording: {
			data.enforceInterface(DESCRIPTOR);
			this.stopRecording();
			reply.writeNoException();
			break;
		}
		case TRANSACTION_sendCall: {
			data.enforceInterface(DESCRIPTOR);
			long calltime = data.readLong();
			this.sendCall(calltime);
			reply.writeNoException();
			break;
		}
		case TRANSACTION_answerCall: {
			data.enforceInterface(DESCRIPTOR);
			this.answerCall();
			reply.writeNoException();
			break;
		}
		case TRANSACTION_playCall: {
			data.enforceInterface(DESCRIPTOR);
			this.playCall();
			reply.writeNoException();
			break;
		}
		case TRANSACTION_finishCall: {
			data.enforceInterface(DESCRIPTOR);
			this.finishCall();
			reply.writeNoException();
			break;
		}
		default: {
			// Unknown codes are passed to Binder, which returns false for codes it does not
			// handle.
			ret = super.onTransact(code, data, reply, flags);
		}
		}
		return ret;
	}
}
