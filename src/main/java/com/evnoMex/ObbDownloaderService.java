package com.evnoMex;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class ObbDownloaderService extends DownloaderService {
	// You must use the public key belonging to your publisher account
	public static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	// You should also modify this salt
	public static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	@Override
	public String getPublicKey() {
		return BASE64_PUBLIC_KEY;
	}

	@Override
	public byte[] getSALT() {
		return SALT;
	}

	/**
	 * The downloader library schedules its retry alarms to this receiver, which then restarts the
	 * service when they fire.
	 */
	@Override
	public String getAlarmReceiverClassName() {
		return ObbAlarmReceiver.class.getName();
	}
}
