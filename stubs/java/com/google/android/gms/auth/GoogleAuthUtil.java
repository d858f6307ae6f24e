package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' GoogleAuthUtil (Google sign-in, not rebuilt). A token is
 * given only for a Google account present in the device's AccountManager, and only once the person
 * has granted that account's consent (setConsent, called by the session runner or a test); until
 * then getToken asks for consent with UserRecoverableAuthException. A token reads
 * "ya29.<account name, URL-safe Base64>.<random>", so the account server stand-in can tell whose
 * it is, as the real server asks Google.
 */
public final class GoogleAuthUtil {

	private static final Map<String, Boolean> consent = new HashMap<String, Boolean>();
	private static final Map<String, String> tokens = new HashMap<String, String>();
	private static final SecureRandom random = new SecureRandom();

	private GoogleAuthUtil() {
	}

	/** The person's answer on the consent screen for the account: granted, or not (yet). */
	public static synchronized void setConsent(String accountName, boolean granted) {
		consent.put(accountName, granted);
	}

	/**
	 * The scope and the thread are ignored, while the real call fetches a token for that scope
	 * from Google and throws IllegalStateException on the main thread.
	 */
	public static synchronized String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		if (accountName == null || accountName.isEmpty()) {
			throw new IllegalArgumentException("Account name cannot be empty");
		}
		boolean present = false;
		for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
			present |= account.name.equals(accountName);
		}
		if (!present) {
			throw new GoogleAuthException("BadUsername");
		}
		if (!Boolean.TRUE.equals(consent.get(accountName))) {
			throw new UserRecoverableAuthException("NeedPermission",
					new Intent("com.google.android.gms.auth.CONSENT").putExtra("authAccount", accountName));
		}
		String token = tokens.get(accountName);
		if (token == null) {
			byte[] nonce = new byte[16];
			random.nextBytes(nonce);
			token = "ya29." + Base64.encodeToString(accountName.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING)
					+ "." + Base64.encodeToString(nonce, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
			tokens.put(accountName, token);
		}
		return token;
	}

	/** Drops the token from the cache, so the next getToken gives a new one. */
	public static synchronized void invalidateToken(Context context, String token) {
		tokens.values().remove(token);
	}
}
