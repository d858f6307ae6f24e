/*
 * Checks runtime permissions through the support library and reports true when at least one of the
 * given permissions is denied to the context.
 */
package com.syvitia.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

//权限检查类
public class PermissionsChecker {
	public static boolean lacksPermissions(Context context, String... permissions) {
		boolean result = false;
        // The loop stops at the first denied permission. With no permissions given, it does not
        // run and the result stays false.
        for (String permission : permissions) {
            if (lacksPermission(context, permission)) {
                result = true;
            	break;
            }
        }
        return result;
    }
    
    private static boolean lacksPermission(Context context, String permission) {
        // Only an explicit PERMISSION_DENIED counts as lacking.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }
}
