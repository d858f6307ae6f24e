/*
 * Sends game analytics events through the Facebook AppEventsLogger, and tags each one with the id
 * read from IGGAccountSession.currentSession. Every method follows the same path: it reads the
 * session id, fills a Bundle with string parameters, creates a new logger from col.getContext(),
 * logs one named event and writes a line to the Android log. Exceptions thrown inside each try
 * block are caught and only logged or printed, so a failed event never reaches the caller. Only
 * SpentCredit returns early on a null session. The other methods read the id before their try
 * block, so they need a current session to exist.
 */
package com;

import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.syvitia.android.kingdomsmobile.col;
import com.syvitia.sdk.account.IGGAccountSession;

public class FBAppEvent {
	
	public static void APPLaunch() {
		IGGAccountSession session = IGGAccountSession.currentSession;
		String strIggid = session.getIGGId();
		try {
			AppEventsLogger logger = AppEventsLogger.newLogger(col.getContext());
			Bundle params = new Bundle();
			params.putString("igg_id",strIggid);
			logger.logEvent("app_launch", params);
			Log.v("MFASA", "FB Event APPLaunch + " + strIggid);
		}catch(Exception e){
			Log.v("MFASA", "FB Event APPLaunch error: + " + strIggid);
		}
	}	
	
	/**
	 * Returns without logging when there is no session, or when the gem string is null or empty.
	 * The gem count becomes the event's numeric value, so "120" is logged as 120.0.
	 */
	public static     void SpentCredit(String sTownHallLv , String sConsumGem) {
		IGGAccountSession session = IGGAccountSession.currentSession;
		if(session == null) return;
		if(sConsumGem == null ) return;
		if(sConsumGem.isEmpty()) return;
		try {
			String strIggid = session.getIGGId();
			Bundle params = new Bundle();
			params.putString("igg_id",strIggid);
			params.putString("town_hall_lv",sTownHallLv);
			params.putString("consume_gem",sConsumGem);			
			// A non-numeric amount such as "abc" throws NumberFormatException here, which is
			// caught, so no event is sent.
			double dGem = Double.parseDouble(sConsumGem);
			AppEventsLogger logger = AppEventsLogger.newLogger(col.getContext());			
			logger.logEvent("fb_mobile_spent_credits", dGem, params);
			Log.v("MFASA", "FB Event SpentCredit + " + sTownHallLv + "," + sConsumGem);
		}catch(Exception e){
			Log.v("MFASA", "FB Event SpentCredit error: +" + sTownHallLv + "," + sConsumGem);
		}
	}
	
	/**
	 * Needs a current session. The step id is passed through as a string parameter and is not
	 * parsed.
	 */
	public static void CompletedTutorial(String sStep) {
		IGGAccountSession session = IGGAccountSession.currentSession;
		String strIggid = session.getIGGId();
		try {
			Bundle params = new Bundle();
			params.putString("igg_id",strIggid);
			params.putString("step_id", sStep);
			AppEventsLogger logger = AppEventsLogger.newLogger(col.getContext());
			logger.logEvent("fb_mobile_tutorial_completion", params);
			Log.v("MFASA", "FB Event CompletedTutorial + " + strIggid + "," + sStep);
		}catch(Exception e){
			Log.v("MFASA", "FB Event CompletedTutorial error: + " + strIggid +"," + sStep);
		}
	}
	
	/**
	 * Needs a current session. The level is sent only as a string parameter, with no numeric value
	 * on the event.
	 */
	public static void LevelAchievedForPlayer(String sTownHallLv) {
		IGGAccountSession session = IGGAccountSession.currentSession;
		String strIggid = session.getIGGId();
		try {
			Bundle params = new Bundle();
			params.putString("igg_id",strIggid);
			params.putString("town_hall_lv",sTownHallLv);
			AppEventsLogger logger = AppEventsLogger.newLogger(col.getContext());
			logger.logEvent("fb_mobile_level_achieved", params);
			Log.v("MFASA", "FB Event LevelAchievedForPlayer + " + strIggid + "," + sTownHallLv);
		}catch(Exception e){
			Log.v("MFASA", "FB Event APPLaunch error: + " + strIggid);
		}
	}
	
	/**
	 * Needs a current session. An empty product id returns without logging, and a null id throws
	 * inside the try and is caught. The price string is parsed into the event value, so "4.99" is
	 * logged as 4.99.
	 */
	public static void InitiateCheckout(String sProductID,String sPrice) {
		IGGAccountSession session = IGGAccountSession.currentSession;
		String strIggid = session.getIGGId();
		try {
			if(sProductID.isEmpty()) return;
			Bundle params = new Bundle();
			params.putString("igg_id",strIggid);
			params.putString("fb_content_id",sProductID);
			double dPrice = Double.parseDouble(sPrice);
			AppEventsLogger logger = AppEventsLogger.newLogger(col.getContext());
			logger.logEvent("fb_mobile_initiated_checkout", dPrice, params);
			Log.v("MFASA", "FB Event InitiateCheckout + " + strIggid + "," + sProductID);
		}catch(Exception e){
			Log.v("MFASA", "FB Event InitiateCheckout error: + " + strIggid + "," + sProductID);
		}
	}
	
	
	/**
	 * Follows the same rules as InitiateCheckout: an empty id is skipped and the parsed price
	 * becomes the event value. The error log also records the raw price string, which shows the
	 * input when parsing fails.
	 */
	public static void Purchase(String sProductID,String sPrice) {
		IGGAccountSession session = IGGAccountSession.currentSession;
		String strIggid = session.getIGGId();
		try {
			if(sProductID.isEmpty())
			{
				return;
			}
			Bundle params = new Bundle();
			params.putString("igg_id",strIggid);
			params.putString("fb_content_id",sProductID);
			double dPrice = Double.parseDouble(sPrice);
			AppEventsLogger logger = AppEventsLogger.newLogger(col.getContext());
			logger.logEvent("fb_mobile_purchase", dPrice, params);
			Log.v("MFASA", "FB Event Purchase + " + strIggid + "," + sProductID);
		}catch(Exception e){
			Log.v("MFASA", "FB Event Purchase error: + " + strIggid + "," + sProductID +"," + sPrice);
		}
	}
	/**
	 * 支付失败的+点监控
	 */
	public static void purchaseFailure(int nIabResult,String sProductID)
	{		
		// Needs a current session. The int result code is widened to double and used as the
		// event's value, and a failure only prints a stack trace.
		IGGAccountSession session = IGGAccountSession.currentSession;
		String strIggid = session.getIGGId();		
		try {
			Bundle params = new Bundle();
			params.putString("igg_id",strIggid);
			params.putString("fb_content_id",sProductID);
			AppEventsLogger logger = AppEventsLogger.newLogger(col.getContext());
			logger.logEvent("purchaseFailure", nIabResult, params);
		}catch (Exception e){
			e.printStackTrace();
		}	
	}
}
