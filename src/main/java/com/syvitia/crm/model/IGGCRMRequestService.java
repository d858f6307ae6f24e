/*
 * Sends asynchronous GET and POST requests to the CRM API through one shared IGGHttpFlow. Each
 * method builds the URL from the SDK's CRM API base plus apiVersion and subUrl. It merges the
 * fixed version header with the caller's headers and wraps the caller's callback so the response
 * bytes arrive as a String. The instance is created lazily and dropped again by cancelAllRequest,
 * after which getInstance builds a fresh one with a new IGGHttpFlow.
 */
package com.syvitia.crm.model;

import com.syvitia.crm.common.net.IGGBaseHttpCallback;
import com.syvitia.crm.common.net.IGGHttpFlow;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.sdk.IGGURLHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class IGGCRMRequestService{
	private static IGGCRMRequestService crmRequestManager;
	private IGGHttpFlow okHttpFlow = new IGGHttpFlow();
	private static final String IGGCRM_VERSION_KEY = "X-IGGCRM-VERSION";
	private static final String DEFAULT_IGGCRM_VERSION = "1.0";

	public static final String IGGCRM_SESSION_KEY = "X-IGGCRM-SESSION";
	public static final String IGGCRM_DEVICEID_KEY = "X-IGGCRM-DEVICEID";
	public static final String IGGCRM_GAMEID_KEY = "X-IGGCRM-GAMEID";

	/**
	 * Headers sent with every request; the constructor adds X-IGGCRM-VERSION with the value 1.0.
	 */
	private Map<String , String> commonHead = new HashMap<>();

	private IGGCRMRequestService() {
		commonHead.put(IGGCRM_VERSION_KEY, DEFAULT_IGGCRM_VERSION);
	}

	public static IGGCRMRequestService getInstance() {
		if (crmRequestManager == null) {
			synchronized (IGGCRMRequestService.class) {
				if (crmRequestManager == null) {
					crmRequestManager = new IGGCRMRequestService();
				}
			}
		}
		return crmRequestManager;
	}

	public void getRequestByURLConnection(String apiVersion, String subUrl, Map<String, String> headParas, Map<String,String> urlParas, final IGGHttpCallback callback) throws IOException{

		// The full name is needed because the imported IGGURLHelper is the SDK class that supplies
		// the base. For example, the base + "/v1" + "/tickets" goes to getUrl together with
		// urlParas.
		String getURL = com.syvitia.crm.common.utils.IGGURLHelper.getUrl(IGGURLHelper.getCRMApiURL() + apiVersion + subUrl, urlParas);

		IGGLogUtils.printInfo("get request url:" + getURL);
		Map<String ,String> realHead = new HashMap<>();
		// Common headers go in first, so a caller header with the same name, such as
		// X-IGGCRM-VERSION, overrides them. A null or empty headParas leaves only the common
		// headers.
		realHead.putAll(commonHead);
		if (null!=headParas && headParas.size() > 0) {
			realHead.putAll(headParas);
		}
		okHttpFlow.asyncGetRequestByURLConnection(getURL, realHead, new IGGBaseHttpCallback() {
			@Override
			public void onResponse(byte[] response) {
				// The bytes are turned into text with the platform default charset before they
				// reach the caller.
				String getResponse = new String(response);
				IGGLogUtils.printInfo("http get Response:" + getResponse);

				callback.onResponse(getResponse);
			}

			@Override
			public void onFailure(Exception e) {
				callback.onFailure(e);
			}
		});
	}


	/**
	 * Sends params as one string body; getUrl receives null, so no URL parameters are passed.
	 */
	public void postRequestByURLConnection(String apiVersion, final String subUrl, Map<String,String> headParas, String params, final IGGHttpCallback callback) throws IOException{

		String postURL = com.syvitia.crm.common.utils.IGGURLHelper.getUrl(IGGURLHelper.getCRMApiURL() + apiVersion + subUrl, null);


		IGGLogUtils.printInfo("post request url:" + postURL);
		IGGLogUtils.printLongInfo("post param:" + params);

		Map<String ,String> realHead = new HashMap<>();
		realHead.putAll(commonHead);
		if (null!=headParas && headParas.size() > 0) {
			realHead.putAll(headParas);
		}
		okHttpFlow.asyncPostRequestByURLConnection(postURL, realHead ,params, new IGGBaseHttpCallback() {
			@Override
			public void onResponse(byte[] response) {
				String postResponse = new String(response);
				IGGLogUtils.printInfo("http post Response:" + postResponse);

				callback.onResponse(postResponse);
			}

			@Override
			public void onFailure(Exception e) {
				callback.onFailure(e);
			}
		});
	}

	/**
	 * Same as the string-body form, but passes a field map to IGGHttpFlow.
	 */
	public void postRequestByURLConnection(String apiVersion, final String subUrl, Map<String,String> headParas, Map<String, String> params, final IGGHttpCallback callback) throws IOException {

		String postURL = com.syvitia.crm.common.utils.IGGURLHelper.getUrl(IGGURLHelper.getCRMApiURL() + apiVersion + subUrl, null);


		IGGLogUtils.printInfo("post request url:" + postURL);
		IGGLogUtils.printLongInfo("post param:" + params);

		Map<String ,String> realHead = new HashMap<>();
		realHead.putAll(commonHead);
		if (null!=headParas && headParas.size() > 0) {
			realHead.putAll(headParas);
		}
		okHttpFlow.asyncPostRequestByURLConnection(postURL, realHead ,params, new IGGBaseHttpCallback() {
			@Override
			public void onResponse(byte[] response) {
				String postResponse = new String(response);
				IGGLogUtils.printInfo("http post Response:" + postResponse);

				callback.onResponse(postResponse);
			}

			@Override
			public void onFailure(Exception e) {
				callback.onFailure(e);
			}
		});
	}
	
	/**
	 * 
	 * @param paras - 要提交的参数
	 * @param filePathMapper - 提交文件对应参数名字(即服务器接收的字段信息) 映射上文件Path
	 * @param maxSize
	 * @param callback
	 * @throws IOException
	 */
	public void postRequestByURLConnection(String apiVersion, String subUrl, HashMap<String, String> headParas, Map<String, String> paras, Map<String, String> filePathMapper,
	                                       int maxSize, final IGGHttpCallback callback)
			throws IOException {

		// Hands the field map, the file map and maxSize to IGGHttpFlow in one call; the callback
		// sees the response as a String, like the other methods.
		String postURL = com.syvitia.crm.common.utils.IGGURLHelper.getUrl(IGGURLHelper.getCRMApiURL() + apiVersion + subUrl, null);


		IGGLogUtils.printInfo("post request url:" + postURL);

		Map<String ,String> realHead = new HashMap<>();
		realHead.putAll(commonHead);
		if (null!=headParas && headParas.size() > 0) {
			realHead.putAll(headParas);
		}


		okHttpFlow.asyncPostRequestByURLConnection(postURL, realHead, paras, filePathMapper, maxSize, new IGGBaseHttpCallback() {
			@Override
			public void onResponse(byte[] response) {
				String postResponse = new String(response);
				IGGLogUtils.printInfo("http post Response:" + postResponse);

				callback.onResponse(postResponse);
			}

			@Override
			public void onFailure(Exception e) {
				callback.onFailure(e);
			}
		});
	}
	

	  /**
	   * Cancels pending requests on the current IGGHttpFlow and clears the singleton, so later
	   * getInstance calls get a new service. Callers holding the old reference keep the old
	   * instance.
	   */
	  public void cancelAllRequest() {
	    okHttpFlow.cancelAllRequest();
	    crmRequestManager = null;
	  }

}
