/*
 * Receives the alarms that localPush schedules and turns the message text carried in the intent
 * extra into a notification. An alarm whose extra is missing or empty only writes a log line.
 */
package com.evnoMex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syvitia.android.kingdomsmobile.CommonUtility;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String sTxt = intent.getStringExtra(localPush.m_sTid);
		if(sTxt !=null && !sTxt.isEmpty())
		{
			// The same value 1 is passed for every alarm, whatever request code scheduled it.
			CommonUtility.putNotification(context.getApplicationContext(), 1, sTxt);

			Log.v("MainStadyService","onReceive\ufffd\ufffd\ufffd\u0377\ufffd\ufffd\u0373\u0279\ufffd ");
		}
		else
		{
			Log.v("MainStadyService","AlarmReceiver \ufffd\ufffd\ufffd\u0374\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03aa\ufffd\ufffd");
		}	
	}
}
