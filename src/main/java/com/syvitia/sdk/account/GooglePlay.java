/*
 * One static helper that reads Google-type accounts through the platform AccountManager.
 */
package com.syvitia.sdk.account;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.syvitia.sdk.IGGSDK;

/**
 * Google Play account helpers.
 */
public class GooglePlay {

	/** The e-mail addresses of the Google accounts registered on the device; empty when none. */
	public static String[] getLocalRegisteredEmails() {
		// Reads through IGGSDK's application, so that application must be set; the platform
		// returns only the accounts this app may see.
		Account[] accounts = AccountManager.get(IGGSDK.sharedInstance().getApplication()).getAccountsByType("com.google");
		String[] emails = new String[accounts.length];
		for (int i = 0; i < accounts.length; i++) {
			emails[i] = accounts[i].name;
		}
		return emails;
	}
}
