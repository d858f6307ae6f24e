/*
 * WeGamersIMAuth keeps one registered instance and calls onComplete on it for each answer passed
 * to responseAuthResult.
 */
package com.syvitia.android.wegamers.auth;

/**
 * Callback for the answer to an auth request. iRet is one of WeGamersConstant's result codes;
 * authInfo is null when there is nothing to send (e.g. not logged in). May be called off the UI
 * thread.
 */
public interface IAuthResponse {
	void onComplete(int iRet, AuthInfo authInfo);
}
