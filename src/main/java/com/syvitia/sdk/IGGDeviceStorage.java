/*
 * Each instance opens the private preferences file "igg_device_storage". All instances share that
 * file, so a value written through one is read through another.
 */
package com.syvitia.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the device UID ("uuid=..", "mac=..", "aid=..", "gaid=G,mac=M,aid=A") and the emulator
 * flag in the app's preferences.
 */
public class IGGDeviceStorage {

	private static final String STORAGE_NAME = "igg_device_storage";
	private static final String KEY_DEVICE_UID = "device_uid";
	private static final String KEY_EMULATOR = "emulator_flag";

	private SharedPreferences preferences;

	public IGGDeviceStorage(Context context) {
		this.preferences = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
	}

	/** The stored UID, "" when none is stored. */
	public String currentDeviceUID() {
		return preferences.getString(KEY_DEVICE_UID, "");
	}

	public void setDeviceUID(String deviceUID) {
		// commit writes synchronously and blocks the caller until the value is stored.
		preferences.edit().putString(KEY_DEVICE_UID, deviceUID).commit();
	}

	public void setEmulatorFlag(boolean isEmulator) {
		// Stored under its own key, independent of the UID.
		preferences.edit().putBoolean(KEY_EMULATOR, isEmulator).commit();
	}
}
