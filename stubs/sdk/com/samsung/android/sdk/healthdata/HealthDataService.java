/*
 * Part of the stand-in for the Samsung Health SDK (not served by any registry here): the members
 * the app calls. See HealthDataStore.
 */
package com.samsung.android.sdk.healthdata;

public class HealthDataService {

	public void initialize(android.content.Context context) {
	}
}
