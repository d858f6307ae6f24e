package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for the Google Cloud Messaging client of Google Play services (not rebuilt): register
 * hands out this device's registration id for the sender ids, the same one until unregister, kept
 * for the life of the process. Like the real calls, register and unregister block and belong on
 * a worker thread.
 */
public class GoogleCloudMessaging {

	private static GoogleCloudMessaging instance;

	private static String registrationId;

	private GoogleCloudMessaging() {
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}

	/** Throws IOException("INVALID_SENDER") without a sender id. */
	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
			throw new IOException("INVALID_SENDER");
		}
		synchronized (GoogleCloudMessaging.class) {
			if (registrationId == null) {
				registrationId = UUID.randomUUID().toString();
			}
			return registrationId;
		}
	}

	/** Makes the registration id invalid; the next register hands out a new one. */
	public void unregister() throws IOException {
		synchronized (GoogleCloudMessaging.class) {
			registrationId = null;
		}
	}

	/** Releases this client; getInstance makes a new one. */
	public void close() {
		synchronized (GoogleCloudMessaging.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}
}
