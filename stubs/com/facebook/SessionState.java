package com.facebook;

/**
 * Stand-in for the Facebook SDK's session states (see Session).
 */
public enum SessionState { CREATED, OPENED, OPENED_TOKEN_UPDATED }
