package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.io.File;

/**
 * Stand-in for the Play APK expansion downloader library's DownloaderClientMarshaller (not
 * rebuilt): starts the download service when the main expansion file of this versionCode is
 * missing, and makes the client stub through which the service reports to the activity.
 */
public class DownloaderClientMarshaller {
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int LVL_CHECK_REQUIRED = 1;

	/** Message from the service to the client: arg1 is the new state. */
	public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;

	/**
	 * notificationClient is what the library's download notification opens; this replacement
	 * shows no notification.
	 */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
			Class<?> serviceClass) throws PackageManager.NameNotFoundException {
		return startIfRequired(context, serviceClass);
	}

	/** The form the library's retry alarm uses, with the alarm's intent. */
	public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
			Class<?> serviceClass) throws PackageManager.NameNotFoundException {
		return startIfRequired(context, serviceClass);
	}

	private static int startIfRequired(Context context, Class<?> serviceClass)
			throws PackageManager.NameNotFoundException {
		int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		String fileName = Helpers.getExpansionAPKFileName(context, true, versionCode);
		// Only the main file of this versionCode is looked for, while the real library checks its
		// download records for every expansion file and can also return DOWNLOAD_REQUIRED.
		if (new File(Helpers.generateSaveFileName(context, fileName)).exists()) {
			return NO_DOWNLOAD_REQUIRED;
		}
		// Without the file the service must first check the licence, then fetch the file.
		context.startService(new Intent(context, serviceClass));
		return LVL_CHECK_REQUIRED;
	}

	public static IStub CreateStub(IDownloaderClient client, Class<?> downloaderService) {
		return new Stub(client, downloaderService);
	}

	private static class Stub implements IStub {
		private final IDownloaderClient mItf;
		private final Class<?> mDownloaderServiceClass;
		private boolean mBound = false;

		private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Only state changes are passed on, while the real stub also forwards progress
				// messages to onDownloadProgress.
				if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
					mItf.onDownloadStateChanged(msg.arg1);
				}
			}
		});

		private final ServiceConnection mConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName className, IBinder service) {
				// A binding without a binder reaches no service.
				if (service != null) {
					mItf.onServiceConnected(new Messenger(service));
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName className) {
			}
		};

		Stub(IDownloaderClient itf, Class<?> downloaderService) {
			mItf = itf;
			mDownloaderServiceClass = downloaderService;
		}

		@Override
		public Messenger getMessenger() {
			return mMessenger;
		}

		@Override
		public void connect(Context c) {
			if (!mBound) {
				mBound = c.bindService(new Intent(c, mDownloaderServiceClass), mConnection,
						Context.BIND_AUTO_CREATE);
			}
		}

		@Override
		public void disconnect(Context c) {
			if (mBound) {
				c.unbindService(mConnection);
				mBound = false;
			}
		}
	}
}
