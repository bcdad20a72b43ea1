package com.brivevik.mydialogint.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivevik.mydialogint.MMR;
import com.brivevik.mydialogint.R;

/**
 * The app's one preferences file, the one the screens write "UserID" to.
 */
public class SharedPreferencesHandler {

	public static SharedPreferences getSharedPreferences(Context c) {
		Context ctx = c != null ? c : MMR.getAppContext();
		return ctx.getSharedPreferences(ctx.getString(R.string.app_name), Context.MODE_PRIVATE);
	}

	public static String getStringValues(Context c, String key) {
		return getSharedPreferences(c).getString(key, null);
	}
}
