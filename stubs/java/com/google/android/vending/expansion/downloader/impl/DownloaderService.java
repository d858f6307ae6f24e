package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.LicensingServer;

/**
 * Stand-in for the Play APK expansion downloader library's DownloaderService (not rebuilt): the
 * service started when the expansion file is missing. Before it may fetch the file it asks the
 * licensing server (the LicensingServer stand-in), which refuses, so each start ends in
 * STATE_FAILED_UNLICENSED. A bound client gets the state through the messenger it sent with
 * onClientUpdated, at once if the state is already known.
 */
public abstract class DownloaderService extends Service {

	/** No state reported yet. */
	private int mState = 0;
	private Messenger mClientMessenger = null;

	private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Every other message is dropped, where the library's service also obeys pause,
			// continue, abort and download-flag requests.
			if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE) {
				mClientMessenger = msg.replyTo;
				if (mState != 0) {
					sendState();
				}
			}
		}
	});

	/** The licensing key of the publisher account. */
	public abstract String getPublicKey();

	/** The salt the library uses to keep the licence answer on the device. */
	public abstract byte[] getSALT();

	/** The receiver of the library's retry alarms. */
	public abstract String getAlarmReceiverClassName();

	@Override
	public IBinder onBind(Intent intent) {
		return mServiceMessenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The library's service checks the licence with getPublicKey and getSALT; this one reads
		// neither and never downloads the file.
		if (LicensingServer.checkLicense(getPackageName()) != LicensingServer.LICENSED) {
			mState = IDownloaderClient.STATE_FAILED_UNLICENSED;
			sendState();
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private void sendState() {
		if (mClientMessenger == null) {
			return;
		}
		try {
			mClientMessenger.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, mState, 0));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
