/*
 * Issues asynchronous GET requests to two fixed hosts through one shared IGGHttpFlow, one for
 * support service calls and one for pay calls. Both methods append the api path to their base URL,
 * add the param map through IGGURLHelper.getUrl, and pass null as the header map. As a result,
 * none of the CRM common or session headers are sent. Responses are turned into Strings with the
 * platform default charset and forwarded to the caller's callback, and failures are forwarded
 * unchanged.
 */
package com.syvitia.crm.model;

import com.syvitia.crm.common.net.IGGBaseHttpCallback;
import com.syvitia.crm.common.net.IGGHttpFlow;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.common.utils.IGGURLHelper;

import java.io.IOException;
import java.util.Map;

public class IGGPayRequestService {
    private static IGGPayRequestService crmPayRequestService;
    private IGGHttpFlow okHttpFlow = new IGGHttpFlow();

    private static final String SUPPORT_BASE_URL = "http://support.example/module/service";
    private static final String PAY_BASE_URL = "http://pay.example";

    private IGGPayRequestService() {

    }

    /**
     * Lazily creates one instance, rechecking inside the lock so racing first calls still share
     * it.
     */
    public static IGGPayRequestService getInstance()
    {
        if (crmPayRequestService == null)
        {
            synchronized (IGGPayRequestService.class)
            {
                if (crmPayRequestService == null)
                {
                    crmPayRequestService = new IGGPayRequestService();
                }
            }
        }
        return crmPayRequestService;
    }

    public void getRequestByURLConnection(String api, Map<String, String> headParas, Map<String,String> param, final IGGHttpCallback callback) throws IOException{

        // For example, api "/faq" becomes SUPPORT_BASE_URL + "/faq", which goes to getUrl together
        // with param.
        String getURL = IGGURLHelper.getUrl(SUPPORT_BASE_URL + api, param);
        IGGLogUtils.printInfo("get request url:" + getURL);

        okHttpFlow.asyncGetRequestByURLConnection(getURL, null, new IGGBaseHttpCallback() {
            @Override
            public void onResponse(byte[] response) {
                String data = new String(response);
                IGGLogUtils.printInfo("http get Response:" + data);
                callback.onResponse(data);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    public void getRequestByURLConnectionForPay(String api, Map<String, String> headParas, Map<String,String> param, final IGGHttpCallback callback) throws IOException{

        // Identical to getRequestByURLConnection except that the base is PAY_BASE_URL.
        String getURL = IGGURLHelper.getUrl(PAY_BASE_URL + api, param);
        IGGLogUtils.printInfo("get request url:" + getURL);

        okHttpFlow.asyncGetRequestByURLConnection(getURL, null, new IGGBaseHttpCallback() {
            @Override
            public void onResponse(byte[] response) {
                String data = new String(response);
                IGGLogUtils.printInfo("http get Response:" + data);
                callback.onResponse(data);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

}
