package com.google.android.vending.expansion.downloader;

/**
 * Stand-in for the Play APK expansion downloader library's Constants (not rebuilt; no registry
 * serves the library): the folder, below external storage, that holds each package's expansion
 * files.
 */
public class Constants {
	public static final String EXP_PATH = "/Android/obb/";
}
