/*
 * Declares the callbacks through which native game code receives login, purchase, product list,
 * account binding and configuration results. Every method is native, so the matching native
 * library has to be loaded before any call, or the JVM throws UnsatisfiedLinkError. Error
 * arguments are integer codes chosen by the callers.
 */
package com;

import com.syvitia.sdk.payment.IGGGameItem;

import java.util.List;

public class jniCallback {
 public native void LoginGame(String iggId, String accessKey, boolean hasBind, int loginType,String email);
 public native void AutoLoginError(int nErrorCode);
 public native void getDeviceInfo(String aid, String mac, String imei);
 public native void onBuyProduct(int nErrorCode, long productID);
 public native void checkApkExist(int nInstalled);
 public native void onProductLst(List<IGGGameItem> products);
 public native void onFaceBookBindError(int nError);
 public native void GoogleBindError(int nError);
 public native void onSwitchFaceBookError(int nError);
 public native void onSwitchLoginError(int nError);
 public native void GoogleEmailInfo(String[] emails);
 public native void onGameConfig(String config, long serverTime);
}
