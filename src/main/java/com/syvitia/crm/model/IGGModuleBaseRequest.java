/*
 * Gives request classes the API version prefix, a way to unwrap a ResultData response, and
 * per-call session headers read from the IGGCRM delegate.
 */
package com.syvitia.crm.model;

import com.syvitia.crm.IGGCRM;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.model.bean.ResultData;

import java.util.HashMap;
import java.util.Map;

public class IGGModuleBaseRequest {
	protected static final String API_VERSION = "/v1";

	/**
	 * Returns the data only when the status is 200. Any other status is logged with its error code
	 * and message and yields null, as does a null resultData.
	 */
	protected <T> T getResultDataContent(ResultData<T> resultData) {
		T content = null;
		if (null!=resultData) {
			if (resultData.getStatus()==200) {
				content = resultData.getData();
			} else {
				IGGLogUtils.logRelease("error code:"+resultData.getError().getCode()+",error message:"+resultData.getError().getMessage());
			}
		}
		return content;
	}

	/**
	 * Reads the delegate on every call, so the headers follow the current login. Null values
	 * become empty strings, so the map always holds all three header keys declared in
	 * IGGCRMRequestService.
	 */
	protected Map<String, String> getDynamicCommonHeadParam() {
		Map<String, String> httpHead = new HashMap<>();
		String gameId = IGGCRM.getIGGCRMDelegate().getGameId();
		String session = IGGCRM.getIGGCRMDelegate().getAccesskey();
		String deviceId = IGGCRM.getIGGCRMDelegate().getDeviceRegisterId();

		IGGLogUtils.printInfo("gameId:"+gameId+" ,deviceId:"+deviceId);

		if (null == gameId) {
			gameId="";
		}
		httpHead.put(IGGCRMRequestService.IGGCRM_GAMEID_KEY, gameId);

		if (null == session) {
			session="";
		}
		httpHead.put(IGGCRMRequestService.IGGCRM_SESSION_KEY, session);

		if (null == deviceId) {
			deviceId = "";
		}
		httpHead.put(IGGCRMRequestService.IGGCRM_DEVICEID_KEY, deviceId);
		return httpHead;
	}
}
