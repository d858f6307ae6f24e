/*
 * Logs in as the device guest account as soon as the activity is created, reports the result to
 * native code, then finishes. The col instance has to be set through init before this activity
 * starts, because every callback reads it. The progress dialog shown before the login is cancelled
 * in both listener callbacks.
 */
package com;

import android.os.Bundle;
import android.view.Window;

import com.syvitia.android.kingdomsmobile.R;
import com.syvitia.android.kingdomsmobile.col;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGAccountLogin;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.account.IGGDeviceGuest;
import com.syvitia.sdk.account.LoginListener;

public class SwitchsToDeviceLoginActivity extends BaseActivity {
	
	public static final String TAG = "SwitchsToLoginDemoActivity";
	String emailSelected;
	
	private static col GameInstance = null; 
	 
	
	 public static void init(col callingGame){
	        GameInstance = callingGame;
	 }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_empty);
		loginByGuest();
	}


	private void loginByGuest() {
		try { 
			GameInstance.showProgressDialog();
        IGGDeviceGuest deviceGuest = new IGGDeviceGuest();
		IGGAccountLogin iggLogin = new IGGAccountLogin();
		iggLogin.loginAsGuest(deviceGuest, new LoginListener() {
		       
            @Override
            public void onLoginFinished(IGGAccountSession session) {
                GameInstance.cancelProgressDialog();
                // A null session reports onSwitchLoginError(2) and a valid one reports 0, but an
                // invalid session goes through AutoLoginError(2) instead.
                if(session == null){
                	//error
                	jniCallback jniCall = GameInstance.getJniCall();
    	        	jniCall.onSwitchLoginError(2);
    	        	finish();
                }else{
                	// GCM is unregistered on the IGG platform before validity is checked, so this
                	// happens for valid and invalid sessions alike.
                	if(IGGSDK.sharedInstance().getPlatform() == IGGSDKConstant.IGGPlatform.IGG){
    					GameInstance.unregisterGcm();
    				}
	                 if (session.isValid()) {
	                	 //success
	                	 GameInstance.getJniCall().onSwitchLoginError(0);
	                	 finish();
	                 }else{
	                	 //error
	                	 jniCallback jniCall = GameInstance.getJniCall();
	     	        	jniCall.AutoLoginError(2);
	     	        	finish();
	                 }
               	}
            }

            @Override
            public void onLocalSessionExpired(boolean hasPreviousSession, IGGAccountSession lastLoginSession) {
                    // Local session expired
                    GameInstance.cancelProgressDialog();
                    // An expired local session reports code 3.
                    GameInstance.getJniCall().onSwitchLoginError(3);
                    finish();
            }
        });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
