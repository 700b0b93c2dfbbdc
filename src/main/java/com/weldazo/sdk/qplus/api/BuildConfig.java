package com.weldazo.sdk.qplus.api;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
