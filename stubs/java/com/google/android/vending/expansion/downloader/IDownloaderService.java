package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Stand-in for the Play APK expansion downloader library's IDownloaderService (not rebuilt): what
 * a client asks of the download service.
 */
public interface IDownloaderService {
	/** Gives the service the messenger of the client, which then gets the current state. */
	void onClientUpdated(Messenger clientMessenger);
}
