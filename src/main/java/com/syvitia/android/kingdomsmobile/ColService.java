/*
 * Runs as a sticky background service that shows timed reminders while this app's package is not
 * on top. onStartCommand starts a worker thread that clears the stop flag, records the start time
 * in seconds and waits three seconds. It then loads the schedule file into m_notifyList and loops
 * in starNotify, calling notifyDo every m_sleepTime seconds. notifyDo posts the head entry through
 * CommonUtility.putNotification once its time has passed, and stops the service when the app is on
 * top or the list is empty. List and flag changes go through the static m_lock, which onDestroy
 * also takes to end the loop.
 */
package com.syvitia.android.kingdomsmobile;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import com.evnoMex.PushData;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;

public class ColService extends Service {
	/**
	 * This flag and the fields below are static, so they are shared across service instances and
	 * threads; the loop in starNotify ends once the flag is true.
	 */
	private static boolean m_bServiceStop = false;
	private static int count = 1;
	private static int m_sleepTime = 60*2;
	private static String m_sNotiFile = "";
	private static String m_splitNotify = "&";
	private static Object m_lock = new Object();
	/**
	 * Start of the current run in epoch seconds; overdue entries at or before it are dropped
	 * without being shown.
	 */
	private static long m_TimeBegin = 0;
	public static col m_col = null;
	/**
	 * Only index 0 is ever checked, so an entry waits behind any earlier line whose time is still
	 * in the future.
	 */
	private static ArrayList<PushData> m_notifyList = new ArrayList<PushData>();

	public static void init(col aCol) {
		m_col = aCol;
    }
	
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    public static void initNotifyFilePath() {
		     		
	} 
    
    @Override
    public void onCreate() {
        super.onCreate();
    }      

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
    	new Thread(new Runnable() {		              	
        	public void run() {
        		synchronized (m_lock){
        			m_bServiceStop = false;
        			Date nowDate = new Date();
        			m_TimeBegin = nowDate.getTime();
        			m_TimeBegin = m_TimeBegin/1000;
        		}
        		
        		try {
					Log.v("MainStadyService", "");
					Thread.sleep(3000);
					Log.v("MainStadyService", "");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Log.v("MainStadyService", "");
        		starNotify();
        	}
		}).start();
    	
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (m_lock){
			// The worker sees the flag only after its current sleep, so the loop can end up to 120
			// seconds later.
			m_bServiceStop = true;
			m_TimeBegin = 0;
			Log.v("MainStadyService", "\ufffd\ufffd\u03f7\ufffd\ufffd\ufffd\ufffd m_gameIsActive = true ");
		}
    }
    
    public int getConunt1(){
    	return count;
    }

	private void starNotify() {
		Log.v("MainStadyService", "\ufffd\ufffd\ufffd\ufffd\ufffd\u07f3\u033f\ufffd\u02bc  " + Long.toString(m_TimeBegin));
		getNotifyFromFile();
		while(false == m_bServiceStop){
			try{						
					notifyDo();					
					Thread.sleep( m_sleepTime*1000 ); //定时唤醒
			}catch(InterruptedException e){		
			} 
		}
	}
    
    private void notifyDo() {    			
    	synchronized (m_lock){    		    	    	
    		/*只有游戏未激活才能推送通知*/
    		boolean bIsAct = CommonUtility.isTopActivity(getApplicationContext());
    		Log.v("", Boolean.toString(bIsAct) );
    		// Stopping here sets the flag so the loop exits; the list is left as it is and is
    		// rebuilt from the file on the next start.
    		if (true == bIsAct || true == m_notifyList.isEmpty()) {
    			Log.v("MainStadyService", "");
    			m_bServiceStop = true;
    			Log.v("MainStadyService", "");
    			stopSelf();    			
    			return;
    		}
    		Date nowDate = new Date();
    		long nowSeconds = nowDate.getTime() / 1000;
        	PushData aPush = m_notifyList.get(0);
        	Log.v("MainStadyService", "\ufffd\ufffd\u01f0\ufffd\u05bb\ufffd\u02b1\ufffd\ufffd  " + Long.toString(nowSeconds) + "" + Long.toString(aPush.iPushTime) + 
        			"" + Long.toString(m_TimeBegin) );
        	// At most one entry is handled per pass, so several overdue entries drain at one every
        	// 120 seconds.
        	if( nowSeconds < aPush.iPushTime ) {    			
        		return;
    		} else {
    			// An overdue entry is removed whether or not it is shown: with m_TimeBegin 1000,
    			// an entry at 900 is dropped silently, and an entry at 1100 reached during hour 10
    			// is dropped too.
    			if ( bCanPullTime() && aPush.iPushTime > m_TimeBegin ) {
    				CommonUtility.putNotification(getApplicationContext(), 1, aPush.sPushTxt);
    				Log.v("MainStadyService", "" +aPush.sPushTxt);
    			}   
        		m_notifyList.remove(0);
    		}
    	}
    }
    
    private boolean bCanPullTime(){
    	Date nowDate = new Date();
		int nHour = nowDate.getHours();
		Log.v("MainStadyService", "nHour is " + Integer.toString(nHour) );
		if( 10 == nHour ){ //10点不推送
			return false;
		} else {
			return true;
		}
    }

	/**
	 * Each line is "seconds&text", and lines are split on the platform line separator; a missing
	 * or unreadable file leaves the current list untouched. Only the piece between the first and
	 * second "&" becomes the text, so "500&Build done&now" gives 500 and "Build done".
	 */
	private void getNotifyFromFile() {
		synchronized (m_lock){
			m_sNotiFile = getFilesDir().getAbsolutePath() + "/kingdomsmobile_notify_file.txt";
			String sSplit = System.getProperty("line.separator");
			String[] arr = CommonUtility.getFileBySplit(m_sNotiFile, sSplit);					
			Log.v("Notify", "" + m_sNotiFile + "]");
			if (null == arr) {
				Log.v("Notify", "");
				return;
			}
			m_notifyList.clear();
			Log.v("Notify", "" + arr);
			for(String sLine : arr) {
				String[] sPush = sLine.split(m_splitNotify);
				PushData aPush= new PushData();
				// A non-numeric time throws NumberFormatException, and a numeric line without "&"
				// throws ArrayIndexOutOfBoundsException at the next line.
				aPush.iPushTime = Integer.parseInt(sPush[0]);  //java中int是32位
				aPush.sPushTxt = sPush[1];
				m_notifyList.add(aPush);
				Log.v("Notify", "time:[" + sPush[0] + "], val:" + aPush.sPushTxt + "]");    			
			}
		}
	}
	
	/**
	 * Builds a notification under id 0 whose tap opens this package's ".col" launcher activity,
	 * choosing the Builder or the older constructor by API level; notifyDo uses the static
	 * CommonUtility version instead.
	 */
	private void putNotification(String sMessage){	
		Context context = getApplicationContext();
		Notification notification;
	    long when = System.currentTimeMillis();
	    Resources res = getApplicationContext().getResources();
        int LargeIcon, SmallIcon;
        LargeIcon = R.drawable.ic_launcher;
        SmallIcon = R.drawable.ic_launcher;
	    
	    String title = context.getString(R.string.app_name);
	    ComponentName comp = new ComponentName(context.getPackageName(), context.getPackageName() + ".col");
	    Intent notificationIntent = new Intent(Intent.ACTION_MAIN).setComponent(comp);
	    notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);                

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
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(NOTIFICATION_SERVICE);
			notificationManager.notify(0, notification);
		} catch (Exception e) {
			Log.e("Alarm", "Exception - " + e.toString());
		}
	}//end of putNotification 
}
