/*
 * Links the current guest session to other identities: a guest device key, an existing or new IGG
 * username/password account, or a Google, Facebook, WeChat, Amazon or VK login. Each public method
 * builds a parameter map or obtains a token. It hands that to IGGService or IGGLoginService and,
 * in the asynchronous callback, turns the reply's errCode and result fields into one listener
 * call. Nothing is returned directly. Every bind except checkDeviceIDBind reads the access key of
 * IGGAccountSession.currentSession, so a session must exist first. The Google, Facebook, WeChat,
 * Amazon and VK paths call setHasBind(true) on success.
 */
package com.syvitia.sdk.account;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGLoginService;
import com.syvitia.sdk.service.IGGService;
import com.syvitia.util.MD5;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 托管 SDK 账号绑定.
 *
 * <p>
 * This class provide a way to bind your customers' account to third-parties, such as Facebook, Google+
 * </p>
 */
public class IGGAccountBind {
    /**
     * These are public request codes for the host activity's onActivityResult. Within this class,
     * only REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR is passed to startActivityForResult, and
     * only when Google sign-in throws UserRecoverableAuthException.
     */
    public static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
    public static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;
    public static final int REQUEST_CODE_GOOGLEAUTHEXCEPTION = 1003;


    private static final String TAG = "IGGAccountBind";

    /** Simple call back interface for result of account binding. */
    public interface IGGBindListener {
        /**
         * IGG Call back for bind to exisitng account.
         *
         * <p>bindTo(NewAccount/ExisitngAccount) accpet ant implement of this interface as a callback.</p>
         *
         * <p>We use a lots of hard-code parameters in SDK API, if SDK return an undefined error code you should
         * show the returned description to user.</p>
         *
         * @param success true if the request finished without error
         * @param errorCode The error code
         * @param errorDescription The error description
         */
        void onBindFinished(boolean success, String errorCode, String errorDescription);
    }

    /** Simple call back interface for result of account binding. */
    public interface BindListener {
        /**
         * Call back for bind to a third-party account (Google+ or Facebook).
         *
         * @param success true if bind successful
         * @param boundToOtherAccount true of the current third-party account has bound to another igg account
         * @param needsRecovery true if googleAuth service can be recovered
         */
        void onBindFinished(boolean success, boolean boundToOtherAccount, boolean needsRecovery);
    }

    /** Simple call back interface for result of  amazon account binding. */
    public interface BindAmazonListener {
        /**
         * bindToAmazonCount reports "0" with "bind success" on success. Mapped failures report
         * "1", "2", "3" or "404" with an English message. When no error occurred but errCode was
         * not "0", both strings are null.
         */
        void onBindFinished(boolean success, String errcode, String msg);
    }

    /** Simple call back interface for result of wechat account binding. */
    public interface BindWeChatListener {
        /**
         * The code values match BindAmazonListener: "0" on success, "1", "2", "3" or "404" on
         * mapped errors. Both strings are null when the call finished without error but errCode
         * was not "0".
         */
        void onBindFinished(boolean success, String errcode, String msg);
    }

    /** Simple call back interface for result of VK account binding. */
    public interface BindVKListener {
        /**
         * errcode is the server errCode, or a local "1001" or "1002" from the ownership check. It
         * is "404" for a request error and "401" when a JSON field is missing. msg is null on most
         * failure paths.
         */
        void onBindFinished(boolean success, String errcode, String msg);
    }

    /** Simple call back interface for result of device key binding. */
    public interface BindDeviceListener {
        /**
         * success is true when the result's return value is "1" (errcode "1") or when the server
         * answers 100015. Any other return value under errCode 0 gives success false with errcode
         * "0".
         */
        void onBindFinished(boolean success, String errcode, String msg);
    }

    /**
     * success is true only when the key has no binding yet. On that path msg carries the device ID
     * itself, not a text message.
     */
    public interface checkDeviceIDBindListener {
        void onBindFinished(boolean success, String errcode, String msg);
    }


    /**
     * Asks the server whether a guest key already maps to an account, before bindAssessKeytoDevice
     * is used. Only b_key and the fixed s_type are sent; there is no signature and no access key.
     * Outcomes: "400" for a request error, "401" for any non-zero errCode or a missing field, and
     * for errCode 0 the result's return value decides.
     */
    public void checkDeviceIDBind(final String deviceID, final checkDeviceIDBindListener listener) {
        String API=IGGURLHelper.getCGIURL("/public/GetMIDBy3rdId");

        HashMap<String, String> parameters = new HashMap<String, String>();
        Log.i(TAG,"checkDeviceIDBind b_key:"+deviceID);
        parameters.put("b_key", deviceID);
        // bindAssessKeytoDevice sends the same s_type value and also hashes it into its signature,
        // so the two calls must agree on it.
        parameters.put("s_type", "guest");

        new IGGService().CGIGeneralRequest(API,parameters, new IGGService.CGIRequestListener() {
            @Override
            public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
                // Request and parse failures reported by IGGService stop here with "400" and an
                // empty message; the body is not inspected.
                if (error.isOccurred()) {
                    listener.onBindFinished(false, "400", "");
                }else {
                    String errcode = "";
                    try
                    {
                        errcode = responseJSON.getString("errCode");
                        Log.i("bindAssessKeytoDevice", "errCode:" + errcode);

                        int iErrCode = Integer.parseInt(errcode);
                        // Only 0 is treated as a normal answer. Every non-zero server code
                        // collapses into "401" with "server error", so the real code is visible
                        // only in the log above.
                        switch (iErrCode)
                        {
                            case 0:
                                // "return" of 0 means the device key has no binding yet
                                errcode="0";

                                // The payload sits at result, then key "0", then return. A missing
                                // level throws JSONException and ends in the catch below, which
                                // reports "401".
                                JSONObject jMessageObject = responseJSON.getJSONObject("result").getJSONObject("0");
                                String returnCode = jMessageObject.getString("return");
                                Log.i("bindAssessKeytoDevice", "check result:" + returnCode);
                                // Example: return "0" gives onBindFinished(true, "0", deviceID).
                                // Return "5" gives onBindFinished(false, "1", "5"), passing the
                                // raw return value as the message.
                                if (returnCode != null && returnCode.equals("0"))
                                {
                                    listener.onBindFinished(true, errcode, deviceID);
                                } else {
                                    errcode="1";
                                    listener.onBindFinished(false, errcode, returnCode);
                                }

                                break;
                            default:
                                errcode="401";
                                listener.onBindFinished(false, errcode, "server error");
                                break;
                        }
                    } catch (JSONException e1) {
                        errcode="401";
                        String msg="The errCode field is missing within the JSON object";
                        e1.printStackTrace();
                        Log.e("IGGAccountBind", msg);
                        listener.onBindFinished(false, errcode, msg);
                    }

                }
            }
        });
    }


    /**
     * Binds the guest key b_key to the account behind the session's access key. The request is
     * signed with a per-call m_key/m_data pair. Server codes are mapped to fixed English messages,
     * and a single listener call follows the switch. Request errors report "400", and missing
     * fields report "100016".
     */
    public void bindAssessKeytoDevice(final String device_key, String b_key, final BindDeviceListener listener)
    {
        String API = IGGURLHelper.getCGIURL("/public/BindToIggByKey");

        // m_key is the current epoch time in milliseconds as a decimal string. It is both sent and
        // hashed into m_data, so the two must come from this single value.
        String m_key = "" + System.currentTimeMillis();
        // m_data is the lowercase MD5 hex of access key, b_key, enhanced secret key, m_key and
        // "guest", joined in that order with no separators. The server has to build the same
        // string, so changing the order, case or s_type breaks the check; the switch below reports
        // 100007 as an m_data error. Locale.US keeps the lowercasing independent of the device
        // locale.
        String m_data = new MD5().getMD5ofStr(
                IGGAccountSession.currentSession.getAccesskey()
                        + b_key
                        + IGGSDK.sharedInstance().getEnhancedSecretKey()
                        + m_key + "guest").toLowerCase(Locale.US);

        HashMap<String, String> parameters = new HashMap<String, String>();
        // signed_key is the same access key that starts the hashed string. m_game_id, added below,
        // is sent but not signed.
        parameters.put("signed_key", IGGAccountSession.currentSession.getAccesskey());
        parameters.put("b_key", b_key);
        parameters.put("s_type", "guest");
        parameters.put("m_key", m_key);
        parameters.put("m_data", m_data);
        parameters.put("m_game_id", IGGSDK.sharedInstance().getGameId());
        Log.i(TAG," b_key:"+b_key);

        new IGGService().CGIGeneralRequest(API, parameters, new IGGService.CGIRequestListener() {
            @Override
            public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
                if (error.isOccurred()) {
                    listener.onBindFinished(false, "400", "");
                }else {
                    String errcode = "";
                    try
                    {
                        errcode = responseJSON.getString("errCode");
                        Log.i("bindAssessKeytoDevice", "errCode:" + errcode);
                        String msg = "";
                        // isSucess stays false unless return equals "1" or the server answers
                        // 100015, so every other branch reports failure.
                        boolean isSucess = false;
                        int iErrCode = Integer.parseInt(errcode);
                        switch (iErrCode)
                        {
                            case 0:
                                // "return" of 1 means the key has been bound
                                errcode="0";

                                JSONObject jMessageObject = responseJSON.getJSONObject("result").getJSONObject("0");
                                String returnCode = jMessageObject.getString("return");
                                Log.i("bindAssessKeytoDevice", "check result:" + returnCode);
                                // The sense is the reverse of checkDeviceIDBind: here return "1"
                                // means the key is now bound. Example: "1" gives (true, "1",
                                // "success"), and any other value gives (false, "0", "fail").
                                if (returnCode != null && returnCode.equals("1"))
                                {
                                    isSucess = true;
                                    errcode="1";
                                    msg="success";
                                } else {
                                    isSucess = false;
                                    errcode="0";
                                    msg="fail";
                                }

                                break;
                            // Each known server code is passed through unchanged as errcode, with
                            // a fixed English message and success false.
                            case 100001:// signed_key参数错误
                                errcode="100001";
                                 msg="Error parameter:signed_key";
                                break;
                            case 100002://需绑定的key参数错误
                                errcode="100002";
                                msg="Error parameter:b_key";
                                break;
                            case 100003://需绑定key的类型(guest)错误
                                errcode="100003";
                                msg="Error parameter:s_type";
                                break;
                            case 100005: //请求参数不合法
                                errcode="100005";
                                msg="The parameters are not supported";
                                break;
                            case 100006://设备级密钥key_id错误
                                errcode="100006";
                                msg="Error parameter:m_key";
                                break;
                            case 100007:// 设备级密钥，数据签名错误
                                errcode="100007";
                                msg="Error parameter:m_data";
                                break;
                            case 100008://设备级密钥在有效期内，但数据无效
                                errcode="100008";
                                msg="valid data:m_valid_key";
                                break;
                            case 100011://参数错误 「signed_key」对应的igg_id不存在
                                errcode="100011";
                                msg="get_iggid_by_key:iggid is empty";
                                break;
                            // 100015 is the only non-zero code reported as success, so callers
                            // that check only the boolean treat an earlier binding like a fresh
                            // one.
                            case 100015:// already bound, treated as success
                                errcode="100015";
                                msg="GetMIDBy3rdId:Users already bind to igg";
                                isSucess = true;
                                break;
                            // Unknown codes keep their number as errcode but leave msg empty.
                            // Example: a server code of 123456 yields (false, "123456", "").
                            default:
                                errcode=String.valueOf(iErrCode);
                                break;
                        }

                        // This single call serves every errCode branch above. Each branch only
                        // sets isSucess, errcode and msg.
                        listener.onBindFinished(isSucess, errcode, msg);

                    } catch (JSONException e1) {
                        // 100016 is assigned here locally. It covers a missing errCode and missing
                        // result, "0" or return fields, despite the message naming errCode.
                        errcode="100016";
                        String msg="The errCode field is missing within the JSON object";
                        e1.printStackTrace();
                        Log.e("IGGAccountBind", msg);
                        listener.onBindFinished(false, errcode, msg);
                    }

                }
            }
        });
    }



    /**
     * Bind the current guest account to an exisiting IGG account.
     *
     * <p>After invoke this method ensure current account is a "Guest" account and exisiting IGG account is not
     * bound to another Guest accoutn.</p>
     *
     * @param username The username of the exisiting IGG account
     * @param password The password of the exisiting IGG account
     *
     */
    public void bindToExistingAccount(final String username, final String password, final IGGBindListener listener) {
        // Links the guest session to an existing IGG account by username and password, and also
        // sends the device model. Unlike the device calls it uses CGIRequest and reads server
        // codes from the IGGError's userData, not from responseJSON.
        String API = IGGURLHelper.getCGIURL("/public/GuestBindParentAccountByKey");

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("access_key", IGGAccountSession.currentSession.getAccesskey());
        parameters.put("m_game_id", IGGSDK.sharedInstance().getGameId());
        parameters.put("m_device_type",Build.MODEL);
        parameters.put("m_name", username);
        parameters.put("m_pass", password);

        new IGGService().CGIRequest(API, parameters, new IGGService.CGIRequestListener() {
            @Override
            public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
                // On success, code is null and the description is empty, so callers must not read
                // the code without checking success first.
                if (error.isNone()) {
                    listener.onBindFinished(true, null, "");
                } else {
                    String code;
                    String description = "";
                    // BUSINESS errors carry the server JSON in userData. Its errCode becomes an
                    // SDK B-code: 100031 and 100032 become "B102", 100042 "B101", 100043 "B201"
                    // and 100045 "B202". Any other value becomes its own number as text. The
                    // description stays empty in this branch.
                    if (error.getType() == IGGError.Type.BUSINESS) {
                        JSONObject userData = (JSONObject)error.userData;
                        try {
							int internalCode = userData.getInt("errCode");
							switch (internalCode) {
								case 100031:
								case 100032:
									code = "B102";
									break;
								
								case 100042:
									code = "B101";
									break;
									
								case 100043:
									code = "B201";
									break;
									
								case 100045:
									code = "B202";
									break;
									
								default:
									code = String.valueOf(internalCode);
									break;
							}
	                    } catch (JSONException e) {
		                		// B000 is used both for a missing errCode and for every
		                		// non-business error. Only the description tells the two apart.
		                		code = "B000";
		                		description = "The errCode field is missing within the JSON object";
		                    e.printStackTrace();
		                		Log.e("IGGAccountBind", description);
	                    }
                    }
                		else {
                			// For non-business errors the description prefers the underlying
                			// exception's message. It falls back to addtionalDescription when
                			// there is no underlying exception.
                			code = "B000";
                    		if (error.getOriginal() == null) {
                    			description = error.addtionalDescription;
                    		}
                    		else {
                    			description = error.getOriginal().getMessage();
                    		}
                    }
                    listener.onBindFinished(false, code, description);
                }
            }
        });
    }

    /**
     * Bind the current guest account to a new IGG account.
     *
     * <p>This method will bind the current guest account to a new IGG account. The new IGG account will be
     * first created, and then be bound.</p>
     *
     * @param username The username of the new IGG account
     * @param password The password of the new IGG account
     * @param email The email of the new IGG account
     */
    public void bindToNewAccount(final String username, final String password, final String email, final IGGBindListener listener) {
        // Creates a new IGG account and binds the guest to it in one request. The password is sent
        // as both m_pass and m_pass2, so the two always match in the request, and any confirmation
        // check is up to the caller. Error handling follows bindToExistingAccount except for the
        // code table.
        String API = IGGURLHelper.getCGIURL("/public/CreateIGGAccountByKey");        
        
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("access_key", IGGAccountSession.currentSession.getAccesskey());
        parameters.put("m_game_id", IGGSDK.sharedInstance().getGameId());
        parameters.put("m_name", username);
        parameters.put("m_pass", password);
        parameters.put("m_pass2", password);
        parameters.put("email", email);

        new IGGService().CGIRequest(API, parameters, new IGGService.CGIRequestListener() {
            @Override
            public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
                if (error.isNone()) {
                    listener.onBindFinished(true, null, "");
                } else {
                    String code;
                    String description = "";
                    if (error.getType() == IGGError.Type.BUSINESS) {
                        JSONObject userData = (JSONObject)error.userData;
                        try {
							int internalCode = userData.getInt("errCode");
							// Only 100012 ("B103") and 100014 ("B104") are renamed here. For
							// example, 100031, which bindToExistingAccount maps to B102, comes
							// through as "100031".
							switch (internalCode) {
								case 100012:
									code = "B103";
									break;
								
								case 100014:
									code = "B104";
									break;
									
								default:
									code = String.valueOf(internalCode);
									break;
							}
	                    } catch (JSONException e) {
		                		code = "B000";
		                		description = "The errCode field is missing within the JSON object";
		                    e.printStackTrace();
		                		Log.e("IGGAccountBind", description);
	                    }
                    }
                		else {
                			code = "B000";
                    		if (error.getOriginal() == null) {
                    			description = error.addtionalDescription;
                    		}
                    		else {
                    			description = error.getOriginal().getMessage(); 
                    		}
                    		// This debug line logs the error type for non-business failures and
                    		// does not affect the listener result.
                    		Log.d("IGGAccountBind", "xxx: " + error.getType().toString());
                    }
                    listener.onBindFinished(false, code, description);
                }
            }
        });
    }

    /**
     * Bind the currect guest account to Google+ account.
     *
     * <p>callback will be called with 3 parameters: [[success, boundToOtherAccount, needsRecovery]]</p>
     *
     * @param email The email of Google+ account.
     * @param activity The activity which is used to start recovery request.
     * @param listener The bind listener
     */
    public void bindToGooglePlay(final String email, final Activity activity, final BindListener listener) {
        // Fetches a Google OAuth token for the email off the main thread, then binds with it
        // through handleThirdBind under the type "googleplus". needsRecovery is reported only when
        // the user must approve access. In that case a consent activity is started, and the bind
        // is not retried here, so the caller has to call again afterwards.
        AsyncTask task = new AsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... unused) {
                try {

                    Log.i(TAG,"bindToGooglePlay email:"+email + " | context:"+ IGGSDK.sharedInstance().getApplication());
                    // getToken performs blocking network work and may not run on the main thread,
                    // which is why it sits in doInBackground. The scope string asks for basic
                    // profile access.
                    String token = GoogleAuthUtil.getToken(
                            IGGSDK.sharedInstance().getApplication(),
                            email,
                            "oauth2:https://www.googleapis.com/auth/plus.me https://www.googleapis.com/auth/userinfo.profile"
                    );
                    // Invalidating removes the token from the device's Google auth cache, so a
                    // later getToken call does not hand back this same cached token. The string
                    // itself is still returned for the bind.
                    GoogleAuthUtil.invalidateToken(IGGSDK.sharedInstance().getApplication(), token);
                    return token;
                } catch (GooglePlayServicesAvailabilityException playEx) {
                    playEx.printStackTrace();
                } catch (UserRecoverableAuthException userAuthEx) {
                    // The exception's intent lets the user grant the requested scopes. The marker
                    // string returned next tells onPostExecute to report needsRecovery instead of
                    // sending a bind.
                    activity.startActivityForResult(userAuthEx.getIntent(), REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                    return "UserRecoverableAuthException";
                } catch (GoogleAuthException authEx) {
                    authEx.printStackTrace();
                } catch (IllegalArgumentException illEx) {
                    illEx.printStackTrace();
                } catch (IOException ioEx) {
                    ioEx.printStackTrace();
                }
                // Every other Google or I/O failure is only printed and falls through to null,
                // which onPostExecute reports as (false, false, false).
                return null;
            }

            @Override
            protected void onPostExecute(Object accessTokenObject) {
                if (accessTokenObject != null) {
                    if(((String)accessTokenObject).equals("UserRecoverableAuthException"))
                    {
                        listener.onBindFinished(false, false, true);
                    }else {
                        handleThirdBind("googleplus", (String)accessTokenObject, listener);
                    }

                } else {
                    listener.onBindFinished(false, false, false);
                }
            }
        };

        task.execute((Void)null);
    }

    /**
     * Sends a third-party token for the current session and turns the reply into three flags.
     * success "1" gives (true, false, false) and sets hasBind. errCode 10023 or 10024 gives
     * boundToOtherAccount. Anything else, including a request error, gives all false.
     */
    private void handleThirdBind(String type, String accessToken, final BindListener listener) {
        new IGGLoginService().thirdAccountBind(
                IGGAccountSession.currentSession.getAccesskey(),
                type,
                accessToken,
                new IGGLoginService.LoginOperationListener() {
                    @Override
                    public void onLoginOperationFinished(IGGError error, Map<String, Object> info) {
                        if (error.isOccurred()) {
                            listener.onBindFinished(false, false, false);
                            return;
                        }
                        // success is tested before errCode, so a reply with success "1" never
                        // reaches the code checks. Both fields are read as Strings from info.
                        if (((String) info.get("success")).equals("1")) {
                            IGGAccountSession.currentSession.setHasBind(true);
                            listener.onBindFinished(true, false, false);
                        } else if (((String) info.get("errCode")).equals("10023")) {
                            listener.onBindFinished(false, true, false);
                        } else if (((String) info.get("errCode")).equals("10024")) {
                            listener.onBindFinished(false, true, false);
                        } else {
                            listener.onBindFinished(false, false, false);
                        }
                    }
                }
        );
    }


    /**
     * Bind the currect guest account to WeChat account.
     *
     * <p>listener will be called with 3 parameters:[[success, errcode, msg]]
     *
     * @param code The WeChat auth code
     * @param listener The bind listener
     */
    public void bindToWeChat(final String code, final BindWeChatListener listener) {
        // Binds the current session to WeChat through an auth code. On error, the server code in
        // info is mapped: 402 to "1" (expired code), 200242 to "2" (bound to another IGG id), 500
        // to "3", and any other value to "404" with a no-network message.
        new IGGLoginService().weChatAccountBind(
                IGGAccountSession.currentSession.getAccesskey(),
                code,
                new IGGLoginService.LoginOperationListener() {
                    @Override
                    public void onLoginOperationFinished(IGGError error, Map<String, Object> info) {
                        if (error.isOccurred()) {
                            // On the error path errCode is read from info, so this relies on info
                            // holding a numeric errCode string even when error.isOccurred() is
                            // true.
                            int errcode = Integer.parseInt((String)info.get("errCode"));
                            Log.e(TAG, "errCode：" + info.get("errCode"));
                            String msg;
                            String errcodekey;
                            switch (errcode) {
                                case 402:
                                    msg = "invalid wechat auth code, maybe it's expired";
                                    errcodekey = "1";
                                    break;
                                case 200242:
                                    msg = "the wechat account had been bound to anoter IGG Id";
                                    errcodekey = "2";
                                    break;
                                case 500:
                                    msg = "an exception happened, check underlying error for detail";
                                    errcodekey = "3";
                                    break;
                                default:
                                    msg = "no network";
                                    errcodekey = "404";
                            }
                            listener.onBindFinished(false, errcodekey, msg);

                            return;
                        }

                        // Without an error, only errCode "0" counts as success and sets hasBind.
                        // Any other value, or none, yields (false, null, null).
                        String errCode = (String)info.get("errCode");
                        if (errCode != null && errCode.equals("0")) {
                            IGGAccountSession.currentSession.setHasBind(true);
                            listener.onBindFinished(true, "0", "bind success");
                        } else {
                            listener.onBindFinished(false, null, null);
                        }

                    }
                }
        );

    }

    /**
     * Bind the currect guest account to AmazonCount .
     *
     * <p>listener will be called with 3 parameters:[[success, errcode, msg]]
     *
     * @param code The Amazon access key
     * @param listener The bind listener
     */
    public void bindToAmazonCount(final String code, final BindAmazonListener listener) {
        // Same flow and code table as bindToWeChat, with amazonAccountBind and Amazon wording. The
        // code argument is forwarded in the position of the auth code.
        new IGGLoginService().amazonAccountBind(
                IGGAccountSession.currentSession.getAccesskey(),
                code,
                new IGGLoginService.LoginOperationListener() {
                    @Override
                    public void onLoginOperationFinished(IGGError error, Map<String, Object> info) {
                        if (error.isOccurred()) {
                            int errcode = Integer.parseInt((String)info.get("errCode"));
                            Log.e(TAG, "errCode\uff1a" + info.get("errCode"));
                            String msg;
                            String errcodekey;
                            switch (errcode) {
                                case 402:
                                    msg = "invalid amazon auth code, maybe it's expired";
                                    errcodekey = "1";
                                    break;
                                case 200242:
                                    msg = "the amazon account had been bound to anoter IGG Id";
                                    errcodekey = "2";
                                    break;
                                case 500:
                                    msg = "an exception happened, check underlying error for detail";
                                    errcodekey = "3";
                                    break;
                                default:
                                    msg = "no network";
                                    errcodekey = "404";
                            }
                            listener.onBindFinished(false, errcodekey, msg);

                            return;
                        }

                        // As in the WeChat path, success requires errCode "0" and sets hasBind;
                        // otherwise both strings are null.
                        String errCode = (String)info.get("errCode");
                        if (errCode != null && errCode.equals("0")) {
                            IGGAccountSession.currentSession.setHasBind(true);
                            listener.onBindFinished(true, "0", "bind success");
                        } else {
                            listener.onBindFinished(false, null, null);
                        }

                    }
                }
        );
    }

    /**
     * Bind the current guest account to a Facebook account.
     *
     * <p>The current IGG account must be exisiting.</p>
     *
     * @param accessToken The access token for access Facebook API
     * @param listener The bind listener
     */
    public void facebookBind(String accessToken, final BindListener listener) {
        // Repeats handleThirdBind's flag mapping inline with the type string "Facebook", so any
        // change to that mapping has to be made in both places.
        new IGGLoginService().thirdAccountBind(
                IGGAccountSession.currentSession.getAccesskey(),
                "Facebook",
                accessToken,
                new IGGLoginService.LoginOperationListener() {
                    @Override
                    public void onLoginOperationFinished(IGGError error, Map<String, Object> info) {
                        if (error.isOccurred()) {
                            listener.onBindFinished(false, false, false);
                            return;
                        }
                        if (((String) info.get("success")).equals("1")) {
                            IGGAccountSession.currentSession.setHasBind(true);
                            listener.onBindFinished(true, false, false);
                        } else if (((String) info.get("errCode")).equals("10023")) {
                            listener.onBindFinished(false, true, false);
                        } else if (((String) info.get("errCode")).equals("10024")) {
                            listener.onBindFinished(false, true, false);
                        } else {
                            listener.onBindFinished(false, false, false);
                        }
                    }
                }
        );
    }

    /**
     * Binds a VK identity through a GET request to the /vk/connect path built by getWeChatAPI. It
     * sends the session access key, platform_key, platform_id and game id. Success needs errCode
     * 0, a returned iggid equal to this session's IGG id, and hasbind "1".
     */
    public void bindVKAccount(String platformKey, String platformId, final BindVKListener listener) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("access_key", IGGAccountSession.currentSession.getAccesskey());
        parameters.put("platform_key", platformKey);
        parameters.put("platform_id", platformId);
        parameters.put("m_game_id", IGGSDK.sharedInstance().getGameId());
        new IGGService().CGIGeneralGetRequest(IGGURLHelper.getWeChatAPI("/vk/connect"), parameters, new IGGService.CGIRequestListener() {
            @Override
            public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
                if (error.isOccurred()) {
                    listener.onBindFinished(false, "404", null);
                } else {
                    try {
                        String errcode = responseJSON.getString("errCode");
                        Log.i("bindVKAccount", "errCode:" + errcode);
                        // errStr must be present as well. If it is missing, the catch below
                        // reports "401" even when errCode is 0.
                        String errStr = responseJSON.getString("errStr");
                        Log.i("bindVKAccount", "codeDescription:" + errStr);
                        int errcodeI = Integer.parseInt(errcode);
                        boolean result = false;
                        String msg = null;
                        switch (errcodeI) {
                            case 0:
                                JSONObject jMessageObject = responseJSON.getJSONObject("result").getJSONObject("0");
                                String hasBind = jMessageObject.getString("hasbind");
                                String bindIGGID = jMessageObject.getString("iggid");
                                String IGGId = IGGAccountSession.currentSession.getIGGId();
                                // The returned iggid names the account that holds the VK identity,
                                // and a different id means another account owns it. Example:
                                // session id 42 with reply iggid 42 and hasbind "1" gives (true,
                                // "0", "bind successful"). Reply iggid 77 gives (false, "1001",
                                // ...). iggid 42 with hasbind "0" gives (false, "1002", "bind
                                // failed").
                                if (bindIGGID.equals(IGGId)) {
                                    if (hasBind != null && hasBind.equals("1")) {
                                        result = true;
                                        msg  = "bind successful";
                                    } else {
                                        result = false;
                                        errcode = "1002";
                                        msg = "bind failed";
                                    }
                                } else {
                                    result = false;
                                    errcode = "1001";
                                    msg = "bind failed. VK account has Bound";
                                }
                                // Only a successful bind sets the session's bind flag; a failed
                                // one leaves it as it was, as the other binds do.
                                if (result) {
                                    IGGAccountSession.currentSession.setHasBind(true);
                                }
                                listener.onBindFinished(result, errcode, msg);

                                break;

                            // Non-zero server codes pass through unchanged with a null message.
                            // errStr is only logged, never forwarded.
                            default:
                                result = false;
                                listener.onBindFinished(result, errcode, null);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("bindVKAccount", "errCode:401");
                        // "401" is the local code for any missing field in the VK reply, covering
                        // errCode, errStr, result, iggid and hasbind.
                        listener.onBindFinished(false, "401", null);
                    }
                }
            }
        });

    }

}
