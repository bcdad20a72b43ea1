/*
 * Turns incoming cloud messages into system notifications that open the item list. The worker
 * thread reads the message text plus a survey id and name from the intent's extras and passes them
 * on to generateNotification. That method builds a notification whose tap intent carries the
 * survey id and name only when the name is not blank. Each notification uses the current time as
 * both its pending-intent request code and its notification id.
 */
package com.brivevik.mydialogint;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;

import com.brivevik.mydialogint.utils.Constantfile;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GCMIntentService extends IntentService {

	private static final String TAG = "GCMIntentService";
	public static final int NOTIFICATION_ID = 1;

	public static String deviceGcmId = "";
	public static String paymentsuccess;
	public static String requiredText = "";
	public String UserId;
	NotificationCompat.Builder builder;

	public GCMIntentService() {
		super(Constantfile.getInstance().GCM_REGISTER_ID);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging.getInstance(this);
		try {
			// Only non-empty extras produce a notification; the intent is still handed back to the
			// receiver afterwards.
			if (!extras.isEmpty()) {
				System.out.println("*****************Message******************"+extras.getString("message"));
				System.out.println("*****************time******************"+extras.getString("time"));
				System.out.println("*****************SurveyId******************"+extras.getString("SurveyId"));
				System.out.println("*****************name**"+extras.getString("SurveyName"));
                String Message = extras.getString("message");
				String sid = extras.getString("SurveyId");
				String sname = extras.getString("SurveyName");
				
				// The application-wide context is passed, not this service, so the tap intent is
				// built against the app.
				generateNotification(MMR.getAppContext(), Message,sid,sname);
            }
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	void generateNotification(Context context, String message,String sid, String sname) {
		PendingIntent contentIntent;
		long when = System.currentTimeMillis();
		// The millisecond clock cast to int; using it as the notification id too means a later
		// message adds a new notification instead of replacing the earlier one.
		int requestID = (int) System.currentTimeMillis();
		
		if (message != null) {
			// Read as off/on pairs: start at once, vibrate 100 ms, pause 200 ms, vibrate 300 ms.
			long[] vibraPattern = { 0, 100, 200, 300 };
			if (message != null) {
				Intent notificationIntent = new Intent(context,ItemlistActivity.class);
				if(sname != null && sname.trim().length()>0)
				{
					notificationIntent.putExtra("id", sid);
					notificationIntent.putExtra("name", sname);
				}
				Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
				// CLEAR_TOP brings an existing item list to the front rather than stacking a copy;
				// NEW_TASK is needed to start an activity from a service context.
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 // Each notification's own request code keeps its extras apart from later ones.
				 // FLAG_ONE_SHOT lets that intent fire only once.
				 contentIntent = PendingIntent.getActivity(context,requestID, notificationIntent,PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_UPDATE_CURRENT);
				
				Notification notification = new NotificationCompat.Builder(this)
				     .setSmallIcon(R.drawable.ic_launcher)
				     .setTicker(message)
				     .setWhen(when)
				     .setAutoCancel(true)
				     .setContentTitle("MyDialog Notification")
				     .setStyle(new NotificationCompat.BigTextStyle().bigText(message))			     
				     .setContentIntent(contentIntent)
				     .setLargeIcon(largeIcon)				   
				     .setLights(Color.BLUE, 500, 500)
				     .setVibrate(vibraPattern)
				     .setContentText(message)
				     .build();
				
				
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.notify(requestID, notification);
			}
		}
	}
}
