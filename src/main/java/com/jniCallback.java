package com;

import com.syvitia.sdk.payment.IGGGameItem;

import java.util.List;

/**
 * Implemented by the native library. Calling a method before that library is loaded throws
 * UnsatisfiedLinkError.
 */
public class jniCallback {
 public native void LoginGame(String platform_token, String t_id, boolean isAutoLogin, int regtype,String agent);
 public native void AutoLoginError(int nErroCode);
 public native void getDeviceInfo(String deviceID, String System, String SystemOS);
 /**
  * Codes sent by ProductHelper are 0 success, 1 not started, 2 gateway, 3 replaced, 4 not ready, 5
  * failed and 6 cancelled.
  */
 public native void onBuyProduct(int nErrorCode, long productID);
 public native void checkApkExist(int nExtensionNeedDownLoad);
 public native void onProductLst(List<IGGGameItem> products);
 public native void onFaceBookBindError(int nError);
 public native void GoogleBindError(int nError);
 public native void onSwitchFaceBookError(int nError);
 public native void onSwitchLoginError(int nError);
 public native void GoogleEmailInfo(String[] emils);
 public native void onGameConfig(String strKey, long value);
}
