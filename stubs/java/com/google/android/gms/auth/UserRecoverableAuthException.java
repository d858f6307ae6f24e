package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Stand-in for Google Play services' UserRecoverableAuthException (not rebuilt): the person must
 * act first; getIntent is the screen to start for that (e.g. the consent screen).
 */
public class UserRecoverableAuthException extends GoogleAuthException {

	private final Intent intent;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
		this.intent = intent;
	}

	public Intent getIntent() {
		return intent == null ? null : new Intent(intent);
	}
}
