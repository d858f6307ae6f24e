package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Play services' advertising id client (not rebuilt): the device has one
 * random advertising id, made on the first request and kept in the app's preferences. While
 * Google Play services is unavailable (setAvailable(false), for the session or a test) the call
 * throws IOException, as the real client may.
 */
public class AdvertisingIdClient {

	private static volatile boolean available = true;

	public static final class Info {
		private final String id;

		Info(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	public static void setAvailable(boolean value) {
		available = value;
	}

	/**
	 * There is no thread check here, while the real call throws IllegalStateException when it is
	 * made on the main thread.
	 */
	public static synchronized Info getAdvertisingIdInfo(Context context) throws IOException {
		if (!available) {
			throw new IOException("Google Play services is not available");
		}
		SharedPreferences preferences = context.getSharedPreferences("google_advertising_id", Context.MODE_PRIVATE);
		String id = preferences.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			preferences.edit().putString("id", id).commit();
		}
		return new Info(id);
	}
}
