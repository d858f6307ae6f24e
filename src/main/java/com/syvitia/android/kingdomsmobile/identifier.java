/*
 * Gives native code device identity data: the device UUID as UTF-8 bytes, a device ID string and a
 * country, all taken from helper classes.
 */
package com.syvitia.android.kingdomsmobile;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class identifier {
	
	static public byte[] getIMSI() {
		UUID uuidDevice = DeviceUuidFactory.getDeviceUuid();
		String strIMSI = uuidDevice.toString();
		Log.v("uuidDevice seccess do--------", strIMSI);

		byte[] buff = null;
		try {
		    // The UUID string is 36 ASCII characters, so this yields 36 bytes; on an encoding
		    // error null is returned.
		    buff = strIMSI.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e)
		{
		}
		return buff;
	}
	
	//获取设备id
	static public String getDeviceID() {
		return DeviceUuidFactory.getDeviceIdAndDofile();
	}

	static public String getCountry() {
		return CommonUtility.getCountry();
	}

}
