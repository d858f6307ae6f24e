/*
 * Blanks black-listed Wi-Fi MAC addresses for DeviceUtil. isInvalidMacAdress tests exact string
 * equality against a static list, and filterIsInvalidMacAdress turns a hit into "" and returns
 * anything else as given. An address that differs from a listed one only in letter case or
 * separators is not matched.
 */
package com.syvitia.util;

import java.util.ArrayList;
import java.util.List;

public class FilterMacAddress {
	private static List<String> list;
	/** 判断Mac地址是不是无效的 */
	public static boolean isInvalidMacAdress(String s){
		// The blacklist is built once, on the first call; a null address is not in it, so it
		// passes through unchanged.
		if(list == null){
			list = new ArrayList<String>();
			// Mac地址黑名单: Android 6.0 and later hand this fixed value to apps instead of the
			// real address.
			list.add("02:00:00:00:00:00");
		}
		return list.contains(s);
	}
	
	/** 过滤如果是非法Mac地址，返回空，否则返回原有数据 */
	public static String filterIsInvalidMacAdress(String s){
		if(isInvalidMacAdress(s))
			return "";
		return s;
	}
}
