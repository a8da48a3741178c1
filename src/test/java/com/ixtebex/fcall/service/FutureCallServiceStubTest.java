/*
 * Checks that every call made through the proxy asInterface hands out reaches the stub's own
 * method, as a binder transaction, with its argument intact. It also checks that a stub reporting
 * itself local comes back as is. The builder got records the calls in order.
 */
package com.ixtebex.fcall.service;

import static org.junit.Assert.*;

import android.os.IInterface;

import com.ixtebex.fcall.model.FutureCallModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FutureCallServiceStubTest {
	StringBuilder got = new StringBuilder();

	class Remote extends FutureCallServiceStub {
		boolean remote = true;
		/**
		 * While remote is set, the stub hides itself from asInterface, so the proxy path is taken
		 * even in one process; clearing it falls back to the base lookup.
		 */
		public IInterface queryLocalInterface(String d) { return remote ? null : super.queryLocalInterface(d); }
		public FutureCallModel getModel() { got.append("model "); return null; }
		public void startCall(long t) { got.append("start" + t + " "); }
		public void stopRecording() { got.append("stop "); }
		public void sendCall(long t) { got.append("send" + t + " "); }
		public void answerCall() { got.append("answer "); }
		public void playCall() { got.append("play "); }
		public void finishCall() { got.append("finish"); }
	}

	@Test
	public void transactionsReachTheStub() throws Exception {
		Remote stub = new Remote();
		IFutureCallService p = FutureCallServiceStub.asInterface(stub);
		assertTrue(p instanceof FutureCallServiceProxy);
		assertSame(stub, p.asBinder());
		assertNull(p.getModel());
		// This value lies past the int range and sendCall below gets a negative one, so a long cut
		// to 32 bits or losing its sign would break the string check.
		p.startCall(1234567890123L);
		p.stopRecording();
		p.sendCall(-5L);
		p.answerCall();
		p.playCall();
		p.finishCall();
		assertEquals("model start1234567890123 stop send-5 answer play finish", got.toString());
		stub.remote = false;
		assertSame(stub, FutureCallServiceStub.asInterface(stub));
	}
}
