/*
 * Stand-in for the JPush Android client (not served by any registry here): the members the app
 * calls. init registers this install and keeps a registration id for it; there is no push server.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.UUID;

public class JPushInterface {

	private static String registrationId;

	public static synchronized void init(Context context) {
		if (registrationId == null) {
			registrationId = "jpush-" + UUID.randomUUID().toString();
		}
	}

	public static synchronized String getRegistrationID(Context context) {
		return registrationId == null ? "" : registrationId;
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
