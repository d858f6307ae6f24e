/*
 * Answers a broadcast asking for authorization. When the intent carries a non-empty START_AUTH
 * extra, onReceive reads the stored id and sign key from preferences and either reports
 * ERR_UNLOGIN at once or hands off to requestAuthCode. That method runs an HTTP GET on a new
 * thread and takes result.auth_code out of the JSON reply. It then reports AUTH_OK with an
 * AuthInfo, or ERR_AUTH_FAILED if any step throws, and every outcome goes back through
 * WeGamersIMAuth.responseAuthResult.
 */
package com.syvitia.android.kingdomsmobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.android.wegamers.auth.AuthInfo;
import com.syvitia.android.wegamers.auth.WeGamersConstant;
import com.syvitia.android.wegamers.auth.WeGamersIMAuth;

import org.json.JSONObject;

public class AuthRequestReceiver extends BroadcastReceiver {
	/**
	 * These three constants are the preference keys this receiver reads for the game id, the user
	 * id and the sign key.
	 */
	public static final String IGGID_GAME_ID = "IGGID_GAME_ID";
	public static final String IGGID_IGG_ID = "IGGID_IGG_ID";
	public static final String IGGID_IGG_SIGN_ID = "IGGID_IGG_SIGN_ID";

	
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	Log.v("AuthRequestReceiver", "igg AuthRequestReceiver begin");
		try {    	
            String sStart = intent.getStringExtra("START_AUTH");
            // Intents without START_AUTH, or with an empty value, are ignored and get no response
            // at all.
            if (!TextUtils.isEmpty(sStart)) {        	
            	Log.v("AuthRequestReceiver", "igg AuthRequestReceiver TextUtils.isEmpty is ok");
                String iggid = PreferencesUtils.getString(context, IGGID_IGG_ID);
                String signKey = PreferencesUtils.getString(context, IGGID_IGG_SIGN_ID);
                // Both values must be non-empty; if either is empty, no network request is made
                // and ERR_UNLOGIN is returned with null info.
                if ( (!iggid.isEmpty()) && (!signKey.isEmpty()) ) { 
                	requestAuthCode(context, intent, iggid, signKey);
                } else {
                	Log.e("AuthRequestReceiver", "igg AuthRequestReceiver is error login: iggid is " + iggid + " signKey is empty: " + signKey.isEmpty());
                	WeGamersIMAuth.responseAuthResult(WeGamersConstant.ERR_UNLOGIN, null);
                }         	
            }
          } catch (Exception e) {
          	Log.e("AuthRequestReceiver", "igg AuthRequestReceiver error:" + e.toString());
			e.printStackTrace();
		  }		
    }
    
    private void requestAuthCode(final Context context, final Intent pIntent, final String iggid, final String signKey) {               
		final String gameID = PreferencesUtils.getString(context, IGGID_GAME_ID);
        
		try {
			// The request runs on a separate thread rather than inside onReceive, so the result is
			// reported from this worker after onReceive has already returned.
			Thread tRun = new Thread(new Runnable() {		              	
            	public void run() {
            		try {
                    	String url = "http://login.m.game.example/permission/request?"; 
                    	String sParam = "app_id=11&game_id=" + gameID + "&igg_id=" + iggid + 
                        		"&access_key=" + signKey;
                    	String response = NetTool.executeHttpGet(url+sParam);                    	
                    	Log.v("AuthRequestReceiver", "igg AuthRequestReceiver token return");
                    	// A reply that is not JSON, or that lacks "result" or "auth_code", throws
                    	// here and lands in the catch below, so the caller still gets one
                    	// ERR_AUTH_FAILED answer.
                    	JSONObject wJson = new JSONObject(response);
                    	JSONObject r = wJson.getJSONObject("result");
                    	String token = r.getString("auth_code");
                    	Log.v("AuthRequestReceiver", "igg AuthRequestReceiver token received");
                    	AuthInfo authInfo = new AuthInfo();
	                    authInfo.setGameId(gameID);
	                    authInfo.setGameUserId(iggid);
	                    authInfo.setToken(token);
	                    // The same id fills both the game user id and the user id fields.
	                    authInfo.setUserIggId(iggid);
	                    WeGamersIMAuth.responseAuthResult(WeGamersConstant.AUTH_OK, authInfo);
	                    Log.v("AuthRequestReceiver", "igg AuthRequestReceiver finish: iggid=" + iggid);
            		}catch (Exception e) {
						e.printStackTrace();
						WeGamersIMAuth.responseAuthResult(WeGamersConstant.ERR_AUTH_FAILED, null);
            		}
            	}
			});
            tRun.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }      
}
