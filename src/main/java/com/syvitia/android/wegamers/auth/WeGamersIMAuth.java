/*
 * All state is one static callback slot, so one registration serves the whole process.
 * sendAuthInfo is separate from the callback path: it builds a view intent for the response
 * scheme, attaches the code and the encrypted fields, and starts it.
 */
package com.syvitia.android.wegamers.auth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Relay of the WeGamers IM authorisation: the auth screen registers its callback, the game's
 * AuthRequestReceiver answers through it, and the result goes back to the calling app as an
 * intent to AUTH_RESPONES_SCHEME.
 */
public class WeGamersIMAuth {
	private static final String TAG = "WeGamersIMAuth";
	/**
	 * Each setAuthResponse replaces the previous callback; while none is set, answers are dropped.
	 */
	private static IAuthResponse mAuthResponse = null;

	/** Keeps the one callback that the next answer is handed to. */
	public static void setAuthResponse(IAuthResponse authResponse) {
		mAuthResponse = authResponse;
	}

	/** Hands an answer to the registered callback, on the caller's thread. */
	public static void responseAuthResult(int iRet, AuthInfo authInfo) {
		if (mAuthResponse != null) {
			mAuthResponse.onComplete(iRet, authInfo);
		}
	}

	/**
	 * Sends the result back to the calling app: ERR_CODE as an int, and the AUTH_* values
	 * DES-encrypted with AUTH_DES_KEY and Base64-encoded (absent when authInfo is null).
	 */
	public static void sendAuthInfo(Activity activity, int iRet, AuthInfo authInfo) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(WeGamersConstant.AUTH_RESPONES_SCHEME));
		intent.putExtra(WeGamersConstant.ERR_CODE, iRet);
		if (authInfo != null) {
			intent.putExtra(WeGamersConstant.AUTH_GAMEID, encrypt(authInfo.getGameId()));
			intent.putExtra(WeGamersConstant.AUTH_GAMEUSERID, encrypt(authInfo.getGameUserId()));
			intent.putExtra(WeGamersConstant.AUTH_TOKEN, encrypt(authInfo.getToken()));
			intent.putExtra(WeGamersConstant.AUTH_USERIGGID, encrypt(authInfo.getUserIggId()));
		}
		// When no installed app handles the scheme, the result is only logged and is lost.
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "no app answers " + WeGamersConstant.AUTH_RESPONES_SCHEME);
		}
	}

	/** DES/ECB/PKCS5Padding with the first 8 bytes of AUTH_DES_KEY; null stays null. */
	private static String encrypt(String value) {
		if (value == null) {
			return null;
		}
		try {
			// DESKeySpec throws InvalidKeyException when the key has fewer than 8 bytes, which
			// ends in the IllegalStateException below.
			DESKeySpec keySpec = new DESKeySpec(WeGamersConstant.AUTH_DES_KEY.getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
			// NO_WRAP keeps the Base64 text on one line, with no newline inside the extra.
			return Base64.encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// The failure becomes unchecked, so sendAuthInfo throws before startActivity and no
			// partly encrypted intent is sent.
			throw new IllegalStateException(e);
		}
	}
}
