/*
 * Builds web page URLs for the forum, live chat and service pages through one lazily created
 * shared instance. The host base is chosen once, on first access, from the SDK family, so the
 * family must be set before the first call; later family changes have no effect. Each URL carries
 * the game id and the current session's access key, and the chat URLs also add the IGG id and
 * URL-encoded device details.
 */
package com.syvitia.sdk;

import android.os.Build;
import android.util.Log;

import com.syvitia.sdk.IGGSDKConstant.IGGFamily;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.util.DeviceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The IGGURLBundle builds the web page URLs of the SDK.
 * */
public class IGGURLBundle {

    private String dnsUrl;
    /** The instance of IGG Bundle url object */
    private static IGGURLBundle instance;

    /** Instantiates a new iggurl bundle. */
    private IGGURLBundle() {
        // Only family FP selects the alternate host. Any other family, including the IGG default
        // that getFamily returns when none was set, selects the standard host.
        if (IGGSDK.sharedInstance().getFamily() == IGGFamily.FP) {
            this.dnsUrl =  "https://goto-alt.example";
        } else {
            this.dnsUrl =  "https://goto.example";
        }
    }

    /**
     * Shared instance.
     *
     * @return the iggurl bundle
     */
    public static IGGURLBundle sharedInstance() {
        // Created on the first call; that call fixes dnsUrl for every later URL.
        if (instance == null) {
            instance = new IGGURLBundle();
        }
        return instance;
    }

    /** Forum URL. */
    public String forumURL() {
        String str = this.dnsUrl + "/game/forum/" + IGGSDK.sharedInstance().getGameId();
        // Empty when no session is current.
        str += "?signed_key=" + this.readAccessKey();
        return str;
    }

    /** Live chat URL. */
    public String livechatURL() {
        String str = this.dnsUrl + "/game/livechat/" + IGGSDK.sharedInstance().getGameId();
        str += "?signed_key=" + this.readAccessKey();
        str += "&uid=" + this.readIGGId();
        // Both uid and username carry the IGG id.
        str += "&username=" + this.readIGGId();
        str += "&game_info=" + this.getGameInfo();
        return str;
    }

    public String paymentLivechatURL() {
        // Same query as livechatURL, with a payment path segment added after the game id.
        String str = this.dnsUrl + "/game/livechat/" + IGGSDK.sharedInstance().getGameId() + "/payment";
        str += "?signed_key=" + this.readAccessKey();
        str += "&uid=" + this.readIGGId();
        str += "&username=" + this.readIGGId();
        str += "&game_info=" + this.getGameInfo();
        return str;
    }

    /**
     * Service URL.
     *
     * @return the string
     */
    public String serviceURL() {
        String str = this.dnsUrl + "/game/service/" + IGGSDK.sharedInstance().getGameId();
        str += "?mobile=1";
        str += "&login=1";
        str += "&signed_key=" + this.readAccessKey();
        str += "&dev_ver=" + Build.MODEL;
        str += "&game_ver=" + DeviceUtil.getAppVersionName(IGGSDK.sharedInstance().getApplication());
        // The l parameter is always sent with an empty value.
        str += "&l=" ;

        return str;
    }

    /**
     * Reads the current IGG id.
     *
     * @return the string
     */
    private String readIGGId() {
        return IGGAccountSession.currentSession == null ? "" : IGGAccountSession.currentSession.getIGGId();
    }

    private String readAccessKey() {
        return IGGAccountSession.currentSession == null ? "" : IGGAccountSession.currentSession.getAccesskey();

    }

    private String getGameInfo() {
        // Builds text such as
        // "version:1.2#12;device:Maker,Model,display;os:android,10;network:state," which is
        // URL-encoded before use, so ':' becomes %3A.
        String info = "version:" + DeviceUtil.getAppVersionName(IGGSDK.sharedInstance().getApplication()) + "#"
                + DeviceUtil.getAppVersionCode(IGGSDK.sharedInstance().getApplication()) + ";";
        info += "device:" + Build.MANUFACTURER + "," + Build.MODEL + ","
                + DeviceUtil.getDeviceDisplay(IGGSDK.sharedInstance().getApplication()) + ";";
        info += "os:android," + Build.VERSION.RELEASE + ";";
        info += "network:" + DeviceUtil.getNetworkState(IGGSDK.sharedInstance().getApplication()) + ",";
        Log.e("getGameInfo", "info:" + info);
        String str = "";
        try {
            // If the encoding call throws, the empty string is returned.
            str = URLEncoder.encode(info, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            System.err.println(e1);
        }
        return str;
    }

}
