package org.cocos2dx.lib;

/**
 * Stand-in for the cocos2d-x engine's Java helper (not rebuilt): the engine's writable path is
 * the app's files dir, and its package name is the app's.
 */
public class Cocos2dxHelper {

	public static String getCocos2dxWritablePath() {
		return Cocos2dxActivity.getContext().getFilesDir().getAbsolutePath();
	}

	public static String getCocos2dxPackageName() {
		return Cocos2dxActivity.getContext().getPackageName();
	}
}
