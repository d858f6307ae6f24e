/*
 * Posts an AppEvent to the in-app event endpoint as a Gson JSON body with the common headers. The
 * outcome is reported through a CommitAppEventCallback whose success call carries no data.
 */
package com.syvitia.crm.model.appevent.request;

import com.google.gson.Gson;
import com.syvitia.crm.model.IGGCRMRequestService;
import com.syvitia.crm.model.IGGHttpCallback;
import com.syvitia.crm.model.IGGModuleBaseRequest;
import com.syvitia.crm.model.appevent.bean.AppEvent;
import com.syvitia.crm.model.appevent.response.CommitAppEventCallback;

import java.io.IOException;
import java.util.Map;

public class AppEventRequestService extends IGGModuleBaseRequest {

    private static final String API_IN_APP_EVENT = "/in_app_event/new";

    public void commitAppEvent(AppEvent appEvent, final CommitAppEventCallback callback) {
        try {
            Map<String, String> head = getDynamicCommonHeadParam();
            // The body below is Gson JSON, so the content type is declared on the header map
            // before posting.
            head.put("Content-Type", "application/json");
            Gson gson = new Gson();
            IGGCRMRequestService.getInstance().postRequestByURLConnection(API_VERSION, API_IN_APP_EVENT, head, gson.toJson(appEvent), new IGGHttpCallback() {
                @Override
                public void onResponse(String crmResponse) {
                    // The response body is ignored; success only means the call completed.
                    callback.onResponse();
                }

                @Override
                public void onFailure(Exception exception) {
                    callback.onFailure(exception);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException from building headers or starting the post reaches the same onFailure
            // as network errors.
            callback.onFailure(e);
        }
    }

}
