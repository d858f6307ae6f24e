package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * Stand-in for the Play APK expansion downloader library's Helpers (not rebuilt): the expansion
 * file's name and place, and the speed and time texts of a progress report.
 */
public class Helpers {

	/** "main.<versionCode>.<package>.obb", or "patch." for the patch file. */
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	/** The file's full path in the app's obb folder, <external storage>/Android/obb/<package>. */
	public static String generateSaveFileName(Context c, String fileName) {
		return Environment.getExternalStorageDirectory().toString() + Constants.EXP_PATH + c.getPackageName()
				+ File.separator + fileName;
	}

	/** Kilobytes per second, from bytes per millisecond. */
	public static String getSpeedString(float bytesPerMillisecond) {
		return String.format(Locale.US, "%.2f", bytesPerMillisecond * 1000 / 1024);
	}

	/** "h:mm" from an hour on, else "m:ss". */
	public static String getTimeRemaining(long durationInMilliseconds) {
		long seconds = durationInMilliseconds / 1000;
		if (seconds >= 3600) {
			return String.format(Locale.US, "%d:%02d", seconds / 3600, seconds / 60 % 60);
		}
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}
}
