/*
 * Shared names and codes for the authorization exchange: the broadcast action and its request
 * extra, result-code values, extra keys for returned fields, and extra keys that carry the screen
 * texts AuthActivity reads. Interface fields are implicitly public, static and final.
 */
package com.syvitia.android.wegamers.auth;

public interface WeGamersConstant {
	public final String AUTH_ACTION = "com.syvitia.android.kingdomsmobile.AuthRequestReceiver";
	public final String AUTH_REQUEST_INTENT_SCHEME = "START_AUTH";
	public final String AUTH_RESPONES_SCHEME = "wegamersauth://igg.android.wegamers/respones/";
	public final String AUTH_DES_KEY = "IGG_AUTH_KEY";
	public static final String AUTH_GAMEID = "AUTH_GAMEID";
	public static final String AUTH_GAMEUSERID = "AUTH_GAMEUSERID";
	public static final String AUTH_TOKEN = "AUTH_TOKEN";
	public static final String AUTH_USERIGGID = "AUTH_USERIGGID";
	/**
	 * Result codes: 0 success, 1 not logged in, 2 failed, -1 cancelled by the user.
	 */
	public static final int ERR_AUTH_FAILED = 2;
	public static final int ERR_UNLOGIN = 1;
	public static final int AUTH_OK = 0;
	public static final int ERR_AUTH_CANCEL = -1;
	public static final String ERR_CODE = "ERR_CODE";
	
	/**
	 * These keys name the intent extras that supply the labels, button texts and wait message.
	 */
	public static final String RES_IGG_ID = "RES_IGG_ID";
	public static final String RES_AUTH_LABEL = "RES_AUTH_LABEL";
	public static final String RES_AUTH_CONTENT = "RES_AUTH_CONTENT";
	public static final String RES_AUTH_BUTTON = "RES_AUTH_BUTTON";
	public static final String RES_AUTH_WAITTING = "RES_AUTH_WAITTING";
	public static final String RES_AUTH_CANCEL = "RES_AUTH_CANCEL";
}
