package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookCallback (not rebuilt): the outcome of a Facebook
 * operation such as the login.
 */
public interface FacebookCallback<RESULT> {

	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
