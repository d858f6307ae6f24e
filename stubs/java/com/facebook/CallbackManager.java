package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's CallbackManager (not rebuilt). The stand-in's login screen
 * (login.LoginManager) answers the registered callback itself, so no activity result is ever the
 * Facebook login's: onActivityResult handles none and returns false.
 */
public interface CallbackManager {

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {

		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					// This always returns false, while the real manager passes the Facebook
					// login's result on to the registered callbacks.
					return false;
				}
			};
		}
	}
}
