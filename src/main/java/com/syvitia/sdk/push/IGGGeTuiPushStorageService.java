/*
 * Opens one private preferences file at construction and writes the game id under a single key.
 * commit saves synchronously, so the value is stored when setGameId returns, and a null id removes
 * the key.
 */
package com.syvitia.sdk.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the GeTui push service's values in the app's preferences; IGGSDK stores the game id here.
 */
public class IGGGeTuiPushStorageService {

	private static final String STORAGE_NAME = "igg_getui_push_storage";
	private static final String KEY_GAME_ID = "game_id";

	private SharedPreferences preferences;

	public IGGGeTuiPushStorageService(Context context) {
		this.preferences = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
	}

	public void setGameId(String gameId) {
		preferences.edit().putString(KEY_GAME_ID, gameId).commit();
	}
}
