/*
 * Wraps the account server's login and binding endpoints. Each public method builds request
 * parameters from an IGGLoginInfo or plain strings, sends them through one of the inherited CGI
 * request helpers, and turns the JSON reply into a string-keyed map for a LoginOperationListener,
 * or a boolean for a BindStateListener. No state is kept between calls: the game id, secret key
 * and application are read from the IGGSDK singleton on every call. Results are reported from
 * inside the request callback, while the third-party login methods throw before any request when a
 * required input is empty.
 */
package com.syvitia.sdk.service;

import android.util.Log;

import com.syvitia.sdk.IGGDeviceStorage;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.bean.IGGLoginInfo;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.util.MD5;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGLoginService extends IGGService {
	protected static String TAG = "IGGLoginService";
	/**
	 * Sent as the version query parameter by keyLogin; it is public and not final, so any code can
	 * reassign it, and the new value applies to later keyLogin calls.
	 */
	public static String ACCESS_KEY_VERSION = "1.1";

	/**
	 * Shared by every login and bind method. On failure the map is usually null, but the WeChat
	 * and Amazon bind methods pass a map holding errCode and errDesc together with the error.
	 */
	public interface LoginOperationListener {
		/**
		 * @param error the error if occurred
		 * @param result the login info if success
		 */
		public void onLoginOperationFinished(IGGError error, Map<String, Object> result);
	}
	
    /**
     * Used only by getBindState. bindState is false whenever the request fails or the reply cannot
     * be read, so false alone does not prove the account is unbound.
     */
    public interface BindStateListener {
        /**
         * @param error the error if occurred
         * @param bindState the bind State
         */
        public void onBindStateFinished(IGGError error, boolean bindState);
    }

	/**
	 *Login by guest
	 * @param logininfo logininfo
	 * @param listener listener
	 */
	public void guestLogin(IGGLoginInfo logininfo, final LoginOperationListener listener) {

		// The keep time goes into the query string as a plain decimal int.
		int keep_time = logininfo.getKeepTime();
		String m_guest = "";
		try{
			// Only the guest id is URL-encoded. If encoding throws, m_guest stays empty and the
			// request is still sent with an empty m_guest value.
			m_guest= URLEncoder.encode(logininfo.getGuest(),"utf-8");
		} catch(Exception e1){
		}
		Log.i(TAG, "login m_guest:"+logininfo.getGuest());
	    String m_key = logininfo.getKey();
		String m_device_type = logininfo.getDeviceType();
		// The signature is the lowercase MD5 hex of the raw, unencoded guest id, the SDK secret
		// key and m_key, joined with no separator. Locale.US keeps the lowercasing of the hex
		// letters independent of the device locale.
		String m_data = new MD5().getMD5ofStr(logininfo.getGuest() + IGGSDK.sharedInstance().getSecretKey() + m_key).toLowerCase(Locale.US);
       
        String bindParam="";
        // At most one bind parameter is sent. When both check types are set, the second assignment
        // replaces the first, so only getbindtype reaches the server.
        if (logininfo.getCheckBindType() != null){
            bindParam = "&check_bind_type="+logininfo.getCheckBindType();
        }
        if(logininfo.getCheckAllBindType()!=null){
            bindParam = "&getbindtype="+logininfo.getCheckAllBindType();
        }

		// The URL is built by concatenation, so m_key, m_device_type and the game id are inserted
		// exactly as given.
		String URL = IGGURLHelper.getCGIURL("/public/guest_user_login_igg") +
				"?m_guest=" + m_guest +
				"&m_key=" + m_key +
				"&m_data=" + m_data +
				"&m_device_type="+ m_device_type +
				"&keep_time="+ keep_time +
				"&m_game_id=" + IGGSDK.sharedInstance().getGameId()
                + bindParam;
		Log.i(TAG, "login url:"+IGGURLHelper.getCGIURL("/public/guest_user_login_igg"));
		super.CGIRequest(URL, null, new CGIRequestListener() {
			public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
				if (error.isOccurred()) {
					Log.w(TAG, "guestLogin request failed: " + responseRaw);
					listener.onLoginOperationFinished(error, null);
				} else {
					Log.i(TAG, "guestLogin result received");
					Map<String, Object> map = new HashMap<String, Object>();
                    try {
                        // getString throws JSONException when a key is missing, so all five fields
                        // are required. JSON keys are renamed for callers, for example iggid
                        // becomes IggId and access_key becomes AccessKey.
                        map.put("IggId", responseJSON.getString("iggid"));
                        map.put("login", responseJSON.getString("login"));
                        map.put("AccessKey", responseJSON.getString("access_key"));
                        map.put("platformUid",responseJSON.getString("platformUid"));
                        map.put("hasbind", responseJSON.getString("hasbind"));
                        // uuid is optional. isNull is true both for an absent key and for a JSON
                        // null, and in either case the map simply has no uuid entry.
                        if(!responseJSON.isNull("uuid")){
                            map.put("uuid",responseJSON.getString("uuid"));
                        }
                    } catch (JSONException e) {
                        Log.w(TAG, "guestLogin JSONException: " + e.getMessage());
                        // Any partly filled map is discarded. The return stops the success call
                        // below from also reaching the listener.
                        listener.onLoginOperationFinished(IGGError.remoteError(e), null);
                        e.printStackTrace();
                        return;
                    }
					listener.onLoginOperationFinished(error, map);
				}
			}
		});
	}
	
	/**
     * Get bind state.
     * @param IGGId Igg id
     * @param listener bind state
     */
    public void getBindState(String IGGId, final BindStateListener listener) {
        // The id and game id are concatenated into the query without encoding.
        String URL = IGGURLHelper.getCGIURL("/iggaccount/CheckHasBind") +"?m_id=" + IGGId + "&m_game_id=" + IGGSDK.sharedInstance().getGameId();
        super.CGIRequest(URL, null, new CGIRequestListener() {
            public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
                if(error.isOccurred()){
                    Log.w(TAG, "getBindState request failed: "+responseRaw);
                    listener.onBindStateFinished(error, false);
                }else{
                    try {
                        // The state is true only when the return field reads exactly "1".
                        // Android's getString turns a numeric 1 into "1", so a number and a string
                        // both work, while "0" or "2" give false.
                        listener.onBindStateFinished(error, responseJSON.getString("return").equals("1"));
                    } catch (JSONException e) {
                        Log.w(TAG, "guestLogin JSONException: " + e.getMessage());
                        // A parse failure passes the unchanged, non-failed error together with
                        // false, so the listener sees it as an ordinary unbound result.
                        listener.onBindStateFinished(error, false);
                        e.printStackTrace();
                    }

                }
            }
        });
    }
	/**
	 * key login
	 * @param listener
	 */
	public void keyLogin(final String key, final LoginOperationListener listener) {
		// The signed key is appended raw, followed by ACCESS_KEY_VERSION.
		String URL = IGGURLHelper.getCGIURL("/public/get_iggid_by_key") +"?signed_key=" + key + "&version="+ACCESS_KEY_VERSION;
		super.CGIRequestForFlatStruct(URL, null, new CGIRequestListener() {
			public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
				
				if(error.isOccurred()){
					Log.w(TAG, "keyLogin request failed: "+responseRaw);
					listener.onLoginOperationFinished(error, null);
				}else{
					Map<String, Object> map = new HashMap<String, Object>();
		    		try {
		    			 // All four fields are required, and one missing field fails the whole
		    			 // call. Here keep_time comes back as a string, whereas the login requests
		    			 // send it as an int.
		    			 String iggid = responseJSON.getString("iggid");
		    	         Log.e(TAG, "iggid:"+ iggid);
		    	         String login_type = responseJSON.getString("login_type");
		    	         String platformUid = responseJSON.getString("platformUid");
		    	         String keep_time = responseJSON.getString("keep_time");
		    	         Log.e(TAG, "keep_time:"+ keep_time);
		    	         
		    	         map.put("IggId", iggid);
		    	         map.put("login_type", login_type);
		    	         map.put("platformUid",platformUid);
		    	         map.put("keep_time",keep_time);

						// The listener is called inside the try, so a JSONException raised while
						// building the map never results in a second callback.
						listener.onLoginOperationFinished(error, map);
					} catch (JSONException e) {
						Log.w(TAG, "keyLogin JSONException: " + e.getMessage());
                        listener.onLoginOperationFinished(IGGError.remoteError(e), null);
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	
	/**
	 * Bind guest account to third account.
	 * @param accessKey 
	 * @param thirdType Third account type
	 * @param thirdAccessKey Third account access key
	 * @param listener
	 */
	public void thirdAccountBind(final String accessKey, final String thirdType, final String thirdAccessKey, final LoginOperationListener listener){
	    // Parameters go in a map instead of being concatenated into the URL.
	    HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("access_key", accessKey);
        parameters.put("s_type", thirdType);
        parameters.put("3rd_access_key", thirdAccessKey);
        parameters.put("m_game_id", IGGSDK.sharedInstance().getGameId());
        
        super.CGIRequest(IGGURLHelper.getCGIURL("/public/GuestBind3rdByKey"), parameters, new CGIRequestListener() {
            
            @Override
            public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
                // Both branches report IGGError.NoneError() to the listener, so the outcome is
                // carried by the map. On success the map holds the return value and errCode "0";
                // on failure it holds success "0" and the errCode parsed from the raw body.
                Map<String, Object> map = new HashMap<String, Object>();
                try {
                    Log.w(TAG, "thirdAccountBind request : " +responseRaw);
                    if (error.isNone()) {
                        map.put("success", responseJSON.getString("return"));
                        map.put("errCode", "0");
                    }else {
                        map.put("success", "0");
                        // The raw body is parsed again here. If it is not JSON or has no errCode,
                        // the catch below reports businessError with a null map.
                        map.put("errCode", new JSONObject(responseRaw).getString("errCode"));
                    }
                    // Callers must read success and errCode from the map, because the error
                    // argument is NoneError in both outcomes.
                    listener.onLoginOperationFinished(IGGError.NoneError(), map);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onLoginOperationFinished(IGGError.businessError(e), null);
                }
                
            }
            
        });
	}
	
	/**
	 * loginInfo
	 * @param loginInfo
	 * @param listener
	 */
	public void thirdAccountLogin(IGGLoginInfo loginInfo, final LoginOperationListener listener) throws Exception
    {
        String googlePlusToken = loginInfo.getGooglePlusToken();
        //deviceRegisterIds: "gaid=...,mac=...,aid=..." or a single "name=value" pair
        String deviceRegisterIds = loginInfo.getGuest();
        // This logs the SDK's own device register id, which is not the value parsed below.
        Log.i(TAG, "deviceRegisterIds=======>"+IGGSDK.sharedInstance().getDeviceRegisterId());
        IGGDeviceStorage deviceStorageContent = new IGGDeviceStorage(
                IGGSDK.sharedInstance().getApplication());
        // The stored device UID is read on every call but used only when the login info carries no
        // guest string. It must then also be in name=value form to survive the parsing below.
        String storedDeviceUID = deviceStorageContent.currentDeviceUID();
        
        if (deviceRegisterIds == null || deviceRegisterIds.equals("")) {
            deviceRegisterIds = storedDeviceUID;
        }
        String guest = "";
        String gaid ="";
        String mac ="";
        String aid = "";
        // In the comma-separated form, pairs with any other name are ignored and a later pair
        // overwrites an earlier pair of the same name. The guest id is chosen with gaid first,
        // then mac, then aid; for "mac=m1,aid=a1" gaid stays empty and guest becomes "m1".
        if(deviceRegisterIds.indexOf(",") != -1)
        {
            String[] ary = deviceRegisterIds.split(",");
            for(int i=0;i<ary.length;i++){
                if(ary[i].split("=")[0].equals("gaid"))
                {
                    // String.split drops trailing empty strings, so a pair with no value such as
                    // "gaid=" yields a single element, and index 1 throws
                    // ArrayIndexOutOfBoundsException before any request is made.
                    gaid = (ary[i].split("="))[1];
                }
                if(ary[i].split("=")[0].equals("mac"))
                {
                    mac = (ary[i].split("="))[1];
                }
                if(ary[i].split("=")[0].equals("aid"))
                {
                    aid = (ary[i].split("="))[1];
                }
            }
            if(gaid.equals(""))
            {
                if(mac.equals(""))
                {
                    guest =aid;
                }
                else
                {
                    guest =mac;
                }
            }
            else
            {
                guest =gaid;
            }
        } else
        {
            // A single pair contributes its value whatever its name, so "aid=42" gives "42". A
            // value containing '=' is cut at that sign, and a string with no '=' throws
            // ArrayIndexOutOfBoundsException.
            guest = (deviceRegisterIds.split("="))[1];
        }
        Log.i(TAG, "deviceId=======>"+guest);
        String key = loginInfo.getKey();
        String deviceType = loginInfo.getDeviceType();
        String gameId = IGGSDK.sharedInstance().getGameId();
        int keepTime = loginInfo.getKeepTime();
        // Unlike guestLogin, the game id is appended to the signed text: MD5 of guest, secret key,
        // key and game id, lowercased with Locale.US.
        String data = new MD5().getMD5ofStr(guest+ IGGSDK.sharedInstance().getSecretKey() + key + gameId).toLowerCase(Locale.US);
        
        // These checks run after the device id is parsed and the signature is computed. The
        // messages use a numeric code, then '#', then the text; they are thrown synchronously and
        // the listener is not called.
        if (googlePlusToken == null || googlePlusToken.equals("")) {
            throw new Exception("100005#Error parameter:m_google_plus_token");
        }
        
        if (guest == null || guest.equals("")) {
            throw new Exception("100007#Error parameter:m_guest");
        }
        
        if (gameId == null || gameId.equals("")) {
            throw new Exception("100006#Error parameter:m_game_id.");
        }
        
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("m_google_plus_token", googlePlusToken);
        parameters.put("m_guest", guest);
        parameters.put("m_key", key);
        parameters.put("m_data", data);
        parameters.put("m_device_type", deviceType);
        parameters.put("m_game_id", gameId);
        parameters.put("keep_time", String.valueOf(keepTime));
        
        // Guest, key and signature travel in the parameter map rather than in the URL.
        super.CGIRequest(IGGURLHelper.getCGIURL("/public/google_plus_login_igg"), parameters, new CGIRequestListener() {
            @Override
            public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
                if(error.isOccurred()) {
                    Log.w(TAG, "rdAccountLogin request failed: " + responseRaw);
                    listener.onLoginOperationFinished(error, null);
                }else{
                    Map<String, Object> map = new HashMap<String, Object>();
                    try {
                        // All five fields are required. Unlike guestLogin, no optional uuid is
                        // read here.
                        map.put("IggId", responseJSON.getString("iggid"));
                        map.put("login", responseJSON.getString("login"));
                        map.put("AccessKey", responseJSON.getString("access_key"));
                        map.put("platformUid",responseJSON.getString("platformUid"));
                        map.put("hasbind", responseJSON.getString("hasbind"));
                        listener.onLoginOperationFinished(error, map);
                    } catch (JSONException e) {
                        Log.w(TAG, "rdAccountLogin JSONException: " + e.getMessage());
                        // A malformed success reply is reported as a business error here, while
                        // guestLogin reports it as a remote error.
                        listener.onLoginOperationFinished(IGGError.businessError(e), null);
                        e.printStackTrace();
                    }
                }
            }
        });
    }
	
    public void thirdFacebookAccountLogin(IGGLoginInfo loginInfo,
            final LoginOperationListener listener) throws Exception {
        // The third-party access key is sent as platform_key, and both checks happen before any
        // request is made.
        String platform_key = loginInfo.getRd_access_key();
        if (platform_key == null || platform_key.equals("")) {
            throw new Exception("100005#Error parameter:platform_key");
        }
        
        String platform_id = loginInfo.getPlatformId();
        if (platform_id == null || platform_id.equals("")) {
            throw new Exception("100001#Error parameter:platform_id");
        }
        
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("platform_id", loginInfo.getPlatformId());//平台userid
        parameters.put("platform_key", loginInfo.getRd_access_key());//会话id-token
        // Type, game id and keep time come from loginInfo, not from the IGGSDK singleton. The flag
        // is sent as its String.valueOf text under facebookinfo.
        parameters.put("s_type", loginInfo.getType()); //账号类型
        parameters.put("m_game_id", loginInfo.getGameId()); //gameid
        parameters.put("keep_time", String.valueOf(loginInfo.getKeepTime())); //保存时间
        parameters.put("facebookinfo", String.valueOf(loginInfo.getFlag()));
        

        super.CGIRequestForFlatStruct(
                IGGURLHelper
                        .getCGIURL("/public/3rd_guest_login_igg_by_key"),
                parameters, new CGIRequestListener() {

                    public void onCGIRequestFinished(IGGError error,
                            JSONObject responseJSON, String responseRaw) {

                        if (error.isOccurred()) {
                            Log.w(TAG,
                                    "thirdFacebookAccountLogin request failed: "
                                            + responseRaw);
                            listener.onLoginOperationFinished(error, null);
                        } else {
                            Map<String, Object> map = new HashMap<String, Object>();
                            try {
                                // Only three fields are required here; login and hasbind are not
                                // read from this reply.
                                map.put("IggId",
                                        responseJSON.getString("iggid"));
                                map.put("AccessKey",
                                        responseJSON.getString("access_key"));
                                map.put("platformUid",
                                        responseJSON.getString("platformUid"));

                                listener.onLoginOperationFinished(error, map);
                            } catch (JSONException e) {
                            	Log.w(TAG, "thirdFacebookAccountLogin JSONException: " + e.getMessage());
                                listener.onLoginOperationFinished(IGGError
                                        .businessError(e), null);
                                e.printStackTrace();
                            }
                        }
                        
                    }
                });

    }
    
	    /**
    * loginInfo
    * @param loginInfo
    * @param listener
    */
   public void thirdWechatAccountLogin(IGGLoginInfo loginInfo, final LoginOperationListener listener) throws Exception {
       // The auth code is required. This exception message has no numeric code prefix, unlike the
       // other login methods.
       String authCode = loginInfo.getAuthCode();
       if (authCode == null || authCode.equals("")) {
           throw new Exception("Error parameter:wechat authCode");
       }
       HashMap<String, String> parameters = new HashMap<String, String>();
       parameters.put("platform_key", loginInfo.getAuthCode());//会话id-token
       parameters.put("s_type", loginInfo.getType()); //账号类型
       parameters.put("m_game_id", loginInfo.getGameId()); //gameid
       parameters.put("keep_time", String.valueOf(loginInfo.getKeepTime())); //保存时间
       
       // The request goes through the GET flat-struct helper to the /auth path on the getWeChatAPI
       // base.
       super.CGIGetRequestForFlatStruct(IGGURLHelper.getWeChatAPI("/auth"), parameters, new CGIRequestListener() {

           @Override
           public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
               if(error.isOccurred())
               {
                   Log.w(TAG, "thirdWechatAccountLogin request failed: "+responseRaw);
                   listener.onLoginOperationFinished(error, null);
               }else
               {
                   Log.w(TAG, "thirdWechatAccountLogin request: "+responseRaw);
                   Map<String, Object> map = new HashMap<String, Object>();
                   try {
                       map.put("IggId", responseJSON.getString("iggid"));
                       map.put("AccessKey", responseJSON.getString("access_key"));
                       map.put("platformUid",responseJSON.getString("platformUid"));
                       map.put("hasbind", responseJSON.getString("hasbind"));
                       // wechat_info is required along with the account fields, so a reply without
                       // it fails the whole login with a business error.
                       map.put("wechat_info", responseJSON.getString("wechat_info"));
                       listener.onLoginOperationFinished(error, map);
                   } catch (JSONException e) {
                       Log.w(TAG, "thirdWechatAccountLogin JSONException: " + e.getMessage());
                       listener.onLoginOperationFinished(IGGError.businessError(e), null);
                       e.printStackTrace();
                   }   
               }
           }
       });

   }
    
    public void weChatAccountBind(String accessKey, String weChatAccessKey, final LoginOperationListener listener)
    {
        HashMap<String, String> parameters = new HashMap<String, String>();
        // force is always "0"; the account type is fixed to WeChat and the game id comes from the
        // SDK singleton.
        parameters.put("access_key", accessKey);//igg key
        parameters.put("s_type", "WeChat"); //账号类型
        parameters.put("force", "0"); //是否强制绑定
        parameters.put("3rd_access_key", weChatAccessKey);
        parameters.put("m_game_id", IGGSDK.sharedInstance().getGameId()); //gameid
        super.CGIGetRequestForFlatStruct(IGGURLHelper.getWeChatAPI("/bind"), parameters, new CGIRequestListener() {
            
            @Override
            public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
                Map<String, Object> map = new HashMap<String, Object>();
                // On failure the listener gets the original error plus a map carrying errCode and
                // errDesc.
                if(error.isOccurred())
                {
                    switch (error.getType()) {
                    case BUSINESS:
                        String errcode = "";
                        String errStr = "";
                        try {
                            // For business errors, userData is cast to a JSONObject. If errCode is
                            // missing, errcode becomes "500" and errDesc stays empty. If errCode
                            // is present but errStr is missing, the catch still overwrites errcode
                            // with "500".
                            JSONObject JSON = (JSONObject)error.userData;
                            errcode = JSON.getString("errCode");
                            Log.e(TAG, "=====errcode=========="+errcode);
                            errStr = JSON.getString("errStr");
                        } catch (JSONException e) {
                            errcode = "500";
                        }
                        map.put("errCode", errcode);
                        map.put("errDesc", errStr);
                        listener.onLoginOperationFinished(error, map);
                        break;
                    // System and remote errors are both reported as errCode "404" with the
                    // description "no network".
                    case SYSTEM:
                    case REMOTE:
                        map.put("errCode", "404");
                        map.put("errDesc", "no network");
                        listener.onLoginOperationFinished(error, map);
                        break;
                    // Any other error type ends the callback without notifying the listener.
                    default:
                        break;
                    }
                }else {
                    try {
                        Log.w(TAG, "thirdAccountBind request : " +responseRaw);
                        // This branch runs only when no error occurred, and the listener is called
                        // only when isNone() is also true. The map then holds success and errCode
                        // "0".
                        if (error.isNone()) {
                            map.put("success", responseJSON.getString("return"));
                            map.put("errCode", "0");
                            listener.onLoginOperationFinished(IGGError.NoneError(), map);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onLoginOperationFinished(IGGError.businessError(e), null);
                    }
                }
            }
        });
    }
    
    /**
    * loginInfo
    * @param loginInfo
    * @param listener
    */
   public void thirdAmazonAccountLogin(IGGLoginInfo loginInfo, final LoginOperationListener listener) throws Exception {
       // Same flow as thirdWechatAccountLogin: the auth code is checked first and the same
       // getWeChatAPI /auth path is called. The service is told apart only by s_type from
       // loginInfo.
       String authCode = loginInfo.getAuthCode();
       if (authCode == null || authCode.equals("")) {
           throw new Exception("Error parameter:Amazon authCode");
       }
       HashMap<String, String> parameters = new HashMap<String, String>();
       parameters.put("platform_key", loginInfo.getAuthCode());//会话id-key
       parameters.put("s_type", loginInfo.getType()); //账号类型
       parameters.put("m_game_id", loginInfo.getGameId()); //gameid
       parameters.put("keep_time", String.valueOf(loginInfo.getKeepTime())); //保存时间
       
       super.CGIGetRequestForFlatStruct(IGGURLHelper.getWeChatAPI("/auth"), parameters, new CGIRequestListener() {

           @Override
           public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
               if(error.isOccurred())
               {
                   Log.w(TAG, "thirdAmazonAccountLogin request failed: "+responseRaw);
                   listener.onLoginOperationFinished(error, null);
               }else
               {
                   Log.w(TAG, "thirdAmazonAccountLogin request: "+responseRaw);
                   Map<String, Object> map = new HashMap<String, Object>();
                   try {
                       map.put("IggId", responseJSON.getString("iggid"));
                       map.put("AccessKey", responseJSON.getString("access_key"));
                       map.put("platformUid",responseJSON.getString("platformUid"));
                       map.put("hasbind", responseJSON.getString("hasbind"));
                       // Instead of wechat_info, this reply must carry a login field; any missing
                       // key fails the call with a business error.
                       map.put("login", responseJSON.getString("login"));
                       listener.onLoginOperationFinished(error, map);
                   } catch (JSONException e) {
                       Log.w(TAG, "thirdAmazonAccountLogin JSONException: " + e.getMessage());
                       listener.onLoginOperationFinished(IGGError.businessError(e), null);
                       e.printStackTrace();
                   }
                   
                   
               }
           }
       });

    }
   
   /**
    * Same request and error mapping as weChatAccountBind. Only s_type differs, fixed to Amazon,
    * and the request goes to the same getWeChatAPI /bind path with force "0".
    */
   public void amazonAccountBind(String accessKey, String amazonAccessKey, final LoginOperationListener listener)
   {
       HashMap<String, String> parameters = new HashMap<String, String>();
       parameters.put("access_key", accessKey);//igg key
       parameters.put("s_type", "Amazon"); //账号类型
       parameters.put("force", "0"); //是否强制绑定
       parameters.put("3rd_access_key", amazonAccessKey);
       parameters.put("m_game_id", IGGSDK.sharedInstance().getGameId()); //gameid
       super.CGIGetRequestForFlatStruct(IGGURLHelper.getWeChatAPI("/bind"), parameters, new CGIRequestListener() {
           
           @Override
           public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
               Map<String, Object> map = new HashMap<String, Object>();
               if(error.isOccurred())
               {
                   switch (error.getType()) {
                   case BUSINESS:
                       String errcode = "";
                       String errStr = "";
                       try {
                           // As in the WeChat bind, a missing errStr also overwrites an already
                           // read errCode with "500".
                           JSONObject JSON = (JSONObject)error.userData;
                           errcode = JSON.getString("errCode");
                           Log.e(TAG, "errcode："+errcode);
                           errStr = JSON.getString("errStr");
                       } catch (JSONException e) {
                           errcode = "500";
                       }
                       map.put("errCode", errcode);
                       map.put("errDesc", errStr);
                       listener.onLoginOperationFinished(error, map);
                       break;
                   // System and remote failures are both reported as errCode "404" with "no
                   // network", and other error types reach no listener call.
                   case SYSTEM:
                   case REMOTE:
                       map.put("errCode", "404");
                       map.put("errDesc", "no network");
                       listener.onLoginOperationFinished(error, map);
                       break;
                   default:
                       break;
                   }
               }else {
                   try {
                       Log.w(TAG, "amazonAccountBind request : " +responseRaw);
                       if (error.isNone()) {
                           map.put("success", responseJSON.getString("return"));
                           map.put("errCode", "0");
                           listener.onLoginOperationFinished(IGGError.NoneError(), map);
                       }
                   } catch (JSONException e) {
                       e.printStackTrace();
                       listener.onLoginOperationFinished(IGGError.businessError(e), null);
                   }
               }
           }
       });
   }
   
}
