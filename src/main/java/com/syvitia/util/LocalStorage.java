/*
 * Each instance wraps one private preferences file chosen by name, and instances with the same
 * name share the same data. Reads return fixed defaults for missing keys. Every write commits
 * synchronously, so the value is stored when the method returns.
 */
package com.syvitia.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small key/value store kept in the app's preferences file of the given name.
 */
public class LocalStorage {

	private SharedPreferences preferences;

	public LocalStorage(Context context, String name) {
		this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** The stored string, null when absent. */
	public String readString(String key) {
		// A missing key and a stored null both read as null.
		return preferences.getString(key, null);
	}

	/** The stored flag, false when absent. */
	public boolean readBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	/** The stored number, 0 when absent. */
	public long readLong(String key) {
		// A stored 0 and a missing key cannot be told apart; the same holds for false in
		// readBoolean.
		return preferences.getLong(key, 0);
	}

	public void writeString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public void writeBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public void writeLong(String key, long value) {
		preferences.edit().putLong(key, value).commit();
	}
}
