/*
 * Sends a named AppsFlyer event tagged with the game id and the current account id, using the game
 * object stored by init. A missing session or id is sent as an empty userid. Any exception,
 * including a call made before init, is caught and only printed.
 */
package com;

import com.appsflyer.AppsFlyerLib;
import com.syvitia.android.kingdomsmobile.col;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGAccountSession;

import java.util.HashMap;
import java.util.Map;

public class AfAppEvent {

	private static col GameInstance=null;

	public static void init(col callingGame){
		GameInstance = callingGame;
	}

	public static void doEvent(String _eventName) {
		try
		{
			IGGAccountSession session = IGGAccountSession.currentSession;

			String iggid = null;
			Map<String, Object> eventValues = new HashMap<String, Object>();
			eventValues.put("g_id", IGGSDK.sharedInstance().getGameId());
			if (session != null) {
				iggid = session.getIGGId();
			}
			if (iggid == null) {
				iggid = "";
			}
			eventValues.put("userid", iggid);
			AppsFlyerLib.trackEvent(GameInstance.getApplicationContext(),_eventName, eventValues);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
