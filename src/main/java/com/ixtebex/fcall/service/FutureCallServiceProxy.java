/*
 * Client side of the binder interface: each method writes the stub's descriptor, transacts with
 * the stub's code and then reads the exception slot of the reply. Only getModel reads a result;
 * the other methods share call, which writes at most one long. Parcels are obtained for each call
 * and recycled in finally, so they go back to the pool even when transact throws.
 */
package com.ixtebex.fcall.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.ixtebex.fcall.model.FutureCallModel;

/**
 * Remote side of FutureCallServiceStub: each call is written as the stub's transaction, with the
 * same descriptor and codes.
 */
class FutureCallServiceProxy implements IFutureCallService {
	/**
	 * The service's binder; every transaction goes through it, and asBinder returns it unchanged.
	 */
	private IBinder remote;

	FutureCallServiceProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	@Override
	public FutureCallModel getModel() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(FutureCallServiceStub.DESCRIPTOR);
			// Flag 0 makes this a blocking call that waits for the reply.
			remote.transact(FutureCallServiceStub.TRANSACTION_getModel, data, reply, 0);
			// Rethrows any exception the stub wrote before the result is read.
			reply.readException();
			// The stub writes a 1/0 presence flag before the model.
			if (reply.readInt() != 0) {
				return (FutureCallModel) FutureCallModel.CREATOR.createFromParcel(reply);
			}
			return null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void startCall(long toCall) throws RemoteException {
		// The one long is the call time in milliseconds, as CallOutDialingActivity passes it.
		call(FutureCallServiceStub.TRANSACTION_startCall, true, toCall);
	}

	@Override
	public void stopRecording() throws RemoteException {
		// hasArg is false, so the 0 is not written and the parcel holds only the token.
		call(FutureCallServiceStub.TRANSACTION_stopRecording, false, 0);
	}

	@Override
	public void sendCall(long callTime) throws RemoteException {
		call(FutureCallServiceStub.TRANSACTION_sendCall, true, callTime);
	}

	@Override
	public void answerCall() throws RemoteException {
		call(FutureCallServiceStub.TRANSACTION_answerCall, false, 0);
	}

	@Override
	public void playCall() throws RemoteException {
		call(FutureCallServiceStub.TRANSACTION_playCall, false, 0);
	}

	@Override
	public void finishCall() throws RemoteException {
		call(FutureCallServiceStub.TRANSACTION_finishCall, false, 0);
	}

	/**
	 * Sends a transaction that carries at most one long and returns nothing.
	 */
	private void call(int code, boolean hasArg, long arg) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(FutureCallServiceStub.DESCRIPTOR);
			if (hasArg) {
				// Written only when hasArg is set, so the stub reads a long for startCall and
				// sendCall only.
				data.writeLong(arg);
			}
			remote.transact(code, data, reply, 0);
			// Nothing comes back except the exception slot.
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
