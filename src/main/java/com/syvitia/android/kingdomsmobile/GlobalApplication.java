/*
 * Application subclass that stores itself in a static field when the process starts, creates the
 * WeChat API client, and holds the last BaseResp handed to it so other components can read it
 * later.
 */
package com.syvitia.android.kingdomsmobile;

import com.syvitia.sdk.backgroundcheck.IGGSDKApplication;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class GlobalApplication extends IGGSDKApplication {

	/**
	 * Null until onCreate runs, so getInstance returns null if called before the application is
	 * created.
	 */
	private static GlobalApplication instance;
	private IWXAPI mWeixinAPI;
	private BaseResp resp;
	@Override
    public void onCreate() {
        super.onCreate();
        try {
            // Load AsyncTask early so it is bound to the main thread
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
        }
        
        setInstance(this);
        
        // The third argument turns on the SDK's app-signature check.
        mWeixinAPI=WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", true);
    }
	
	public static GlobalApplication getInstance() {
		return instance;
	}
	
	public static void setInstance(GlobalApplication instance) {
		GlobalApplication.instance = instance;
	}

	public IWXAPI getmWeixinAPI() {
		return mWeixinAPI;
	}     

	public BaseResp getResp() {
		return resp;
	}
	public void setResp(BaseResp resp) {
		this.resp = resp;
	}
	
}
