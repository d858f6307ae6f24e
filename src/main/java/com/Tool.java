/*
 * Static helpers for the game; autoSendLog forwards to the static autoSendLog method of col.
 */
package com;

import com.syvitia.android.kingdomsmobile.col;

public class Tool {
    final private static String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
    
    
    public static void autoSendLog() {
			col.autoSendLog();
	}
   
    public static String getHtml(String urlPath, String encoding) throws Exception {
        return null;
    }

    public static String getEncryptionKey(String deviceId, String time) {
        StringBuilder keyBuilder = new StringBuilder(deviceId);
        keyBuilder.append(PUBLIC_KEY);
        keyBuilder.append(time);
        return "";
    }
    
    
    
    
}
