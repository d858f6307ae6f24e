// Stand-in for the WeChat SDK's ConstantsAPI (not rebuilt): the command types of requests and
// responses.
package com.tencent.mm.sdk.modelbase;

public interface ConstantsAPI {
	/**
	 * Only three of the SDK's command types are defined.
	 */
	int COMMAND_SENDAUTH = 1;
	int COMMAND_GETMESSAGE_FROM_WX = 3;
	int COMMAND_SHOWMESSAGE_FROM_WX = 4;
}
