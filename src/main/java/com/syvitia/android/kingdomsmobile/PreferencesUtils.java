/*
 * Thin static wrappers: each call looks up the named preferences file and reads or writes one key.
 */
package com.syvitia.android.kingdomsmobile;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in one private SharedPreferences file of the app. Callers may pass the
 * activity or the application, both reach the same file.
 */
public class PreferencesUtils {
	public static final String PREFERENCE_NAME = "kingdomsmobile_preferences";

	/**
	 * Returns true when the value was written.
	 */
	public static boolean putString(Context context, String key, String value) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		// commit writes synchronously and reports the result, so this call blocks until the write
		// is done.
		return editor.commit();
	}

	/**
	 * Returns "" for a missing key, never null.
	 */
	public static String getString(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// A key stored with a non-string value makes getString throw ClassCastException.
		return settings.getString(key, "");
	}
}
