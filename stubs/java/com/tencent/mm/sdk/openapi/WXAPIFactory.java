// Stand-in for the WeChat SDK's WXAPIFactory (not rebuilt). The WeChat app (package
// com.tencent.mm) and the app talk through intents whose extras this stand-in defines:
// EXTRA_TYPE (a ConstantsAPI command), and for a sign-in EXTRA_SCOPE / EXTRA_STATE going out and
// EXTRA_ERR_CODE / EXTRA_CODE / EXTRA_STATE coming back.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.ConstantsAPI;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
	public static final String WECHAT_PACKAGE = "com.tencent.mm";
	public static final String EXTRA_APP_ID = "appId";
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_ERR_CODE = "errCode";
	public static final String EXTRA_CODE = "code";
	public static final String EXTRA_SCOPE = "scope";
	public static final String EXTRA_STATE = "state";

	private WXAPIFactory() {
	}

	/**
	 * checkSignature is ignored; with it set, the SDK's factory checks WeChat's signing
	 * certificate before talking to it.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api(context.getApplicationContext(), appId);
	}

	private static final class Api implements IWXAPI {
		private final Context context;
		private String appId;

		Api(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean isWXAppInstalled() {
			try {
				context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		@Override
		public void unregisterApp() {
			appId = null;
		}

		/** Starts WeChat with the request; false when unregistered or WeChat is absent. */
		@Override
		public boolean sendReq(BaseReq req) {
			if (appId == null) {
				return false;
			}
			Intent intent = new Intent().setPackage(WECHAT_PACKAGE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(EXTRA_APP_ID, appId);
			intent.putExtra(EXTRA_TYPE, req.getType());
			if (req instanceof SendAuth.Req) {
				intent.putExtra(EXTRA_SCOPE, ((SendAuth.Req) req).scope);
				intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
			}
			try {
				context.startActivity(intent);
				return true;
			} catch (ActivityNotFoundException e) {
				return false;
			}
		}

		/**
		 * Turns WeChat's intent into a sign-in response (onResp) or a request from WeChat (onReq);
		 * false for an intent that does not come from WeChat.
		 */
		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
				return false;
			}
			final int type = intent.getIntExtra(EXTRA_TYPE, 0);
			switch (type) {
				case ConstantsAPI.COMMAND_SENDAUTH:
					SendAuth.Resp resp = new SendAuth.Resp();
					resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
					resp.code = intent.getStringExtra(EXTRA_CODE);
					resp.state = intent.getStringExtra(EXTRA_STATE);
					handler.onResp(resp);
					return true;
				case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
				case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
					handler.onReq(new BaseReq() {
						@Override
						public int getType() {
							return type;
						}
					});
					return true;
				default:
					return false;
			}
		}
	}
}
