package com.google.android.vending.expansion.downloader;

/**
 * Stand-in for the Play APK expansion downloader library's DownloadProgressInfo (not rebuilt):
 * bytes in all, bytes so far, milliseconds left and speed in bytes per millisecond.
 */
public class DownloadProgressInfo {
	public long mOverallTotal;
	public long mOverallProgress;
	public long mTimeRemaining;
	public float mCurrentSpeed;
}
