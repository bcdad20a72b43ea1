/*
 * Handles broadcasts from the JPush library. Every broadcast first stores the current registration
 * id as the push token. An opened notification starts ItemlistActivity, passing the survey id and
 * name parsed from the notification's extras. Other actions are only logged. generateNotification
 * can build and post a local notification that opens the same activity.
 */
package com.brivevik.mydialogint;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.brivevik.mydialogint.utils.Constantfile;
import com.brivevik.mydialogint.utils.Utils;

import org.json.JSONObject;

public class JPushBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush Receiver ";
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	Bundle bundle = intent.getExtras();
        // Read on every broadcast, whatever its action, so the stored token follows the current
        // registration id; null keeps the old token.
        String id=JPushInterface.getRegistrationID(context);
        	Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
        	if(id!=null){
    			Constantfile.getInstance().setJpushToken(id);
    		}
        	Log.e("", "UDID ---Alex --- > "+ id  );
            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                // Registration broadcasts also carry the id in extras; a non-null value overwrites
                // the token set above.
                String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                if(regId!=null){
                	Constantfile.getInstance().setJpushToken(regId);
                }        
            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                Log.d(TAG, "ACTION_MESSAGE_RECEIVED: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                	int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                Log.d(TAG, "[MyReceiver] ID: " + notifactionId);
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                	// Without usable extras the activity still opens with no id, so it fetches the
                	// full list.
                	Intent i = new Intent(context, ItemlistActivity.class);
                String mesg=bundle.getString(JPushInterface.EXTRA_EXTRA);
                Utils.getInstance().e("", "Key jpusH-----> "+ mesg  );
        		// Extras of five characters or fewer are skipped. Otherwise the Message field is
        		// split, and entries 1 and 2 become the survey id and name: an array {a, 12, Diet}
        		// gives id "12" and name "Diet". Parse errors are swallowed and the list opens
        		// instead.
        		if(mesg!=null && mesg.trim().length()>5){
	                try{
		                JSONObject jsonObj=new JSONObject(mesg);
		                String msg= jsonObj.getString("Message");
		                String[] arr=Utils.getInstance().getStringSplit(msg);
		                Utils.getInstance().e("", "Key arr size-----> "+ arr.length  );
		                if(arr!=null && arr.length>2){
		                	String surverId = arr[1];
		                	String surverName = arr[2];
		                	i.putExtra("id", surverId);
		        			i.putExtra("name", surverName);
		                }
	                }catch(Exception e){}
        		}
        		// NEW_TASK is needed to start an activity from a receiver context; CLEAR_TOP
        		// removes activities above an existing ItemlistActivity.
        		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver]RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
            } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
                Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
            } else {
                Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
    }

    // Prints all extras.
    public static String printBundle(Bundle bundle) {
        // The notification id is read as an int and the connection state as a boolean; every other
        // value goes through getString, which yields null for a value that is not a string.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
            	sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            }else {
                sb.append("\n printBundle --key:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
    
    
    
    
/**
 * Builds a notification that opens ItemlistActivity; a null message posts nothing.
 */
void generateNotification(Context context, String message) {
		
        long when = System.currentTimeMillis();
        String msg=message; 
        CharSequence tickerText = msg;
	    CharSequence contentTitle = "MyDialog Notification";
	    CharSequence contentText = msg;
        Intent notificationIntent = null;
        // Vibration pattern: wait 0 ms, vibrate 100, pause 200, vibrate 300.
        long[] vibrate = { 0, 100, 200, 300 };
        

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        /**Creates an explicit intent for an Activity in your app **/
        if(message!=null){
	          notificationIntent = new Intent(context, ItemlistActivity.class);
	          Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);      
	         
	          notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);          
	          // Request code 0 with UPDATE_CURRENT reuses one PendingIntent, and ONE_SHOT lets it
	          // fire only once.
	          PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);        
	         
	          
	          NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher)
	              .setLargeIcon(largeIcon)
	              .setContentTitle(contentTitle)
	              .setWhen(when)
	              .setTicker(tickerText)
	              .setLights(Color.BLUE, 500, 500) 
	              .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
	              .setContentText(contentText);
	          mBuilder.setAutoCancel(true); // in order to close notification after pressing it
	          mBuilder.setVibrate(vibrate);
	          // The notify id below is fixed at 1, so each new notification replaces the previous
	          // one.
	          mBuilder.setContentIntent(contentIntent);	        
	          /**places the Notification in the Notification Bar**/
	          mNotificationManager.notify(1, mBuilder.build());
        }
	}
}
