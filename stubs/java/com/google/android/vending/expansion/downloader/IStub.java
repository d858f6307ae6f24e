package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

/**
 * Stand-in for the Play APK expansion downloader library's IStub (not rebuilt): the client end of
 * the connection to the download service.
 */
public interface IStub {
	Messenger getMessenger();

	void connect(Context c);

	void disconnect(Context c);
}
