/*
 * Interface between the call screens and the service: one method reads the model, and the others
 * are commands for outgoing calls (start, stop recording, send) and for incoming calls (answer,
 * play, finish). Every method declares RemoteException because calls may cross processes through
 * the proxy.
 */
package com.ixtebex.fcall.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.ixtebex.fcall.model.FutureCallModel;

public interface IFutureCallService extends IInterface {

	public abstract FutureCallModel getModel() throws RemoteException;

	public abstract void startCall(long toCall) throws RemoteException;

	public abstract void stopRecording() throws RemoteException;

	public abstract void sendCall(long callTime) throws RemoteException;

	public abstract void answerCall() throws RemoteException;

	public abstract void playCall() throws RemoteException;

	public abstract void finishCall() throws RemoteException;

}
