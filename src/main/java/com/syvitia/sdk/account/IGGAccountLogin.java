/*
 * Each entry point builds an IGGLoginInfo and hands it to a new IGGLoginService. It then turns the
 * callback result into a session through save, which persists it and makes it current. login
 * chooses its path from the saved session: guest login, hand back as is, Facebook re-login, or a
 * key check followed by a bind-state query. Google Play login first gets a token on a background
 * task.
 */
package com.syvitia.sdk.account;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;
import com.syvitia.sdk.bean.IGGLoginInfo;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGLoginService;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs the player in to the IGG account server through IGGLoginService. A login that succeeds is
 * saved and becomes IGGAccountSession.currentSession. Listeners are called on the main thread.
 */
public class IGGAccountLogin {

	private static final String TAG = "IGGAccountLogin";

	/** Seconds the server keeps an issued access key valid: 30 days. */
	private static final int KEEP_TIME = 30 * 24 * 60 * 60;

	public interface SwitchLoginListener {
		/** session is null when the login failed; this class always passes bindFirst false. */
		void onSwitchLoginFinished(IGGAccountSession session, boolean bindFirst);
	}

	/**
	 * Logs in with the saved session: its key is checked again with the server (a Facebook
	 * session logs in again with the delegate's token). With no saved session the device guest
	 * logs in. A session with an IGG id but no key is handed back as it is (invalid), and a key
	 * the server refuses is reported through onLocalSessionExpired.
	 */
	public void login(final LoginListener listener, LoginDelegate delegate) {
		// An in-memory session wins, and only without one is the stored session read.
		// restoreAsCurrent never returns null, so saved is always set.
		IGGAccountSession saved = IGGAccountSession.currentSession != null ? IGGAccountSession.currentSession
				: IGGAccountSession.restoreAsCurrent();
		// An empty IGG id means nothing usable was stored, so the device logs in as a new guest.
		if (saved.getIGGId().equals("")) {
			loginAsGuest(new IGGDeviceGuest(), listener);
		} else if (!saved.isValid()) {
			listener.onLoginFinished(saved);
		} else if (saved.getLoginType() == IGGLoginType.FACEBOOK && delegate != null) {
			IGGFaceBookPlatformAccessToken token = delegate.thirdPlatformAccessToken();
			facebookLogin(token.getUserID(), token.getTokenString(), saved, listener);
		} else {
			keyLogin(saved, listener);
		}
	}

	/** Logs in as the device guest. */
	public void loginAsGuest(IGGDeviceGuest guest, final LoginListener listener) {
		IGGLoginInfo info = new IGGLoginInfo();
		info.setGuest(guest.getDeviceId());
		// The key sent is the current time in milliseconds as text, a new value on each call.
		info.setKey(String.valueOf(System.currentTimeMillis()));
		info.setDeviceType(Build.MODEL);
		info.setKeepTime(KEEP_TIME);
		new IGGLoginService().guestLogin(info, new IGGLoginService.LoginOperationListener() {
			@Override
			public void onLoginOperationFinished(IGGError error, Map<String, Object> result) {
				if (error.isOccurred() || result == null) {
					listener.onLoginFinished(null);
				} else {
					// Only the text "1" in "hasbind" counts as bound; any other value, or a
					// missing entry, gives false.
					listener.onLoginFinished(save(result, "1".equals(result.get("hasbind")), IGGLoginType.GUEST,
							new HashMap<String, Object>()));
				}
			}
		});
	}

	/** Logs in with a Facebook user id and token. */
	public void loginWithFacebook(String facebookUserId, String facebookToken, LoginListener listener) {
		facebookLogin(facebookUserId, facebookToken, null, listener);
	}

	/**
	 * Gets a Google token for the e-mail and logs in with it. When the account's consent is
	 * needed, the consent screen is started on the activity with request code 1001 and the
	 * listener is not called; the activity retries when consent was given.
	 */
	public void loginWithGooglePlay(final String email, final Activity activity, final SwitchLoginListener listener) {
		// GoogleAuthUtil.getToken blocks on the network, so it runs on an AsyncTask.
		AsyncTask task = new AsyncTask<Object, Integer, Object>() {
			@Override
			protected Object doInBackground(Object... unused) {
				try {
					// Requests a token with the two profile scopes below; when the account's
					// consent is missing, this throws UserRecoverableAuthException instead.
					String token = GoogleAuthUtil.getToken(IGGSDK.sharedInstance().getApplication(), email,
							"oauth2:https://www.googleapis.com/auth/plus.me https://www.googleapis.com/auth/userinfo.profile");
					// invalidateToken drops the token from the local cache so that the next
					// request fetches a fresh one; the string in hand is still returned and used.
					GoogleAuthUtil.invalidateToken(IGGSDK.sharedInstance().getApplication(), token);
					return token;
				} catch (UserRecoverableAuthException userAuthEx) {
					// Returned rather than handled here, because starting the consent screen needs
					// the main thread that onPostExecute runs on.
					return userAuthEx;
				} catch (Exception e) {
					Log.w(TAG, "loginWithGooglePlay token: " + e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object tokenObject) {
				if (tokenObject instanceof UserRecoverableAuthException) {
					activity.startActivityForResult(((UserRecoverableAuthException) tokenObject).getIntent(),
							IGGAccountBind.REQUEST_CODE_RECOVER_FROM_AUTH_ERROR);
				} else if (tokenObject == null) {
					listener.onSwitchLoginFinished(null, false);
				} else {
					googleLogin(email, (String) tokenObject, listener);
				}
			}
		};
		task.execute((Void) null);
	}

	private void googleLogin(final String email, String token, final SwitchLoginListener listener) {
		IGGLoginInfo info = new IGGLoginInfo();
		info.setGooglePlusToken(token);
		info.setGuest(IGGSDK.sharedInstance().getDeviceRegisterId());
		info.setKey(String.valueOf(System.currentTimeMillis()));
		info.setDeviceType(Build.MODEL);
		info.setKeepTime(KEEP_TIME);
		try {
			new IGGLoginService().thirdAccountLogin(info, new IGGLoginService.LoginOperationListener() {
				@Override
				public void onLoginOperationFinished(IGGError error, Map<String, Object> result) {
					if (error.isOccurred() || result == null) {
						listener.onSwitchLoginFinished(null, false);
					} else {
						Map<String, Object> extra = new HashMap<String, Object>();
						extra.put("email", email);
						// The e-mail travels in the extras, so it is stored with the session and
						// restored later.
						listener.onSwitchLoginFinished(save(result, "1".equals(result.get("hasbind")), IGGLoginType.GOOGLE_PLAY, extra), false);
					}
				}
			});
		} catch (Exception e) {
			Log.w(TAG, "googleLogin: " + e.getMessage());
			listener.onSwitchLoginFinished(null, false);
		}
	}

	/** saved is the session being re-validated, or null for a new Facebook login. */
	private void facebookLogin(String userId, String token, final IGGAccountSession saved, final LoginListener listener) {
		IGGLoginInfo info = new IGGLoginInfo();
		info.setPlatformId(userId);
		info.setRd_access_key(token);
		info.setType("Facebook");
		info.setGameId(IGGSDK.sharedInstance().getGameId());
		info.setKeepTime(KEEP_TIME);
		try {
			new IGGLoginService().thirdFacebookAccountLogin(info, new IGGLoginService.LoginOperationListener() {
				@Override
				public void onLoginOperationFinished(IGGError error, Map<String, Object> result) {
					// A business error counts as expiry only while a saved session is being
					// re-checked; for a new Facebook login it is a plain failure, handled below.
					if (saved != null && error.isOccurred() && error.getType() == IGGError.Type.BUSINESS) {
						listener.onLocalSessionExpired(true, saved);
					} else if (error.isOccurred() || result == null) {
						listener.onLoginFinished(null);
					} else {
						// The account was reached through its Facebook bind.
						listener.onLoginFinished(save(result, true, IGGLoginType.FACEBOOK, new HashMap<String, Object>()));
					}
				}
			});
		} catch (Exception e) {
			Log.w(TAG, "facebookLogin: " + e.getMessage());
			listener.onLoginFinished(null);
		}
	}

	/** Checks the saved key with the server, then reads the account's bind state. */
	private void keyLogin(final IGGAccountSession saved, final LoginListener listener) {
		final IGGLoginService service = new IGGLoginService();
		service.keyLogin(saved.getAccesskey(), new IGGLoginService.LoginOperationListener() {
			@Override
			public void onLoginOperationFinished(IGGError error, final Map<String, Object> result) {
				// Same split as in facebookLogin: a business error means the server rejected the
				// key, and any other error is a failure.
				if (error.isOccurred() && error.getType() == IGGError.Type.BUSINESS) {
					listener.onLocalSessionExpired(true, saved);
				} else if (error.isOccurred() || result == null) {
					listener.onLoginFinished(null);
				} else {
					// A second request, made only after the key was accepted; its IggId comes from
					// the first result.
					service.getBindState((String) result.get("IggId"), new IGGLoginService.BindStateListener() {
						@Override
						public void onBindStateFinished(IGGError error, boolean bindState) {
							if (error.isOccurred()) {
								listener.onLoginFinished(null);
							} else {
								// The checked key is put into the result because save reads
								// "AccessKey" from it; this also overwrites any key the server
								// sent.
								result.put("AccessKey", saved.getAccesskey());
								// Login type and extras come from the saved session, so a Google
								// session keeps its e-mail after re-checking.
								listener.onLoginFinished(save(result, bindState, saved.getLoginType(), saved.getExtra()));
							}
						}
					});
				}
			}
		});
	}

	/** Makes the session of a login result, saves it and makes it current. */
	private static IGGAccountSession save(Map<String, Object> result, boolean hasBind, IGGLoginType type, Map<String, Object> extra) {
		// A missing IggId or AccessKey becomes "" in the constructor, so such a session is still
		// saved but is invalid.
		IGGAccountSession session = new IGGAccountSession((String) result.get("IggId"), (String) result.get("AccessKey"),
				hasBind, type, extra);
		session.saveAsCurrent();
		return session;
	}
}
