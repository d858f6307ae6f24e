// Stand-in for the WeChat SDK's BaseReq (not rebuilt): a request between the app and WeChat; its
// type is one of ConstantsAPI's COMMAND_* values.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public abstract int getType();
}
