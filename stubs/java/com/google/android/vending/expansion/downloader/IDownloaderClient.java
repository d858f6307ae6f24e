package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Stand-in for the Play APK expansion downloader library's IDownloaderClient (not rebuilt): the
 * callbacks an activity gets from the download service, and the states it reports (the library's
 * values).
 */
public interface IDownloaderClient {
	/**
	 * Only two of the library's download states are defined here.
	 */
	int STATE_COMPLETED = 5;
	int STATE_FAILED_UNLICENSED = 15;

	/** The service is bound; m reaches it (see DownloaderServiceMarshaller.CreateProxy). */
	void onServiceConnected(Messenger m);

	void onDownloadStateChanged(int newState);

	void onDownloadProgress(DownloadProgressInfo progress);
}
