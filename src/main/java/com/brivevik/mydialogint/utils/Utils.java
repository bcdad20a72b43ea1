package com.brivevik.mydialogint.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.brivevik.mydialogint.MMR;

import java.util.Locale;

/**
 * Helpers the screens and workers share; safe to call from any thread.
 */
public class Utils {

	private static Utils instance;

	public static synchronized Utils getInstance() {
		if (instance == null) {
			instance = new Utils();
		}
		return instance;
	}

	/** No crash reporter is configured. */
	public static void RegisterCrashAnalytic(Activity activity) {
	}

	public void e(String tag, String msg) {
		Log.e(tag, "" + msg);
	}

	public boolean isNetworkAvailable(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Switches the app's locale; null or "" leaves it as it is. */
	public void updateLanguage(String lang) {
		if (lang == null || lang.trim().equals("")) {
			return;
		}
		Locale locale = new Locale(lang.trim());
		Locale.setDefault(locale);
		Resources res = MMR.getAppContext().getResources();
		Configuration config = new Configuration(res.getConfiguration());
		config.locale = locale;
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	public int getNumberOfPositionFromArray(String[] arr, String value) {
		int count = 0;
		for (int i = 0; arr != null && i < arr.length; i++) {
			if (value.equals(arr[i])) {
				count++;
			}
		}
		return count;
	}

	public int getPositionFromArray(String[] arr, String value) {
		for (int i = 0; arr != null && i < arr.length; i++) {
			if (value.equals(arr[i])) {
				return i;
			}
		}
		return -1;
	}

	/** The item at pos moves to the end; the ones after it shift left. */
	public String[] MoveItemToLast(String[] arr, int pos) {
		if (arr == null || pos < 0 || pos >= arr.length) {
			return arr;
		}
		String item = arr[pos];
		System.arraycopy(arr, pos + 1, arr, pos, arr.length - pos - 1);
		arr[arr.length - 1] = item;
		return arr;
	}
}
