/*
 * Replaces ContextImpl's check on service intents with an empty one that accepts every intent, so
 * Host's implicit BIND intent for the store can be bound.
 */
package com.ixtebex.fcall.service;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's side: Android lets an app of targetSdkVersion 17 start and bind services with
 * implicit intents, which Robolectric refuses whatever the target.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class HostContextImpl extends ShadowContextImpl {
	@Implementation
	protected void validateServiceIntent(Intent service) {
	}
}
