package com.syvitia.sdk.account;

/**
 * Result of an IGGAccountLogin login, called on the main thread.
 */
public interface LoginListener {

	/** session is null when the login failed; otherwise isValid tells whether it can be used. */
	void onLoginFinished(IGGAccountSession session);

	/**
	 * The server refused the key of the saved session. hasPreviousSession is true when a saved
	 * session was re-validated; expiredSession is that session.
	 */
	void onLocalSessionExpired(boolean hasPreviousSession, IGGAccountSession expiredSession);
}
