package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.Date;

/**
 * Stand-in for the Facebook SDK's LoginManager and its login screen (not rebuilt). The screen's
 * answer is the person's, given beforehand by the session runner or a test: setAnswer(id, name)
 * logs in as that Facebook account, setCancel() cancels; with no answer the login fails
 * (onError). The answer goes, on the main thread, to the callback registered last. A token reads
 * "EAA.<user id, URL-safe Base64>.<random>", so the account server stand-in can tell whose it is,
 * as the real server asks Facebook; it is valid for 60 days.
 */
public final class LoginManager {

	private static final LoginManager instance = new LoginManager();
	private static final SecureRandom random = new SecureRandom();

	private static String answerUserId;
	private static String answerName;
	private static boolean answerCancel;

	private FacebookCallback<LoginResult> callback;

	private LoginManager() {
	}

	public static LoginManager getInstance() {
		return instance;
	}

	/** The person logs in as this Facebook account from now on; a null id takes the answer back. */
	public static synchronized void setAnswer(String userId, String name) {
		answerUserId = userId;
		answerName = name;
		answerCancel = false;
	}

	/** The person cancels the Facebook login from now on. */
	public static synchronized void setCancel() {
		answerUserId = null;
		answerCancel = true;
	}

	/**
	 * The callback manager is ignored, while the real call registers the callback with it and
	 * answers through the activity result.
	 */
	public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	/**
	 * No activity is started and the permissions are ignored, while the real call opens the
	 * Facebook login screen and asks for those permissions.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		final FacebookCallback<LoginResult> target;
		final String userId;
		final String name;
		final boolean cancel;
		synchronized (this) {
			target = callback;
			userId = answerUserId;
			name = answerName;
			cancel = answerCancel;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (cancel) {
					target.onCancel();
				} else if (userId == null) {
					target.onError(new FacebookException("No Facebook account was logged in"));
				} else {
					byte[] nonce = new byte[16];
					random.nextBytes(nonce);
					int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
					String token = "EAA." + Base64.encodeToString(userId.getBytes(StandardCharsets.UTF_8), flags) + "."
							+ Base64.encodeToString(nonce, flags);
					AccessToken accessToken = new AccessToken(token, userId, name,
							new Date(System.currentTimeMillis() + 60L * 24 * 60 * 60 * 1000));
					AccessToken.setCurrentAccessToken(accessToken);
					target.onSuccess(new LoginResult(accessToken));
				}
			}
		});
	}

	/**
	 * This only clears the token, while the real call also clears the current Profile.
	 */
	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
