package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Stand-in for the Play APK expansion downloader library's DownloaderServiceMarshaller (not
 * rebuilt): turns the messenger of a bound download service into an IDownloaderService.
 */
public class DownloaderServiceMarshaller {

	/** Message from a client to the service: replyTo is the client's messenger. */
	public static final int MSG_REQUEST_CLIENT_UPDATE = 6;

	public static IDownloaderService CreateProxy(final Messenger serviceMessenger) {
		// Only onClientUpdated is forwarded; the library's proxy also forwards pause, continue and
		// abort requests.
		return new IDownloaderService() {
			@Override
			public void onClientUpdated(Messenger clientMessenger) {
				Message m = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
				m.replyTo = clientMessenger;
				try {
					serviceMessenger.send(m);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		};
	}
}
