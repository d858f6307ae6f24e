/*
 * Schedules local notifications from a text file in the Cocos2d-x writable folder, where each line
 * holds a Unix time in seconds and a message separated by '&'. init must run first with the col
 * instance, whose context supplies the AlarmManager; without it, clearPush throws inside pushClear
 * and pushBeg, and the exception is only printed. pushBeg cancels earlier alarms, then reads the
 * file under a lock. It sets one alarm per future entry, using the entry's list index as the
 * request code, and AlarmReceiver later shows the text.
 */
package com.evnoMex;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.syvitia.android.kingdomsmobile.CommonUtility;
import com.syvitia.android.kingdomsmobile.col;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.cocos2dx.lib.Cocos2dxHelper;

public class localPush {
	
	/**
	 * This is the intent extra key shared with AlarmReceiver, which reads the message back under
	 * it.
	 */
	public static final String m_sTid = "pusgstr";
	
	/**
	 * It guards only the file read in getPushData.
	 */
	private static Object m_lock = new Object();
	
	static col m_com = null;
	
	private static String m_splitNotify = "&";// 推送时间与内容的分隔符
	
	public static void init(col con)
	{
		m_com = con;
	}
	
	public static void pushClear()
	{
		try 
		{
			localPush.clearPush();	//把原来注册的全部清除	
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	static String getNotifyPath() {
		return Cocos2dxHelper.getCocos2dxWritablePath() + "/" + "kingdomsmobile_notify_file" + ".txt";
	}
	
	public static void pushBeg()
	{
		
		try 
		{
			localPush.clearPush();	//把原来注册的全部清除	
			
			ArrayList<PushData> notifyList = getPushData();
			
			if(notifyList == null || notifyList.isEmpty())
				return ;
    		
    		
    		Date nowDate = new Date();
			long timeNow = nowDate.getTime()/1000;
			
			for (int i=0; i < notifyList.size(); i++)
    		{	
    			
				PushData aData = notifyList.get(i);
				long nDis = aData.iPushTime - timeNow;
				if(nDis > 0)
				{
	    			Log.v("MainStadyService","\ufffd\ufffd\u01f0\ufffd\u05bb\ufffd\u02b1\ufffd\ufffd  " + Long.toString(timeNow) + "\ufffd\ufffd\u01f0\ufffd\ufffd\ufffd\ufffd\u02b1\ufffd\ufffd " + Long.toString(aData.iPushTime) + "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd " +aData.sPushTxt);
	    			//推送信息
	    			localPush.push((int)(nDis),aData.sPushTxt,i);
				}
    		}
		
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
    	

	}
	
	private static void push(int nTime,String strMessage,int id)
	{
		if(m_com != null)
		{
		// For example, an entry due in 100 s fires about 105 s from now.
		nTime += 5;//先侍延5秒后通知
		Intent intent = new Intent(m_com.getApplicationContext(), AlarmReceiver.class);   
		intent.putExtra(m_sTid,strMessage);
		
        //设置时间   
        Calendar calendar = Calendar.getInstance();   
        // The Calendar only adds seconds to the elapsed-since-boot milliseconds, so wall-clock
        // changes do not move the trigger.
        calendar.setTimeInMillis(SystemClock.elapsedRealtime());  
        calendar.add(Calendar.SECOND, nTime );
		AlarmManager am = (AlarmManager)m_com.getSystemService(Context.ALARM_SERVICE);   
        // The request code id keeps the alarms apart. FLAG_UPDATE_CURRENT replaces the extra on an
        // existing PendingIntent with the same id.
        PendingIntent sender = PendingIntent.getBroadcast(m_com.getApplicationContext(), id, intent,PendingIntent.FLAG_UPDATE_CURRENT);
        // ELAPSED_REALTIME does not wake the device, so delivery waits until it is awake.
        am.set(AlarmManager.ELAPSED_REALTIME, calendar.getTimeInMillis(), sender);  
        Log.v("MainStadyService","\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd  time"+nTime + " text:"+strMessage+ " id:" + id);
		}
	}
	
	private static void clearPush()
	{
		Intent intent =new Intent(m_com.getApplicationContext(), AlarmReceiver.class);   
        AlarmManager am = (AlarmManager)m_com.getSystemService(Context.ALARM_SERVICE);  
        
        // 取消 id 0-9 的提醒
        for (int i = 0; i < 10; i++) 
        {
        	// PendingIntent matching ignores extras, so this message-less intent finds each alarm
        	// push set with request codes 0 to 9.
        	PendingIntent sender = PendingIntent.getBroadcast(m_com.getApplicationContext(), i, intent,PendingIntent.FLAG_UPDATE_CURRENT);
        	am.cancel(sender);
		}
	}
	
	private static ArrayList<PushData> getPushData() 
	{	
		synchronized (m_lock) {
			try 
            {     
	              final String CROSSLINE = System.getProperty("line.separator");//换行符
	              
	              //获取文件
	              String[] fileLineArr = CommonUtility.getFileBySplit(getNotifyPath(),CROSSLINE);
	              
	              if(fileLineArr != null)
	              {
		              ArrayList<PushData> list = new ArrayList<PushData>();
		            	list.clear();
		            	for (String sLine : fileLineArr) 
		            	{
		            		// A line without '&' fails at sPush[1], and a non-integer time fails
		            		// in parseInt. Either one aborts the whole read, so pushBeg schedules
		            		// nothing.
		            		String[] sPush = sLine.split(m_splitNotify);
		            		PushData aPush = new PushData();
		            		aPush.iPushTime = Integer.parseInt(sPush[0]);
		            		aPush.sPushTxt  = sPush[1];
		            		list.add(aPush);
						}
		            	
		            	return list;
	              }
	              
            } 
            catch (Exception e) 
            {  
            	e.printStackTrace();
            }    	

			
			return null;
		}
		
	}
	
	
}
