package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphRequest (not rebuilt): the /me request answers, on the main
 * thread, the id and name of the account the token belongs to (status 200), or an OAuth error
 * (status 400) for a missing or expired token.
 */
public final class GraphRequest {

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	/**
	 * This answers from the token alone, while the real call sends an HTTP request to the Graph
	 * API and answers with whatever the server returns.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (accessToken == null || accessToken.isExpired()) {
					callback.onCompleted(null, new GraphResponse(new FacebookRequestError(190, "Invalid OAuth access token."), 400));
					return;
				}
				JSONObject me = new JSONObject();
				try {
					me.put("id", accessToken.getUserId());
					me.put("name", accessToken.getUserName());
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				callback.onCompleted(me, new GraphResponse(null, 200));
			}
		});
	}
}
