/*
 * Restarts the expansion-file download when the downloader library's alarm fires.
 * ObbDownloaderService names this class as its alarm receiver, and the library decides whether
 * ObbDownloaderService actually needs starting.
 */
package com.evnoMex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class ObbAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ObbDownloaderService.class);
			System.out.println("ObbAlarmReceiver onReceive");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			System.out.println("------------------- startDownloadServiceIfRequired error");
		}
	}
}
