package com.facebook;

import java.util.Date;

/**
 * Stand-in for the Facebook SDK's AccessToken (not rebuilt): the token of the Facebook account
 * the person logged in with (see login.LoginManager), its user id and expiry; the current token
 * is set by a login and cleared by logOut.
 */
public final class AccessToken {

	private static AccessToken currentAccessToken;

	private final String token;
	private final String userId;
	private final String userName;
	private final Date expires;

	public AccessToken(String token, String userId, String userName, Date expires) {
		this.token = token;
		this.userId = userId;
		this.userName = userName;
		this.expires = expires;
	}

	public static synchronized AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	/**
	 * This only sets a static field, while the real SDK also caches the token and tells token
	 * trackers about the change.
	 */
	public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
		currentAccessToken = accessToken;
	}

	public boolean isExpired() {
		return new Date().after(expires);
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	/** The account's name, as the Graph /me stand-in answers it. */
	String getUserName() {
		return userName;
	}
}
