package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Stand-in for Google Play services' GooglePlayServicesAvailabilityException (not rebuilt): Play
 * services missing or out of date. The stand-in never throws it.
 */
public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {

	public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
		// The status code is dropped, while the real class keeps it for getConnectionStatusCode.
		super(message, intent);
	}
}
