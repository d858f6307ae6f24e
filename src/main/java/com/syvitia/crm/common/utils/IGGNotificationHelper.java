/*
 * Posts status-bar notifications through NotificationManager in two ways. One builds a standard
 * notification with NotificationCompat from plain title and text. The other fills a
 * caller-supplied RemoteViews layout and attaches it to a Notification built with the older
 * constructor. Both post under the caller's notificationId, so reusing an id replaces the earlier
 * notification.
 */
package com.syvitia.crm.common.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.syvitia.crm.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IGGNotificationHelper {
	
	public static void showNotification(Context context, int notificationId, int smallIcon, Bitmap largeIcon, String contentTitle, String contentText, PendingIntent intent) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(smallIcon)
		        .setLargeIcon(largeIcon)
		        .setContentTitle(contentTitle)
		        .setContentText(contentText);
		
		mBuilder.setContentIntent(intent);
		
		// Gets an instance of the NotificationManager service
		NotificationManager mNotifyMgr =  (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Builds the notification and issues it.
		mNotifyMgr.notify(notificationId, mBuilder.build());
	}
	


	/**
	 * The message text is always the R.string.message_tip resource. title_resid supplies only the
	 * title text, which is written into R.id.title rather than into a caller-given view id. Any
	 * exception is caught and printed, so a failure shows nothing and the caller is not told.
	 */
	public static void showNotification(Context context, int notificationId, PendingIntent pendingIntent,
	                                    RemoteViews remoteview, int title_resid, int imageview_resid, int icon, int message_resid, int time_resid) {
		try {
			String str_content = context.getString(R.string.message_tip);
			long when = System.currentTimeMillis();
			Date d = new Date(when);
			
			String title = context.getString(title_resid);
			
			remoteview.setImageViewResource(imageview_resid, icon);
			remoteview.setTextViewText(R.id.title, title);
			remoteview.setTextViewText(message_resid, str_content);
			// Shows the day only, with no time of day.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			remoteview.setTextViewText(time_resid, sdf.format(d));
			Notification notification = new Notification(icon,
					str_content, when);
			notification.setLatestEventInfo(context, title,
					str_content, pendingIntent);
			// Turns on lights only, without sound or vibration. FLAG_AUTO_CANCEL removes the
			// notification when the user taps it.
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			
			// Set after setLatestEventInfo so the custom layout replaces the standard one that
			// call fills.
			notification.contentView = remoteview;
			
			
			NotificationManager nManager =
					(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nManager.notify(notificationId, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
