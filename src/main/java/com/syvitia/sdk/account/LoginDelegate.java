/*
 * Asked once per login call, and only when the saved session's type is FACEBOOK.
 */
package com.syvitia.sdk.account;

/**
 * Supplies the third-party platform token with which IGGAccountLogin.login re-validates a saved
 * Facebook session.
 */
public interface LoginDelegate {

	IGGFaceBookPlatformAccessToken thirdPlatformAccessToken();
}
