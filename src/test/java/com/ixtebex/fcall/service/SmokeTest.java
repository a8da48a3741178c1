package com.ixtebex.fcall.service;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void starts() {
		FutureCallService s = Host.service();
		Host.idle(s);
		assertNotNull(Host.engine(s).getModel());
	}
}
