package com.syvitia.sdk.wegamers;

import android.util.Log;

import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request IM authorization permission.
 */
public class IGGIMAuthPermission {
    private static final String TAG = "IGGIMAuthPermission";

    /** Get authorization code by IGG ID. <br>
     * @param gameId The game ID.
     * @param IGGId The IGG ID.
     * @param accesskey The accesskey.
     * @param appId The app ID.
     * @param listener The result callback.
     */
    public void getIMAuthCode(String gameId, String IGGId, String accesskey, String appId, final IGGIMAuthCodeListener listener){

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("app_id",appId);
        params.put("game_id",gameId);
        params.put("igg_id",IGGId);
        params.put("access_key",accesskey);

        // This is a GET request, and listener is called only from the callback.
        new IGGService().CGIGetRequest(IGGURLHelper.getWeChatAPI("/permission/request"),params, new IGGService.CGIRequestListener() {
            @Override
            public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
                // The service error is passed on unchanged, with a null auth code and an empty
                // message.
                if (error.isOccurred()) {
                    Log.w(TAG, "getIMAuthCode request failed: " + responseRaw);
                    listener.onGetAuthCodeFinished(error, null, "");
                } else {
                    Log.w(TAG, "getIMAuthCode request: " + responseRaw);
                    try {
                        // A non-null "auth_code" marks success. Otherwise the "underlying" object
                        // supplies the code and message, and the message is also passed as the
                        // third argument.
                        if (!responseJSON.isNull("auth_code")) {
                            String authCode = responseJSON.getString("auth_code");
                            listener.onGetAuthCodeFinished(error, authCode, "");
                        } else {
                            JSONObject underlying = responseJSON.getJSONObject("underlying");
                            String errCode = underlying.getString("code");
                            String errMsg = underlying.getString("message");
                            listener.onGetAuthCodeFinished(IGGError.businessError(new Exception(errCode), errMsg), null, errMsg);
                        }

                    } catch (JSONException e) {
                        // A missing "underlying" object or field ends up here and is reported as a
                        // business error with cause "403" and an empty message.
                        Log.w(TAG, "getIMAuthCode JSONException: " + e.getMessage());
                        listener.onGetAuthCodeFinished(IGGError.businessError(new Exception("403"), ""), null, "");
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /** The callback for get Auth code.
     */
    public interface IGGIMAuthCodeListener{
        /** The callback for get Auth code.
         * @param error The request error.<br>
         * @param authCode The code used for IM authorization request.<br>
         * @param message The error message.<br>
         */
        void onGetAuthCodeFinished(IGGError error, String authCode, String message);
    }
}
