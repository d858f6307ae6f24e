/*
 * init settles the id once per process. It takes the UUID stored in the file, or makes a new one
 * when that fails, and then writes it back so that file and memory agree. Later init calls keep
 * the UUID already in memory. getDeviceUuid returns null until the first init.
 */
package com.syvitia.android.kingdomsmobile;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * One UUID per device, kept in the file "device_id" of the app's files dir so that it stays the
 * same across launches. A new one is made from the Android id, or at random when there is none
 * (or it is the id many old devices share). init must run before the getters.
 */
public class DeviceUuidFactory {
	private static final String DEVICE_ID_FILE = "device_id";
	private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

	private static Context s_context = null;
	private static UUID s_uuid = null;

	public static synchronized void init(Context context) {
		// The application context is kept, so the static field never holds an activity.
		s_context = context.getApplicationContext();
		if (s_uuid == null) {
			try {
				// trim lets a stored id with a trailing newline still parse. A missing file makes
				// readIdFile return null, and calling trim on that null throws into the catch.
				s_uuid = UUID.fromString(readIdFile().trim());
			} catch (Exception e) {
				// No file yet, or it holds no UUID.
				s_uuid = newUuid();
			}
		}
		getDeviceIdAndDofile();
	}

	public static UUID getDeviceUuid() {
		return s_uuid;
	}

	/**
	 * Returns the device id in text form and writes it to the id file when the file does not
	 * hold it yet.
	 */
	public static synchronized String getDeviceIdAndDofile() {
		String strId = s_uuid.toString();
		File idFile = getIdFile();
		// Writes only when the file is missing or its text differs, so a normal launch does no
		// write.
		if (!strId.equals(readIdFile())) {
			try {
				FileOutputStream out = new FileOutputStream(idFile);
				out.write(strId.getBytes(Charset.forName("UTF-8")));
				out.close();
			} catch (Exception e) {
				Log.e("DeviceUuidFactory", "cannot write " + idFile + ": " + e);
			}
		}
		return strId;
	}

	/**
	 * Returns null when the file is absent.
	 */
	private static String readIdFile() {
		File idFile = getIdFile();
		return idFile.exists() ? CommonUtility.getFileText(idFile) : null;
	}

	private static File getIdFile() {
		return new File(s_context.getFilesDir(), DEVICE_ID_FILE);
	}

	private static UUID newUuid() {
		String aid = Settings.Secure.getString(s_context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (aid != null && aid.length() > 0 && !SHARED_ANDROID_ID.equals(aid)) {
			// nameUUIDFromBytes is deterministic, so the same Android id always yields the same
			// UUID, even after the file is lost.
			return UUID.nameUUIDFromBytes(aid.getBytes(Charset.forName("UTF-8")));
		}
		return UUID.randomUUID();
	}
}
