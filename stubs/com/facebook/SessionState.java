package com.facebook;

public enum SessionState { CREATED, OPENED, CLOSED }
