package com.google.android.gms.auth;

/**
 * Stand-in for Google Play services' GoogleAuthException (not rebuilt): an authentication
 * failure that the person cannot fix, e.g. an account not on the device.
 */
public class GoogleAuthException extends Exception {

	public GoogleAuthException(String message) {
		super(message);
	}
}
