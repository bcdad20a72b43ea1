/*
 * Part of the stand-in for the Samsung Health SDK (not served by any registry here): the members
 * the app calls. See HealthDataStore.
 */
package com.samsung.android.sdk.healthdata;

import android.os.Handler;

public abstract class HealthDataObserver {

	public HealthDataObserver(Handler handler) {
	}

	public abstract void onChange(String dataTypeName);

	public static void addObserver(HealthDataStore store, String dataType, HealthDataObserver observer) {
	}
}
