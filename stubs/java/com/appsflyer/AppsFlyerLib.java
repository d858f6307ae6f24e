/*
 * The real SDK sends the key, user id, installs and events to AppsFlyer's servers over the
 * network, and none of that happens in this stub.
 */
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib (not rebuilt): sends nothing; it prints and keeps
 * each call as a line, e.g. "setAppsFlyerKey(KEY)", "sendTracking" or
 * "trackEvent(name, {g_id=1, userid=})", for a test to read with take(). getAppsFlyerUID gives one
 * id per install, kept in the app's preferences.
 */
public class AppsFlyerLib {

	private static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private static void keep(String call) {
		calls.add(call);
		System.out.println("appsflyer <- " + call);
	}

	public static void setAppsFlyerKey(String key) {
		keep("setAppsFlyerKey(" + key + ")");
	}

	public static void setCustomerUserId(String id) {
		keep("setCustomerUserId(" + id + ")");
	}

	public static void sendTracking(Context context) {
		keep("sendTracking");
	}

	public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		keep("trackEvent(" + eventName + ", " + new TreeMap<String, Object>(eventValues) + ")");
	}

	public static synchronized String getAppsFlyerUID(Context context) {
		SharedPreferences settings = context.getSharedPreferences("appsflyer_standin", Context.MODE_PRIVATE);
		String uid = settings.getString("uid", null);
		if (uid == null) {
			uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
			settings.edit().putString("uid", uid).commit();
		}
		return uid;
	}

	/** Returns the calls kept since the last take, and forgets them. */
	public static List<String> take() {
		synchronized (calls) {
			List<String> taken = new ArrayList<String>(calls);
			calls.clear();
			return taken;
		}
	}
}
