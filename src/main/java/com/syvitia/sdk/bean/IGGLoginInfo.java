/*
 * Plain mutable holder: the caller fills it through setters before a login, and the login code
 * reads each field back through its getter. Nothing is validated or defaulted here beyond Java's
 * own 0, false and null, so a field never set reads as that default.
 */
package com.syvitia.sdk.bean;

/**
 * Parameters of one login request, read by IGGLoginService.
 */
public class IGGLoginInfo {

	/** Sent as keep_time. */
	private int keepTime;

	/** Device guest id (guest login) or device register id list (Google Play login). */
	private String guest;

	/** Sent as m_key. */
	private String key;

	/** Sent as m_device_type. */
	private String deviceType;

	/** Sent as check_bind_type when set. */
	private String checkBindType;

	/** Sent as getbindtype when set. */
	private String checkAllBindType;

	private String googlePlusToken;

	/** The third-party platform's access key. */
	private String rd_access_key;

	private String platformId;

	/** Account type, sent as s_type. */
	private String type;

	private String gameId;

	/** Sent as facebookinfo. */
	private boolean flag;

	/** WeChat or Amazon auth code. */
	private String authCode;

	/**
	 * An int, so an unset keep time reads 0, never null.
	 */
	public int getKeepTime() {
		return keepTime;
	}

	public void setKeepTime(int keepTime) {
		this.keepTime = keepTime;
	}

	public String getGuest() {
		return guest;
	}

	public void setGuest(String guest) {
		this.guest = guest;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * This class has no setter for checkBindType, checkAllBindType, flag or authCode. On any
	 * object built through it, those fields keep their defaults: null, null, false and null.
	 */
	public String getCheckBindType() {
		return checkBindType;
	}

	public String getCheckAllBindType() {
		return checkAllBindType;
	}

	public String getGooglePlusToken() {
		return googlePlusToken;
	}

	public void setGooglePlusToken(String googlePlusToken) {
		this.googlePlusToken = googlePlusToken;
	}

	public String getRd_access_key() {
		return rd_access_key;
	}

	public void setRd_access_key(String rd_access_key) {
		this.rd_access_key = rd_access_key;
	}

	public String getPlatformId() {
		return platformId;
	}

	public void setPlatformId(String platformId) {
		this.platformId = platformId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	/**
	 * A primitive, so it reads false until set; the accessor is named getFlag, not isFlag.
	 */
	public boolean getFlag() {
		return flag;
	}

	public String getAuthCode() {
		return authCode;
	}
}
