/*
 * Treats a blocklisted Android ID as missing by checking it against a list built on first use. The
 * filter returns an empty string for a listed value and the input otherwise.
 */
package com.syvitia.util;

import java.util.ArrayList;
import java.util.List;

public class FilterAndroidId {
	private static List<String> list;
	/** 判断AndroidId是不是无效的 */
	public static boolean isInvalidAndroidId(String s){
		if(list == null){
			list = new ArrayList<String>();
			// AndroidId黑名单
			list.add("000000000000000");
		}
		// Matching is exact; null is not listed, so it passes through unchanged.
		return list.contains(s);
	}
	
	/** 过滤如果是非法AndroidId，返回空，否则返回原有数据 */
	public static String filterIsInvalidAndroidId(String s){
		if(isInvalidAndroidId(s))
			return "";
		return s;
	}
}
