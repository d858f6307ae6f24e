/*
 * Static helpers shared by the service and receivers: file reading and deletion, locale and
 * time-zone strings, launcher notifications, a one-shot HTTP POST, and device probes for version,
 * foreground state, clock, root binaries and network type. init must run before getVersion or
 * getConnectState, since both use the stored s_col instance. Most helpers catch their own
 * exceptions and signal failure with false, null or an empty string instead of throwing.
 * getConnectState instead declares UnsupportedEncodingException.
 */
package com.syvitia.android.kingdomsmobile;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class CommonUtility {
	private static col s_col = null; 
		
	public static void init(col activity){
		s_col = activity;
	}
	
	/**
	 * Returns true when the path already exists, even if it is a file rather than a directory, or
	 * when mkdirs creates it along with any missing parents.
	 */
	public static boolean mkDir(String dirPath){
		boolean bRet = false;
		try {
			File docPath = new File(dirPath);
			if (docPath.exists()) {
				bRet = true;
			} else {
				bRet = docPath.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bRet;
	} //end mkDir
	
	/**
	 * Returns false when the file is absent or cannot be deleted; File.delete removes a directory
	 * only if it is empty.
	 */
	public static boolean delFile(String sPath) {
		boolean bRet = false;
		try {
			File aFile = new File(sPath);
			bRet = aFile.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bRet;
	} //end 
	
	/**
	 * Lines are rejoined with the platform separator and no trailing one, so "a\nb\n" reads back
	 * as "a", the separator and "b". An empty file gives "" and a read failure gives null.
	 */
	public static String getFileText(File aFile){
		String sRet = null;
		try {			
			BufferedReader br = new BufferedReader(new FileReader(aFile));			
			StringBuffer sb = new StringBuffer();
			String sSplit = System.getProperty("line.separator");
			String line = br.readLine();
			while (line != null) {
				if(0 == sb.length()){
					sb.append(line);
				} else {
					sb.append(sSplit + line);
				}
				line = br.readLine();
			}
			br.close();
			sRet = sb.toString();			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sRet;
	} //end
	
	public static String getFileText(String sPath){
		return getFileText(new File(sPath));
	} //end 
	
	/**
	 * Returns null when the file cannot be read. String.split takes a regular expression and drops
	 * trailing empty strings, so an empty file yields one empty element.
	 */
	public static String[] getFileBySplit(String sPath, String split){
		String[] sRet = null;
		String sTxt = getFileText(sPath);
		if ( null == sTxt ) return sRet;
		sRet = sTxt.split(split);
		return sRet;
	} //end 
	
	/**
	 * Integer division of the raw offset in milliseconds drops the fraction and ignores daylight
	 * time: an offset of +5:30 (19800000 ms) gives "5", and -3:30 gives "-3".
	 */
	public static String getTimeZone(){
		String sRet="";
		try{
		    TimeZone zone = TimeZone.getDefault();
		    int  timeZone = zone.getRawOffset()/3600000;
		    sRet = String.valueOf(timeZone);
		}catch(Exception e) {
		}
		return sRet;
	}
	
	/**
	 * Returns the language code of the default locale, such as "en".
	 */
	public static String getLanguage(){
		return Locale.getDefault().getLanguage();
	}

	public static String getCountry(){
		String sRet="";
		try {
		    sRet = Locale.getDefault().getCountry();
		} catch(Exception e) {
		}
		return sRet;
	}
	
	
	//putNotification
	public static void putNotification(Context context, int id, String sMessage){	
		// The tap opens the launcher activity named after the package plus ".col", and reusing an
		// id replaces the earlier notification with that id. The whole body is wrapped so that any
		// failure is logged and swallowed.
		try {
			Notification notification;
			int LargeIcon, SmallIcon;
			LargeIcon = R.drawable.ic_launcher;
			SmallIcon = R.drawable.ic_launcher;

			long when = System.currentTimeMillis();
			Resources res = context.getResources();
			String title = context.getString(R.string.app_name);
			ComponentName comp = new ComponentName(context.getPackageName(), context.getPackageName() + ".col");

			Intent notificationIntent = new Intent(Intent.ACTION_MAIN).setComponent(comp);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);    
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);                

			// Above API 19 the Builder is used; on 19 and below the older constructor is used, and
			// setLatestEventInfo is found by reflection to fill in the title, text and tap intent
			// on that path.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {//API level 19             
				Bitmap bt = BitmapFactory.decodeResource(res,LargeIcon);
				Notification.Builder builder = new Notification.Builder(context)
				.setWhen(when)
				.setContentTitle(title)
				.setContentText(sMessage)
				.setSmallIcon(SmallIcon)
				.setLargeIcon(bt)
				.setContentIntent(pendingIntent);               
				notification = builder.build();        	
			}      
			else { //Notification(int icon, CharSequence tickerText, long when) 
				notification = new Notification(LargeIcon, sMessage, when); 
				Method deprecatedMethod = null;	        
				try {
					deprecatedMethod = notification.getClass().getMethod("setLatestEventInfo", Context.class,
							CharSequence.class, CharSequence.class, PendingIntent.class);     
				} catch (NoSuchMethodException e1) {
					e1.printStackTrace();
				} 
				try {
					deprecatedMethod.invoke(notification, context, title, sMessage, pendingIntent);  
				} catch (IllegalAccessException e) {
					e.printStackTrace(); 
					Log.e("Alarm", e.toString());
				} catch (IllegalArgumentException e) {
					e.printStackTrace(); 
					Log.e("Alarm", e.toString());
				} catch (InvocationTargetException e) {
					e.printStackTrace(); 
					Log.e("Alarm", e.toString());
				}        	
			} 
			// Only the default lights are requested, so there is no sound or vibration;
			// FLAG_AUTO_CANCEL dismisses the notification when it is tapped.
			notification.defaults = Notification.DEFAULT_LIGHTS; //  通知默认值（ DEFAULT_VIBRATE(添加默认震动提醒) ， DEFAULT_SOUND(添加默认声音提醒) , DEFAULT_ALL（添加默认震动,声音提醒）,DEFAULT_LIGHTS（添加默认三色灯提醒）
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			try {
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(id, notification);
			} catch (Exception e) {
				Log.e("Alarm", "Exception - " + e.toString());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}//end of putNotification
	
	//putNotification
	public static void putNotification2(Context context, int id, String sMessage, String sid, String sGameLine){	
		// Unlike putNotification, the tap sends a broadcast to MyReceiver carrying sid and
		// sGameLine as extras instead of opening an activity.
		try {
			Notification notification;
			int LargeIcon, SmallIcon;
			LargeIcon = R.drawable.ic_launcher;
			SmallIcon = R.drawable.ic_launcher;

			long when = System.currentTimeMillis();
			Resources res = context.getResources();
			String title = context.getString(R.string.app_name);
			ComponentName comp = new ComponentName(context.getPackageName(), context.getPackageName() + ".col");
			
			Intent notificationIntent = new Intent(context, MyReceiver.class);
			notificationIntent.putExtra("", sid);
			notificationIntent.putExtra("m_line", sGameLine);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER); 
			
			// Using id as the request code with FLAG_UPDATE_CURRENT keeps one pending intent per
			// id and refreshes its extras, so two notifications with different ids keep their own
			// sid and line.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);  
			
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {//API level 19             
				Bitmap bt = BitmapFactory.decodeResource(res,LargeIcon);
				Notification.Builder builder = new Notification.Builder(context)
				.setWhen(when)
				.setContentTitle(title)
				.setContentText(sMessage)
				.setSmallIcon(SmallIcon)
				.setLargeIcon(bt)
				.setContentIntent(pendingIntent);               
				notification = builder.build();        	
			}      
			else { //Notification(int icon, CharSequence tickerText, long when) 
				notification = new Notification(LargeIcon, sMessage, when); 
				Method deprecatedMethod = null;	        
				try {
					deprecatedMethod = notification.getClass().getMethod("setLatestEventInfo", Context.class,
							CharSequence.class, CharSequence.class, PendingIntent.class);     
				} catch (NoSuchMethodException e1) {
					e1.printStackTrace();
				} 
				try {
					deprecatedMethod.invoke(notification, context, title, sMessage, pendingIntent);  
				} catch (IllegalAccessException e) {
					e.printStackTrace(); 
					Log.e("Alarm", e.toString());
				} catch (IllegalArgumentException e) {
					e.printStackTrace(); 
					Log.e("Alarm", e.toString());
				} catch (InvocationTargetException e) {
					e.printStackTrace(); 
					Log.e("Alarm", e.toString());
				}        	
			} 
			notification.defaults = Notification.DEFAULT_LIGHTS; //  通知默认值（ DEFAULT_VIBRATE(添加默认震动提醒) ， DEFAULT_SOUND(添加默认声音提醒) , DEFAULT_ALL（添加默认震动,声音提醒）,DEFAULT_LIGHTS（添加默认三色灯提醒）
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			try {
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(id, notification);
			} catch (Exception e) {
				Log.e("Alarm", "Exception - " + e.toString());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}//end of putNotification 
	
	/**
	 * Sends one POST with the given entity through a new DefaultHttpClient and returns the raw
	 * response, or null if building or sending it fails.
	 */
	public static HttpResponse httpPostDo(String url, HttpEntity httpEnt){
		HttpResponse response = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost( url );
			post.setEntity( httpEnt );
			response = httpClient.execute( post );
		}catch (Exception e) {
			e.printStackTrace();
		}	
		return response;
	}
	//end of httpPostDo
	
	public static byte[] getVersion() {
		byte [] sRet = null;
		try {
			// Reads versionName of this package through s_col, so init must have been called
			// first; the string is returned as UTF-8 bytes, or null on failure.
			PackageInfo info = s_col.getPackageManager().getPackageInfo(s_col.getPackageName(), 0);
			String sVer = info.versionName;
			sRet = sVer.getBytes("UTF-8"); 
		}catch (Exception e) {
			e.printStackTrace();
		}	
		return sRet;		
	}
	
	/**
	 * Asks for only the top running task and compares its top activity's package with the fixed
	 * package name; the result is true only when that package is in front.
	 */
	public static boolean isTopActivity(Context context){
		boolean bRet = false;
		String packageName = "com.syvitia.android.kingdomsmobile"; 
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); 
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1); 
		if(tasksInfo.size() > 0){ 
			System.out.println("" + tasksInfo.get(0).topActivity.getPackageName()); 
			//应用程 序位于堆栈的顶层 
			if(packageName.equals(tasksInfo.get(0).topActivity.getPackageName())){
				bRet = true;
			} 
		} 
		return bRet;
	}
	
	/**
	 * Returns the current epoch time in milliseconds as decimal UTF-8 bytes; for example, 1234 ms
	 * becomes the bytes of "1234".
	 */
	public static byte[] getPhoneTime() {
		byte[] sRet = null;
		try{
			Date nowDate = new Date();
			long nowMillis = nowDate.getTime();	
			String sTime = Long.toString(nowMillis);
			Log.v("MainStadyService", "getPhoneTime is " + sTime);
			sRet = sTime.getBytes("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return sRet;
	}
	
	/**
	 * True when su is found at either of the two system paths; a false result only means neither
	 * file exists.
	 */
	public static boolean isRoot(){
		boolean bRet = false;
		try{
			if ((!new File("/system/bin/su").exists()) && (!new File("/system/xbin/su").exists())){  
			    return false;  
			}  
			bRet = true;
		} catch (Exception e) {
		}		
		return bRet;
	}
	
	/**
	 * A Wi-Fi connection, whether connected or connecting, wins over mobile, and mobile is checked
	 * only otherwise. A missing mobile NetworkInfo counts as not connected and gives "not
	 * connect".
	 */
	public static byte[] getConnectState() throws UnsupportedEncodingException {
		byte[] sRet = null;
		ConnectivityManager manager = 
		    (ConnectivityManager)s_col.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo.State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();  
		//WIFI状态  
		if ( wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING )  
		{   
		    sRet = "wifi".getBytes("UTF-8");  
		} else {  
		    NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		    NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();  
		    //手机状态  
		    if ( mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING )  
		    {   
		        sRet = "mobile".getBytes("UTF-8");  
		    }  
		    else  
		    {   
		    	sRet = "not connect".getBytes("UTF-8");  
		    }  
		}
		return sRet; 
	}
} //end of class
