package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the cocos2d-x engine activity (the engine and its GL view are not rebuilt): an
 * Activity whose static getContext gives the running game activity, null before one is created.
 */
public class Cocos2dxActivity extends Activity {

	private static Context sContext = null;

	public static Context getContext() {
		return sContext;
	}

	/**
	 * Loads no native library and makes no view, unlike the engine's onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
	}
}
