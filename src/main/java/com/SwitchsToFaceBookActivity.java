/*
 * Switches the game to an account linked to Facebook and reports the result to native code through
 * onSwitchFaceBookError, finishing the activity in most outcomes. onCreate first registers the
 * Facebook login callback, then either logs in to IGG with a still-valid current access token or
 * opens Facebook's own login screen. After a Facebook login, the callback fetches the user's
 * profile, stores the token and user id in local storage, signs out of the Facebook SDK and logs
 * in to IGG with that id and token. onActivityResult has to forward results to the callback
 * manager for the Facebook login to complete.
 */
package com;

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
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGAccountLogin;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.account.LoginListener;
import com.syvitia.util.LocalStorage;

import java.util.Arrays;

import org.json.JSONObject;

public class SwitchsToFaceBookActivity extends BaseActivity {
	
	public static final String TAG = "SwitchsToFaceBookActivity";
	String emailSelected;
	private static col GameInstance = null; 
	
	 public static void init(col callingGame){
	        GameInstance = callingGame;
	 }
	 private CallbackManager callbackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_empty);
        // Registered before any login starts, so callbackManager exists by the time
        // onActivityResult receives the Facebook result.
        loginFacebook();
        
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if(accessToken != null && !accessToken.isExpired()){
	    	IGGAccountLogin iggLogin = new IGGAccountLogin();
	    	iggLogin.loginWithFacebook(accessToken.getUserId(), accessToken.getToken(), new LoginListener() {
	            @Override
	            public void onLoginFinished(IGGAccountSession session) {
	            	// Same outcome codes as the Facebook-login path below: 2 for no session, 0 for
	            	// a valid session, and onSwitchLoginError(3) for an invalid one.
	            	if(session == null)
	            	{
	            		GameInstance.getJniCall().onSwitchFaceBookError(2);
	    	        	finish();
	            	}else{
	            		if(IGGSDK.sharedInstance().getPlatform() == IGGSDKConstant.IGGPlatform.IGG){
							GameInstance.unregisterGcm();
						}
		            	Log.e("loginWithGooglePlay","Back to IndexActivity");
		                 if (session.isValid()) {
		                	GameInstance.getJniCall().onSwitchFaceBookError(0);
		                 	finish();
		                 }else{
		                	GameInstance.getJniCall().onSwitchLoginError(3);
		                	finish();
		                 }
	            	}
	            }

	            // An expired local session is ignored here and leaves the activity open.
	            public void onLocalSessionExpired(boolean hasPreviousSession, IGGAccountSession lastLoginSession) {
	            }
	        });
        }else{
        	// Without a usable token, the result comes back later to the registered callback by
        	// way of onActivityResult.
        	LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
        }

	}
	
	private void loginFacebook() {
		callbackManager = CallbackManager.Factory.create();

		LoginManager.getInstance().registerCallback(callbackManager,
			new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					// Kept in a final local so the Graph callback can still use it after this
					// method returns.
					final String platform_token = loginResult.getAccessToken().getToken();
					Log.e(TAG,"token: "+loginResult.getAccessToken().getToken());
					GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),new GraphRequest.GraphJSONObjectCallback() {
						@Override
						public void onCompleted(
								JSONObject object,
								GraphResponse response) {
							// Graph error sends 1 and a non-200 response sends 4. An exception,
							// e.g. a missing "id" or "name", sends 1 too.
							try {
								if (response.getError() != null) {
									GameInstance.getJniCall().onSwitchFaceBookError(1);
									finish();
								}else if (response.getConnection().getResponseCode() == 200) {
									final String platform_id = object.getString("id");
									Log.e(TAG,"id: "+object.getString("id"));
									Log.e(TAG,"name: "+object.getString("name"));
									LocalStorage localStorage = new LocalStorage(
											IGGSDK.sharedInstance().getApplication(),
											"FACEBOOK_ACCOUNT_FILE");
									// Token and id are saved before the IGG login, whatever its
									// outcome.
									localStorage.writeString("facebook_token", platform_token);
									localStorage.writeString("facebook_user_id", platform_id);
									// After logOut the SDK has no current token, so the next
									// opening of this activity shows the Facebook login again.
									LoginManager.getInstance().logOut();
									IGGAccountLogin iggLogin = new IGGAccountLogin();
									iggLogin.loginWithFacebook(platform_id, platform_token, new LoginListener() {
							            @Override
							            public void onLoginFinished(IGGAccountSession session) {
							            	if(session == null)
							            	{
							            		GameInstance.getJniCall().onSwitchFaceBookError(2);
							    	        	finish();
							            	}else{
							            		if(IGGSDK.sharedInstance().getPlatform() == IGGSDKConstant.IGGPlatform.IGG){
													GameInstance.unregisterGcm();
												}
								            	Log.e("loginWithGooglePlay","Back to IndexActivity");
								                 if (session.isValid()) {
								                	GameInstance.getJniCall().onSwitchFaceBookError(0);
								                 	finish();
								                 }else{
								                	 GameInstance.getJniCall().onSwitchLoginError(3);
								    	        	finish();
								                 }
							            	}
							            }

							            public void onLocalSessionExpired(boolean hasPreviousSession, IGGAccountSession lastLoginSession) {
							            }
								    });
								}else{
									GameInstance.getJniCall().onSwitchFaceBookError(4);
									finish();
								}
							} catch (Exception e) {
								GameInstance.getJniCall().onSwitchFaceBookError(1);
								finish();
							}
						}
					});
					// The profile request runs asynchronously, and onCompleted carries the flow on
					// from there.
					request.executeAsync();
				}

				@Override
				public void onCancel() {
					// Cancelling closes the activity without notifying native code.
					finish();
				}

				@Override
				public void onError(FacebookException e) {
					Log.e(TAG,"e: "+e);
					// Code 5 marks a Facebook SDK error.
					GameInstance.getJniCall().onSwitchFaceBookError(5);
					finish();
				}
			});
		}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(TAG,"onActivityResult requestCode\u951f\u65a4\u62f7" + requestCode + "resultCode" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding, the registered Facebook callback never fires.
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
