/*
 * Builds the endpoint URLs for the SDK's services. Each method picks a host from the platform,
 * family and IDC of the shared IGGSDK instance, then appends a path or a fixed suffix. Two static
 * maps hold the domain for each family and the fragment for each IDC. The static block fills them
 * with defaults, and initMaps may overwrite them from the application's manifest meta-data. Only
 * getCRMApiURL reads those maps, so initMaps must run before it for manifest values to take
 * effect. In every method that branches on platform, the M176 platform is checked before the
 * family.
 */
package com.syvitia.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 通过环境和 IDC 获取对应的 URL 地址
 */
public class IGGURLHelper {

    /**
     * Meta-data keys read by initMaps; their string values replace the default domain of each
     * family.
     */
    public static final String IGG_FAMILY_HOST = "igg_family_host";
    public static final String FP_FAMILY_HOST  = "fp_family_host";

    /**
     * Meta-data keys for the IDC fragments; each value replaces the fragment placed between "crm"
     * and the domain.
     */
    public static final String TW_IDC  = "tw_idc";
    public static final String SG_IDC  = "sg_idc";
    public static final String EU_IDC  = "eu_idc";

    private static final String TAG = "IGGURLHelper";

    /**
     * Family to domain, used only by getCRMApiURL as the last part of the CRM host.
     */
    private static Map<IGGSDKConstant.IGGFamily, String> hostsMap = new HashMap<IGGSDKConstant.IGGFamily, String>();
    private static Map<IGGSDKConstant.IGGIDC, String> idcsMap = new HashMap<IGGSDKConstant.IGGIDC, String>();

    static {
        // Defaults used when initMaps is never called or the manifest lacks a key.
        hostsMap.put(IGGSDKConstant.IGGFamily.IGG, "gamehub.example");
        hostsMap.put(IGGSDKConstant.IGGFamily.FP, "playzone.example");

        idcsMap.put(IGGSDKConstant.IGGIDC.TW, "-tw.");
        idcsMap.put(IGGSDKConstant.IGGIDC.SG, "-sg.");
        idcsMap.put(IGGSDKConstant.IGGIDC.EU, "-eu.");
    }

    /**
     * 用应用 meta-data 中的配置替换默认的域名与 IDC 片段
     */
    public static void initMaps(Context context) {
        try {
            // If the package lookup throws, control jumps to the catch before the maps are
            // cleared, so they keep their earlier values.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Without meta-data, or without one of its keys, a map keeps the value it held before.
            Bundle metaData = ai.metaData != null ? ai.metaData : new Bundle();
            // Copies are taken before clearing so the earlier values can still serve as defaults
            // for getString. A second call therefore falls back to the first call's results.
            Map<IGGSDKConstant.IGGFamily, String> hosts = new HashMap<IGGSDKConstant.IGGFamily, String>(hostsMap);
            Map<IGGSDKConstant.IGGIDC, String> idcs = new HashMap<IGGSDKConstant.IGGIDC, String>(idcsMap);

            // Refilled entries are limited to IGG, FP, TW, SG and EU; getString returns the
            // default when the key is absent or its value is not a string.
            hostsMap.clear();
            idcsMap.clear();

            hostsMap.put(IGGSDKConstant.IGGFamily.IGG, metaData.getString(IGG_FAMILY_HOST, hosts.get(IGGSDKConstant.IGGFamily.IGG)));
            hostsMap.put(IGGSDKConstant.IGGFamily.FP, metaData.getString(FP_FAMILY_HOST, hosts.get(IGGSDKConstant.IGGFamily.FP)));

            idcsMap.put(IGGSDKConstant.IGGIDC.TW, metaData.getString(TW_IDC, idcs.get(IGGSDKConstant.IGGIDC.TW)));
            idcsMap.put(IGGSDKConstant.IGGIDC.SG, metaData.getString(SG_IDC, idcs.get(IGGSDKConstant.IGGIDC.SG)));
            idcsMap.put(IGGSDKConstant.IGGIDC.EU, metaData.getString(EU_IDC, idcs.get(IGGSDKConstant.IGGIDC.EU)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设备号注册 API
     */
    public static String getDeviceRegisterAPI(String path) {
        String host = "";
        // path is appended with nothing in between, so it needs its own leading "/"; a null path
        // throws from concat.
        if (IGGSDK.sharedInstance().getPlatform() == IGGSDKConstant.IGGPlatform.M176) {
            host = "http://push.mobile.example";
        } else if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
            host = "http://push.playzone.example";
        } else {
            host = "http://push.gamehub.example";
        }

        return host.concat(path);
    }

    /**
     * 获取服务器地址
     */
    public static String getCGIURL(String path) {
        String host = "";
        if (IGGSDK.sharedInstance().getPlatform() == IGGSDKConstant.IGGPlatform.M176) {
            host = "http://cgi.mobile.example:9000";
        } else if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
            host = "http://cgi.playzone.example:9000";
        } else {
            host = "http://cgi.gamehub.example:9000";
        }

        return host.concat(path);
    }

    /**
     * CRM 接口地址
     */
    public static String getCRMApiURL() {
        // Kept when the IDC is null or has no case below.
        String apiURL = "http://crm.gamehub.example";

        if (IGGSDK.sharedInstance().getPlatform() == IGGSDKConstant.IGGPlatform.M176) {
            apiURL = "http://crm.mobile.example";
        } else {
            IGGSDKConstant.IGGIDC iggidc = IGGSDK.sharedInstance().getIDC();
            // A null IDC skips the switch, which would otherwise throw on null.
            if (iggidc != null) {
                switch (iggidc) {
                    case TW:
                        if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
                            apiURL = "http://crm" + idcsMap.get(IGGSDKConstant.IGGIDC.TW) + hostsMap.get(IGGSDKConstant.IGGFamily.FP);
                        } else {
                            apiURL = "http://crm" + idcsMap.get(IGGSDKConstant.IGGIDC.TW) + hostsMap.get(IGGSDKConstant.IGGFamily.IGG);
                        }
                        break;

                    case SG:
                        if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
                            apiURL = "http://crm" + idcsMap.get(IGGSDKConstant.IGGIDC.SG) + hostsMap.get(IGGSDKConstant.IGGFamily.FP);
                        } else {
                            apiURL = "http://crm" + idcsMap.get(IGGSDKConstant.IGGIDC.SG) + hostsMap.get(IGGSDKConstant.IGGFamily.IGG);
                        }
                        break;

                    case EU:
                        if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
                            // FP in EU uses a fixed "-nl." prefix and ignores the EU fragment in
                            // idcsMap.
                            apiURL = "http://crm-nl." + hostsMap.get(IGGSDKConstant.IGGFamily.FP);
                        } else {
                            apiURL = "http://crm" + idcsMap.get(IGGSDKConstant.IGGIDC.EU) + hostsMap.get(IGGSDKConstant.IGGFamily.IGG);
                        }
                        break;

                    // SND uses a fixed host whatever the family and the maps hold; control then
                    // runs into default, which only breaks.
                    case SND:
                        apiURL = "http://crm-snd.gamehub.example";
                    default:
                        break;
                }
            }
        }

        // Logs the chosen host on every call, including the fallback.
        Log.i(TAG, "CRM-Api-Host:" + apiURL);
        return apiURL;
    }

    /**
     * platform & hv=2
     *
     * @param game
     * @param format
     * @param type CDN 地址类型
     */
    public static String getAppConfigURL(String game, IGGSDKConstant.IGGAppConfigContentFormat format, IGGSDKConstant.CDNType type) {
        String host = "";
        if (IGGSDK.sharedInstance().getPlatform() == IGGSDKConstant.IGGPlatform.M176) {
            host = "http://config.mobile.example";
        } else {
            // A null type throws here on non-M176 platforms; a type with no case leaves host
            // empty, so the result starts with "/appconf/".
            switch (type) {
                case STATIC_ADDRESS:
                    host = "http://config.gamehub.example";
                    break;
                case DYNAMIC_ADDRESS:
                    host = "http://cdn-dist.example";
                    break;
                default:
                    break;
            }
        }
        return getConfigURL(host, game, format);
    }

    /**
     * platform & hv=2
     *
     * @param game
     * @param format
     */
    public static String getAppConfigURL(String game, IGGSDKConstant.IGGAppConfigContentFormat format) {
        String host = "";
        if (IGGSDK.sharedInstance().getPlatform() == IGGSDKConstant.IGGPlatform.M176) {
            host = "http://config.mobile.example";
        } else {
            // Outside M176 this overload always uses the snd config host, whatever the IDC.
            host = "http://config-snd.gamehub.example";
        }
        return getConfigURL(host, game, format);
    }

    /**
     * url : {host}/appconf/{gameId}/{game}{ext}?hv=2
     * @param host
     * @param game
     * @param format
     */
    private static String getConfigURL(String host, String game, IGGSDKConstant.IGGAppConfigContentFormat format) {
        String ext = "";

        // A null format throws here; a format with no case leaves ext empty, so the URL ends in
        // the bare game name.
        switch(format) {
            case JSON:
                ext = ".json";
                break;

            case XML:
                ext = ".xml";
                break;

            default:
                break;
        }

        return String.format("%s/appconf/%s/%s%s?hv=2", host, IGGSDK.sharedInstance().getGameId(), game, ext);
    }

    /**
     *  获取 IGG 支付通道商品列表 API
     * @return pay_api
     */
    public static String getProductAPI() {
        // These hosts are fixed and do not read the maps that initMaps sets.
        if (IGGSDK.sharedInstance().getPlatform() == IGGSDKConstant.IGGPlatform.M176) {
            return "http://pay.mobile.example/api/get_game_card.php";
        } else if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
            return "http://pay.playzone.example/api/get_game_card.php";
        } else {
            return "http://pay-fb.gamehub.example/api/get_game_card.php";
        }
    }

    /**
     * 获取 IGG 支付通道订单号 API
     * @return pay_api
     */
    public static String getProductOrderNumberAPI(String payment) {
        // On M176 the payment name is ignored and the mycard endpoint is always returned.
        if (IGGSDK.sharedInstance().getPlatform() == IGGSDKConstant.IGGPlatform.M176) {
            return "http://pay.paycorp.example/mycard/get_transaction.php";
        } else {
            // Names are matched case-sensitively, and a null payment throws on non-M176 platforms.
            if (payment.equals("mycard")) {
                return "http://pay.paycorp.example/mycard/get_transaction.php";
            } else if (payment.equals("BlueMobile")) {
                return "http://pay.paycorp.example/bluemobile/get_transaction.php";
            }
        }

        // Any other name yields an empty string, so callers must check for it before building a
        // request.
        return "";
    }

    /**
     * 获取 IGG 翻译 API
     * @param idc
     * @return translate_api
     */
    public static String getTranslateAPI(IGGSDKConstant.IGGIDC idc) {
        String translateAPI = "";
        // A null idc throws; SND and any other IDC without a case get the host with no region.
        switch (idc) {
            case TW:
                translateAPI = "http://translate-tw.gamehub.example/api/translate.php";
                break;

            case SG:
                translateAPI = "http://translate-sg.gamehub.example/api/translate.php";
                break;

            case EU:
                translateAPI = "http://translate-eu.gamehub.example/api/translate.php";
                break;
            default:
                translateAPI = "http://translate.gamehub.example/api/translate.php";
                break;
        }
        return translateAPI;
    }

    /**
     *  获取 IGG 微信支付 API
     * @return pay_api
     */
    public static String getWeiXinPayAPI() {
        return "http://pay.paycorp.example/wechat/create_order.php";
    }

    /**
     *  获取 IGG 支付宝支付 API
     * @return pay_api
     */
    public static String getAlipayAPI() {
        return "http://pay.paycorp.example/alipay_mobile/create_order.php";
    }

    /**
     * 获取 IGG 微信登录 API
     * @param path 接口路径
     * @return 微信登录地址
     */
    public static String getWeChatAPI(String path) {
        // The host already ends with "/", so path should not start with one.
        return "http://login.m.gamehub.example/".concat(path);
    }

    /**
     * get pay gateway api.
     *
     * @param dns payment gateway
     * @param type payment path
     * @return API
     */
    public static String getPayGatewayAPI(IGGSDKConstant.PayDNS dns, String type) {
        String api = "";
        // A null dns throws; any gateway other than PAY_APP_IGG resolves to the same host as
        // PAY_SKYUNION, with type appended after the "/".
        switch (dns) {
            case PAY_SKYUNION:
                api = "http://pay.paycorp.example/".concat(type);
                break;

            case PAY_APP_IGG:
                api = "http://pay-app.gamehub.example/".concat(type);
                break;
            default:
                api = "http://pay.paycorp.example/".concat(type);
                break;
        }

        return api;
    }
}
