/*
 * Plain bean with no checks: each getter returns what its setter stored, and null until set.
 * WeGamersIMAuth.sendAuthInfo encrypts every field it carries and passes a null field on as null.
 */
package com.syvitia.android.wegamers.auth;

/**
 * Result of an IM authorisation request: the game id, the game's user id, the auth code (token)
 * from the login server and the user's IGG id.
 */
public class AuthInfo {
	private String gameId;
	private String gameUserId;
	private String token;
	private String userIggId;

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getGameUserId() {
		return gameUserId;
	}

	public void setGameUserId(String gameUserId) {
		this.gameUserId = gameUserId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUserIggId() {
		return userIggId;
	}

	public void setUserIggId(String userIggId) {
		this.userIggId = userIggId;
	}
}
