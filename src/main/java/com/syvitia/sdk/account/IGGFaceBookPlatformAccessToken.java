/*
 * Plain bean: the getters return what the setters stored, and null until set. IGGAccountLogin
 * reads both when it re-checks a saved Facebook session.
 */
package com.syvitia.sdk.account;

/**
 * Facebook credentials for an IGG login: the Facebook token and user id.
 */
public class IGGFaceBookPlatformAccessToken {

	private String tokenString;
	private String userID;

	public String getTokenString() {
		return tokenString;
	}

	public void setTokenString(String tokenString) {
		this.tokenString = tokenString;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}
}
