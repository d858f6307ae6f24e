// Stand-in for the WeChat SDK's BaseResp (not rebuilt): a response from WeChat carrying its
// error code (ErrCode).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	/**
	 * Only two of the SDK's error codes are defined.
	 */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;

	public abstract int getType();
}
