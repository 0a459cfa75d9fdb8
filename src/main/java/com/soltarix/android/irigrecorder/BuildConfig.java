package com.soltarix.android.irigrecorder;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
