package com.b.a.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the licence checker library's checker (no registry serves the library). There is
 * no licence server here, so every check is refused as not licensed.
 */
public final class LicenseChecker {
	/**
	 * The refusal reason for "not licensed".
	 */
	public static final int NOT_LICENSED = 561;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public LicenseChecker(Context context) {
	}

	/**
	 * Calls back a(NOT_LICENSED) later on the main thread.
	 */
	public void a(final m callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.a(NOT_LICENSED);
			}
		});
	}

	/**
	 * Ends the checker. Nothing is held, so nothing is released.
	 */
	public void c() {
	}
}
