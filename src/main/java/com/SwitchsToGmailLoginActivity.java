/*
 * Logs in with the Google Play account whose email comes from the "account" intent extra and
 * reports the result through onSwitchLoginError. A progress dialog stays up from onCreate until
 * the login callback, or a cancelled recovery, closes it. When Google asks the user to recover
 * from an authentication error, onActivityResult either retries the login or reports the cancel.
 */
package com;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.syvitia.android.kingdomsmobile.R;
import com.syvitia.android.kingdomsmobile.col;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGAccountBind;
import com.syvitia.sdk.account.IGGAccountLogin;
import com.syvitia.sdk.account.IGGAccountSession;

public class SwitchsToGmailLoginActivity extends BaseActivity {
	
	private static col GameInstance = null; 
	 public static void init(col callingGame){
	        GameInstance = callingGame;
	 }
	 
	public static final String TAG = "SwitchsToLoginDemoActivity";
	String emailSelected = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_empty);
        // Null if the extra is absent; it is passed on to the login unchanged.
        emailSelected = getIntent().getStringExtra("account");
        Log.e(TAG,"SwitchsToLoginDemoActivity emailSelected: "+emailSelected);
		GameInstance.showProgressDialog();
		performSpecificLogin();
	}

	private void performSpecificLogin(){
		IGGAccountLogin iggLogin = new IGGAccountLogin();
		iggLogin.loginWithGooglePlay(emailSelected,  this,new IGGAccountLogin.SwitchLoginListener() {

				@Override
				public void onSwitchLoginFinished(IGGAccountSession iggAccountSession, boolean bindFirst) {
					jniCallback jniCall = GameInstance.getJniCall();
					GameInstance.cancelProgressDialog();
					// A null session with bindFirst false reports code 2; otherwise a valid
					// session reports 0 and an invalid one 2.
					if(iggAccountSession == null && !bindFirst)
			    	{
			    		jniCall.onSwitchLoginError(2);
			    		finish();
			    	}else {
						if(IGGSDK.sharedInstance().getPlatform() == IGGSDKConstant.IGGPlatform.IGG){
							GameInstance.unregisterGcm();
						}
	                	 Log.e("loginWithGooglePlay","Back to IndexActivity");
		                 if (iggAccountSession.isValid()) {
		                	 jniCall.onSwitchLoginError(0);
		                	 finish();
		                 }else{
		                	 jniCall.onSwitchLoginError(2);
		                	 finish();
		                 }
			    	}

				}

			});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(TAG,"onActivityResult===="+requestCode+"====="+resultCode);
		// OK retries the login, and cancel reports GoogleBindError(2) and closes. Any other result
		// leaves the activity open with the dialog shown.
		if (requestCode == IGGAccountBind.REQUEST_CODE_RECOVER_FROM_AUTH_ERROR){
			if(resultCode == RESULT_OK){
				performSpecificLogin();
			}
			if (resultCode == RESULT_CANCELED) {//cancel
				GameInstance.getJniCall().GoogleBindError(2);
				GameInstance.cancelProgressDialog();
				finish();
			}
		}
		
	}
}
