/*
 * Loads app configuration by trying three URLs in turn: the static CDN address with a 5000 ms
 * timeout, then the dynamic CDN address and then the default URL, each with 10000 ms. A response
 * is accepted only if it has no error, a non-empty body and an X-IGG header. Otherwise the next
 * URL is tried. An accepted response is parsed into an IGGAppConfig, cached, and passed to the
 * listener. If all three fail, the cached copy is returned with NoneError, or an error when no
 * cache exists.
 */
package com.syvitia.sdk.service;

import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.util.Base64;
import com.syvitia.util.LocalStorage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.http.Header;

public class IGGAppConfigService extends IGGService {
	
	private static String TAG = "IGGAppConfigService";

	/**
	 * Backed by the "app_config_file" store; the cached config lives under the key "app_config".
	 */
	private LocalStorage storage;
	
	public interface AppConfigListener {
		void onAppConfigLoadFinished(IGGError error, IGGAppConfig appConfig);
	}
	
	public IGGAppConfigService() {
		this.storage = new LocalStorage(IGGSDK.sharedInstance().getApplication(), "app_config_file");
	}
	
	public void load(final String appName, final IGGSDKConstant.IGGAppConfigContentFormat contentFormat, 
			final AppConfigListener listener) {
		super.getRequest(IGGURLHelper.getAppConfigURL(appName, contentFormat, IGGSDKConstant.CDNType.STATIC_ADDRESS), 
				null, 5000, new HeadersRequestListener() {
					@Override
					public void onHeadersRequestFinished(IGGError error, Header[] headers,
							String responseString) {
						if (error.isNone() && responseString != null && !responseString.equals("")) {
							boolean hasIggHeader = false;
							// Scans every header; the name match is exact and case-sensitive
							// through equals.
							for (Header header : headers) {
								if (header.getName().equals("X-IGG")) {
				                	hasIggHeader = true;	
				                }
							}
							if (hasIggHeader) {
								setAppConfigLoadFinished(error, headers, responseString, listener);
							} else {
								// Either a missing header or an empty or failed response moves on
								// to the dynamic address.
								dynamicLoad(appName, contentFormat, listener);
							}
						} else {
							dynamicLoad(appName, contentFormat, listener);
						}
					}
				});
	}
	
	private void dynamicLoad(final String appName, final IGGSDKConstant.IGGAppConfigContentFormat contentFormat, 
			final AppConfigListener listener) {
		getRequest(IGGURLHelper.getAppConfigURL(appName, contentFormat, IGGSDKConstant.CDNType.DYNAMIC_ADDRESS), 
				null, 10000, new HeadersRequestListener() {
					@Override
					public void onHeadersRequestFinished(IGGError error, Header[] headers,
							String responseString) {
						Log.i(TAG, "dynamicLoad");
						if (error.isNone() && responseString != null && !responseString.equals("")) {
							boolean hasIggHeader = false;
							for (Header header : headers) {
				                if (header.getName().equals("X-IGG")) {
				                	hasIggHeader = true;	
				                }
				            }
							if (hasIggHeader) {
								setAppConfigLoadFinished(error, headers, responseString, listener);
							} else {
								// Falls through to the last URL, which has no further network
								// fallback.
								defalutLoad(appName, contentFormat, listener);
							}
						} else {
							defalutLoad(appName, contentFormat, listener);
						}
					}
		});
	}
	
	private void defalutLoad(final String appName, final IGGSDKConstant.IGGAppConfigContentFormat contentFormat, 
			final AppConfigListener listener) {
		getRequest(IGGURLHelper.getAppConfigURL(appName, contentFormat), 
				null, 10000, new HeadersRequestListener() {
					@Override
					public void onHeadersRequestFinished(IGGError error, Header[] headers,
							String responseString) {
						Log.i(TAG, "defalutLoad");
						if (error.isNone() && responseString != null && !responseString.equals("")) {
							boolean hasIggHeader = false;
							for (Header header : headers) {
				                if (header.getName().equals("X-IGG")) {
				                	hasIggHeader = true;	
				                }
				            }
							if (hasIggHeader) {
								setAppConfigLoadFinished(error, headers, responseString, listener);
							} else {
								// The cached copy is reported as success, so the caller cannot
								// tell it apart from a fresh load.
								IGGAppConfig appConfig = getLocalConfig();
								if (appConfig != null) {
									listener.onAppConfigLoadFinished(IGGError.NoneError(), appConfig);
								} else {
									listener.onAppConfigLoadFinished(IGGError.remoteError(null, "No X-IGG header"), null);
								}
							}
						} else {
							IGGAppConfig appConfig = getLocalConfig();
							if (appConfig != null) {
								listener.onAppConfigLoadFinished(IGGError.NoneError(), appConfig);
							} else {
								// Prefers the real request error; a request that succeeded but
								// returned an empty body is reported as "Empty response".
								listener.onAppConfigLoadFinished(error.isOccurred() ? error : IGGError.remoteError(null, "Empty response"), null);
							}
						}
					}
			});
		
	}
	
	/**
	 * Reached only when error.isNone(), so the listener always receives a non-error result here.
	 */
	private void setAppConfigLoadFinished(IGGError error, Header[] headers, String responseString, 
			AppConfigListener listener) {
		IGGAppConfig appConfig = new IGGAppConfig();
		appConfig.setRawString(responseString);
		for (Header header : headers) {
			Log.i(TAG, "headers Key : " + header.getName() +" ,Value : " + header.getValue());
			if (header.getName().equals("X-IGG")) {
				String headerStr = header.getValue();
				if (headerStr != null && !headerStr.equals("")) {
					// Expected header shape is fields;k=v;k=v. For example
					// "p,7,u,21,SG;t=1000;c=x" gives protocol "p", id 7, updateAt "u", source
					// REMOTE, node SG, timestamp 1000 and client ip "x".
					String[] strArray = headerStr.split(";");
					if (strArray != null && strArray.length > 0) {
						String[] infoArray = strArray[0].split(",");
						if (infoArray != null && infoArray.length > 0) {
							appConfig.setProtocolNumber(infoArray[0]);
							appConfig.setId(Integer.parseInt(infoArray[1]));
							appConfig.setUpdateAt(infoArray[2]);
							String val = infoArray[3];
							// Codes other than the three listed leave the source null; the same
							// holds for unknown node names below.
							if (val.equals("21")) {
								appConfig.setSource(IGGSDKConstant.IGGAppSource.REMOTE);
							} else if (val.equals("11")) {
								appConfig.setSource(IGGSDKConstant.IGGAppSource.LOCAL);
							} else if (val.equals("12")){
								appConfig.setSource(IGGSDKConstant.IGGAppSource.RESCUE);
							}
							String nodeVal = infoArray[4];
							if (nodeVal.equals("SG")) {
								appConfig.setNode(IGGSDKConstant.IGGIDC.SG);
							} else if (nodeVal.equals("SND")){
								appConfig.setNode(IGGSDKConstant.IGGIDC.SND);
							} else if (nodeVal.equals("TW")){
								appConfig.setNode(IGGSDKConstant.IGGIDC.TW);
							} else if (nodeVal.equals("EU")){
								appConfig.setNode(IGGSDKConstant.IGGIDC.EU);
							}
						}
						// Only the part after '=' is used, so the key names in the second and
						// third sections are ignored.
						String[] serviceArray = strArray[1].split("=");
						Log.e(TAG, "serviceTime:"+serviceArray[1]);
						appConfig.setServerTimestamp(Long.parseLong(serviceArray[1]));
						String[] clientInfo = strArray[2].split("=");
						Log.e(TAG, "ip:"+clientInfo[1]);
						appConfig.setClientIp(clientInfo[1]);
					}
				}
			}
		}
		// Cached before notifying, so a later load whose network attempts all fail can fall back
		// to this result.
		saveLocalConfig(appConfig);
		listener.onAppConfigLoadFinished(error, appConfig);
	}
	
	private void saveLocalConfig(IGGAppConfig appConfig) {
		try {
			Log.i(TAG, "saveLocalConfig");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();  
            ObjectOutputStream oos = new ObjectOutputStream(baos);  
            oos.writeObject(appConfig);  
            // Java serialization bytes wrapped in Base64, because the storage holds strings.
            String configBase64 = new String(Base64.encode(baos.toByteArray()));
            this.storage.writeString("app_config", configBase64);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private IGGAppConfig getLocalConfig() {
		try {
			Log.i(TAG, "getLocalConfig");
			String configBase64 = this.storage.readString("app_config");
			// A null or empty entry means nothing has been cached yet.
			if (configBase64 != null && !configBase64.equals("")) {
				byte[] base64Bytes = Base64.decode(configBase64.getBytes());
				ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);  
	            ObjectInputStream ois = new ObjectInputStream(bais);
	            return (IGGAppConfig) ois.readObject();
			} else {
				return null;
			}
		} catch (Exception e) {  
           return null;
        }
	}

}
