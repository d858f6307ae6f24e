/*
 * Binds a Facebook account to the current account inside an empty, untitled activity. onCreate
 * first registers the login callback, then either binds at once with a live access token or starts
 * a Facebook login with public_profile. After a login, a Graph me request gets the user id; the
 * token and id are cached in FACEBOOK_ACCOUNT_FILE, Facebook is logged out, and the bind runs with
 * that token. Every outcome except a cancelled login reports a code, and every outcome finishes
 * the activity.
 */
package com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.syvitia.android.kingdomsmobile.R;
import com.syvitia.android.kingdomsmobile.col;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGAccountBind;
import com.syvitia.util.LocalStorage;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Binds a Facebook account to the current IGG account. onFaceBookBindError codes: 0 bound, 1
 * already bound to another id, 2 bind failed, 3 graph request error or unreadable reply, 4
 * non-200 graph response, 5 Facebook login error.
 */
public class BindingToFaceBookActivity extends Activity{

	/**
	 * Set by AccountHelper.init; the callbacks here use it without a null check.
	 */
	private static col GameInstance=null;
	public static void init(col callingGame){
		GameInstance = callingGame;
	}
	public static final String TAG = "BindingToFaceBookActivity";
	private CallbackManager callbackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_empty);

		// The callback has to be registered before logInWithReadPermissions, because the login
		// result arrives through onActivityResult and is passed on to callbackManager.
		bindToFaceBook();

		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken == null || accessToken.isExpired()) {
			ArrayList<String> requestPermissions = new ArrayList<String>();
			requestPermissions.add("public_profile");
			LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
		} else {
			/**绑定FaceBook**/
			IGGAccountBind bind = new IGGAccountBind();
			// This path binds with the existing token and does not write FACEBOOK_ACCOUNT_FILE, so
			// the cached values stay as an earlier login left them.
			bind.facebookBind(accessToken.getToken(), new IGGAccountBind.BindListener() {
				@Override
				public void onBindFinished(boolean bindSuccessful, boolean isBoundByUserId, boolean isFirstAuthorize) {
					jniCallback call = GameInstance.getJniCall();

					if (bindSuccessful)
					{
						call.onFaceBookBindError(0);//绑定Facebook成功
						finish();
					} else {
						if (isBoundByUserId) {
							call.onFaceBookBindError(1);//该Facebook账号已被绑定
						} else {
							call.onFaceBookBindError(2);//内网失败，请重新尝试
						}
						finish();
					}
				}
			});
		}
	}

	private void bindToFaceBook(){
		callbackManager = CallbackManager.Factory.create();

		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				final String platform_token = loginResult.getAccessToken().getToken();

				GraphRequest request = GraphRequest.newMeRequest(
						loginResult.getAccessToken(),
						new GraphRequest.GraphJSONObjectCallback() {
							@Override
							public void onCompleted(JSONObject object, GraphResponse response) {
								try {
									// Checks run in this order: a Graph error gives 3, a 200 reply
									// goes on to the bind, any other status gives 4, and an
									// exception such as a missing id or name field lands in the
									// catch with 3.
									if (response.getError() != null) {
										// 处理错误
										GameInstance.getJniCall().onFaceBookBindError(3);//登录Facebook失败，请重新尝试
										finish();
									} else if (response.getConnection().getResponseCode() == 200) {

										String platform_id = object.getString("id");

										Log.e(TAG, "id: " + object.getString("id"));
										Log.e(TAG, "name: " + object.getString("name"));

										//缓存FaceBook Tokem
										LocalStorage accountPreferences = new LocalStorage(IGGSDK.sharedInstance().getApplication(), "FACEBOOK_ACCOUNT_FILE");

										// The token and id are cached before the bind, so they
										// stay for autoLogin's Facebook delegate even when the
										// bind fails.
										accountPreferences.writeString("facebook_token", platform_token);
										accountPreferences.writeString("facebook_user_id", platform_id);

										// After this logout the current access token is cleared,
										// so the next visit goes through the login flow again
										// instead of the direct bind.
										LoginManager.getInstance().logOut();

										/**绑定FaceBook**/
										IGGAccountBind bind = new IGGAccountBind();
										bind.facebookBind(platform_token, new IGGAccountBind.BindListener() {
											@Override
											public void onBindFinished(boolean bindSuccessful, boolean isBoundByUserId, boolean isFirstAuthorize) {
												jniCallback call = GameInstance.getJniCall();

												if (bindSuccessful)
												{
													call.onFaceBookBindError(0);//绑定Facebook成功
													finish();
												} else {
													if (isBoundByUserId) {
														call.onFaceBookBindError(1);//该Facebook账号已被绑定
													} else {
														call.onFaceBookBindError(2);//内网失败，请重新尝试
													}
													finish();
												}
											}
										});
									} else {
										GameInstance.getJniCall().onFaceBookBindError(4);//登录Facebook失败，错误码：
										finish();

									}
								} catch (Exception ex) {
									GameInstance.getJniCall().onFaceBookBindError(3);
									finish();
								}
							}
						});

				request.executeAsync();
			}

			@Override
			public void onCancel() {
				finish();
			}

			@Override
			public void onError(FacebookException exception) {
				GameInstance.getJniCall().onFaceBookBindError(5);//登录Facebook失败，请重新尝试
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(TAG, "onActivityResult requestCode\ufffd\ufffd" + requestCode + "resultCode" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed on to callbackManager; without this, onSuccess, onCancel and
		// onError registered in bindToFaceBook would never run.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}
}
