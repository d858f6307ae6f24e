package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's FacebookSdk (not rebuilt): initialising keeps the application
 * context; nothing is contacted.
 */
public final class FacebookSdk {

	private static Context applicationContext;

	private FacebookSdk() {
	}

	public static synchronized void sdkInitialize(Context context) {
		// This only keeps the context, while the real call also reads the app id from the
		// manifest.
		applicationContext = context.getApplicationContext();
	}
}
