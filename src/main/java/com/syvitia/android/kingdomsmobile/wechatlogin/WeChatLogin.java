/*
 * Starts a WeChat OAuth authorization request and checks the reply before passing the code to a
 * listener. A caller takes the shared instance from getInstance, calls WXLogin with a listener,
 * and later passes the WeChat response to onResumeLogin. The listener and a random state string
 * stay in fields between those two calls. A reply is accepted only when its state equals the one
 * sent and its code is non-empty. The saved state is cleared on every reply, so it can match only
 * once.
 */
package com.syvitia.android.kingdomsmobile.wechatlogin;

import android.util.Log;

import java.security.SecureRandom;

import com.syvitia.android.kingdomsmobile.GlobalApplication;
import com.syvitia.android.kingdomsmobile.col;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * 使用微信登录
 * 调用微信API以获取OAuth2.0 code
 */
public class WeChatLogin {
    private static WeChatLogin instance = null;
    private static col GameInstance = null;
    /**
     * 微信登录code
     */
    private String weChatCode;
    /**
     * 本次授权请求的state
     */
    private String weChatState;
    private WeChatLoginListener weChatLoginListener;

    public static void init(col activity) {
        GameInstance = activity;
    }

    /**
     * 构造函数为私有权限
     */
    private WeChatLogin() {

    }

    /**
     * Creates the single instance lazily; synchronized so two threads calling at once cannot each
     * build one.
     */
    public static synchronized WeChatLogin getInstance() {
        if (instance == null) {
            instance = new WeChatLogin();
        }
        return instance;
    }

    /**
     * 使用微信获取code
     */
    public void WXLogin(WeChatLoginListener weChatLoginListener) {
        Log.e("WeiXinLogin", "WXLogin:1 ");
        this.weChatLoginListener = weChatLoginListener;

        IWXAPI mWeixinAPI = GlobalApplication.getInstance().getmWeixinAPI();
        Log.e("WeiXinLogin", "WXLogin:2 ");
        // Without the WeChat app installed no request is sent and only onUninstall is called, so
        // no state is stored.
        if (!mWeixinAPI.isWXAppInstalled()) {
            Log.e("WeChatLogin", "微信未安装");
            weChatLoginListener.onUninstall();
        } else {
            Log.e("WeiXinLogin", "WXLogin:3 ");
            mWeixinAPI.unregisterApp();
            mWeixinAPI.registerApp("YOUR_WECHAT_APP_ID");
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // A fresh state for each request is kept so onResumeLogin can reject a reply that does
            // not belong to this request.
            weChatState = newState();
            req.state = weChatState;
            mWeixinAPI.sendReq(req);
            Log.e("WeiXinLogin", "WXLogin:4 ");
        }
    }


    /**
     * 微信登录返回信息
     */
    public void onResumeLogin(BaseResp baseResp) {
        Log.e("WeiXinLogin", "WXLogin:5 ");
        // Casts without checking the type, so baseResp must be a SendAuth.Resp.
        weChatCode = ((SendAuth.Resp) baseResp).code;
        String state = ((SendAuth.Resp) baseResp).state;
        boolean stateMatches = weChatState != null && weChatState.equals(state);
        weChatState = null;
        Log.e("onResumeLogin", "has code: " + (weChatCode != null));
        if (stateMatches && weChatCode != null && !weChatCode.equals("")) {
            Log.e("onResumeLogin", "code: " + "onSuccess");
            weChatLoginListener.onSuccess(weChatCode);//返回code

        } else {
            weChatLoginListener.onError(baseResp);
        }

    }

    private static String newState() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff turns a negative byte into 0 to 255, so -1 becomes 255 and prints
            // as ff, and 16 bytes give exactly 32 hex characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }


    /**
     * 登录回调接口
     */
    public interface WeChatLoginListener {
        /**
         * 登录成功会返回code
         *
         * @param code 微信登录code
         */
        void onSuccess(String code);

        /**
         * 未安装微信
         */
        void onUninstall();

        /**
         * 登录失败
         */
        void onError(BaseResp baseResp);
    }

}
