/*
 * Any broadcast it receives, whatever the intent holds, starts the launcher activity named after
 * the package name plus ".col".
 */
package com.syvitia.android.kingdomsmobile;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Gets the tap on the notification of CommonUtility.putNotification2 and brings the game, the
 * launcher activity col, to the front.
 */
public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The class name is built from the package name, so the activity must be declared as "col"
		// directly in the app's package.
		ComponentName comp = new ComponentName(context.getPackageName(), context.getPackageName() + ".col");
		Intent launchIntent = new Intent(Intent.ACTION_MAIN).setComponent(comp);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// A receiver has no task of its own; like the launcher, this brings the game's task forward.
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		context.startActivity(launchIntent);
	}
}
