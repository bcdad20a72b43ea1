/*
 * Stand-in for the JPush Android client (not served by any registry here): the members the app
 * calls. init registers this install, keeps a registration id for it and announces it to the app
 * with the REGISTRATION broadcast, as the client does; there is no push server.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	private static String registrationId;

	public static void init(Context context) {
		synchronized (JPushInterface.class) {
			if (registrationId == null) {
				registrationId = "jpush-" + UUID.randomUUID().toString();
			}
		}
		context.sendBroadcast(new Intent(ACTION_REGISTRATION_ID).setPackage(context.getPackageName())
				.addCategory(context.getPackageName()).putExtra(EXTRA_REGISTRATION_ID, registrationId));
	}

	public static synchronized String getRegistrationID(Context context) {
		return registrationId == null ? "" : registrationId;
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
