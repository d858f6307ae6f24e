/*
 * Receives the results WeChat sends back to the app and passes authorization responses on to the
 * application object. Both a fresh launch and a reused activity hand their intent to the shared
 * IWXAPI, which calls back onReq or onResp on this activity.
 */
package com.syvitia.android.kingdomsmobile.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.syvitia.android.kingdomsmobile.GlobalApplication;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI mWeixinAPI = GlobalApplication.getInstance().getmWeixinAPI();
        mWeixinAPI.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this new one rather than the
        // launch intent.
        setIntent(intent);
        IWXAPI mWeixinAPI = GlobalApplication.getInstance().getmWeixinAPI();
        mWeixinAPI.handleIntent(intent, this);
    }


    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are only logged; nothing is forwarded.
        switch (req.getType()) {
            case com.tencent.mm.sdk.modelbase.ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                Log.e("WXEntryActivity", "onReq:" + req.getType());

                break;
            case com.tencent.mm.sdk.modelbase.ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                Log.e("WXEntryActivity", "onReq:" + req.getType());
                break;
        }
        Log.e("WeiXinLogin", "WXEntryActivity onReq type:" + req.getType());
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e("WXEntryActivity", "onResp:" + resp.errCode);
        // Success and user cancel both store the response with setResp and close the activity; any
        // other error code does neither and leaves the activity open.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // The cast assumes that an OK response here is an authorization reply.
                String code = ((SendAuth.Resp) resp).code;
                Log.e("WXEntryActivity", "has code: " + (code != null));
                GlobalApplication.getInstance().setResp(resp);
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                GlobalApplication.getInstance().setResp(resp);
                finish();
                break;
            default:
                break;
        }
    }
}
