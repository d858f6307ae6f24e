/*
 * getUUID picks one id in priority order: the file on the SD card, then this app's copy in private
 * preferences, then a new random UUID, which is saved to preferences at once. Whichever id is
 * chosen is also written to the card when external storage is mounted writable, so later calls
 * find it there first. getSDUUID's three results ("" for nothing, null for unreadable, else the
 * id) all lead to the preferences copy except the last.
 */
package com.syvitia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Device UUIDs kept on the SD card (external storage), where they outlive a reinstall of the app.
 */
public class UUIDUtil {

	private static final String SD_UUID_FILE = "syvitia/.device_uuid";
	private static final String PREFERENCES_NAME = "uuid_util";
	private static final String KEY_UUID = "uuid";

	/**
	 * The UUID saved on the SD card; "" when the card is not mounted or holds none, null when the
	 * saved file cannot be read.
	 */
	public static String getSDUUID(Context context) {
		String state = Environment.getExternalStorageState();
		// Read-only media can still be read, so both mounted states go on; any other state gives
		// "".
		if (!Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return "";
		}
		File file = new File(Environment.getExternalStorageDirectory(), SD_UUID_FILE);
		if (!file.exists()) {
			return "";
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// Trimmed so a trailing newline or space in the file does not become part of the id.
			return FileHelper.readStream(in).trim();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The device UUID for an emulator: the one on the SD card, else the one this app made earlier,
	 * else a new one. A UUID not yet on a writable SD card is saved there too.
	 */
	public static String getUUID(Context context) {
		String uuid = getSDUUID(context);
		// Both null (unreadable) and "" (absent) fall through to the preferences copy.
		if (uuid != null && !uuid.equals("")) {
			return uuid;
		}
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		uuid = preferences.getString(KEY_UUID, null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			preferences.edit().putString(KEY_UUID, uuid).commit();
		}
		// Only fully mounted counts here, since read-only media cannot be written. This point is
		// reached only when the card gave null or "", so an unreadable card file is overwritten
		// with the id from preferences.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// When it can't be written, the card stays without a UUID and this app's copy is used.
			File file = new File(Environment.getExternalStorageDirectory(), SD_UUID_FILE);
			FileHelper.writeSDFromInput(file.getParent(), file.getName(),
					new ByteArrayInputStream(uuid.getBytes(StandardCharsets.UTF_8)));
		}
		return uuid;
	}
}
