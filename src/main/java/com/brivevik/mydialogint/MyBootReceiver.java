/*
 * On each broadcast it loads the user id into the shared application object. When that id is not
 * empty, it asks the object to set the alarm again.
 */
package com.brivevik.mydialogint;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBootReceiver extends BroadcastReceiver {

	public static final int NOTIFICATION_ID = 10001;
	private Context context;
	
	MMR MMR;
	String projcettext;
	
	@Override
	public void onReceive(Context context, Intent arg1) {
		this.context = context;
		MMR = (MMR)context.getApplicationContext();
		
		// Uid is checked right after GetUserId(context). An empty id skips scheduling, and a null
		// one would throw.
		MMR.GetUserId(context);
		if(!MMR.Uid.equals("")){
			MMR.SetAlarm(context);
		}
		
	}
	
	/**
	 * Builds a notification with "TPV+" as ticker and title and projcettext as its text. Tapping
	 * it opens MMR_DemoActivity, and it clears itself once tapped. It is posted under the fixed id
	 * 10001, so it replaces any earlier notification with that id.
	 */
	private void showNotification(){
		String tickerText = "TPV+";
		Notification notif = new Notification(R.drawable.ic_launcher, tickerText, System.currentTimeMillis());
		Intent intent = new Intent(context, MMR_DemoActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

		String NTitle = "TPV+";
		String NContent = "" + projcettext;

		notif = new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher).setTicker(tickerText).setContentTitle(NTitle).setContentText(NContent).setContentIntent(pendingIntent).build();

		NotificationManager mgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notif.flags |= Notification.FLAG_AUTO_CANCEL;
		mgr.notify(NOTIFICATION_ID,notif);
	}

}
