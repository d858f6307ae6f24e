package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

/**
 * Stand-in for the Facebook SDK's AppEventsLogger (not rebuilt): sends nothing; it prints and keeps
 * each activateApp, deactivateApp and logged event as a line, e.g. "activateApp" or
 * "fb_mobile_purchase 4.99 {fb_content_id=gem1, igg_id=1001}", for a test to read with take().
 */
public class AppEventsLogger {

	private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	private static void keep(String event) {
		events.add(event);
		System.out.println("facebook <- " + event);
	}

	private AppEventsLogger() {
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	/**
	 * The real call also logs an app-activation event for Facebook.
	 */
	public static void activateApp(Context context) {
		keep("activateApp");
	}

	public static void deactivateApp(Context context) {
		keep("deactivateApp");
	}

	public void logEvent(String eventName, Bundle parameters) {
		// The real logger queues the event and uploads it to Facebook in batches.
		keep(eventName + " " + text(parameters));
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
		keep(eventName + " " + valueToSum + " " + text(parameters));
	}

	/** Returns the lines kept since the last take, and forgets them. */
	public static List<String> take() {
		synchronized (events) {
			List<String> taken = new ArrayList<String>(events);
			events.clear();
			return taken;
		}
	}

	private static String text(Bundle parameters) {
		TreeMap<String, Object> sorted = new TreeMap<String, Object>();
		if (parameters != null) {
			for (String key : parameters.keySet()) {
				sorted.put(key, parameters.get(key));
			}
		}
		return sorted.toString();
	}
}
