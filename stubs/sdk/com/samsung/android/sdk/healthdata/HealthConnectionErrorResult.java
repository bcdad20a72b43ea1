/*
 * Part of the stand-in for the Samsung Health SDK (not served by any registry here): the members
 * the app calls. See HealthDataStore.
 */
package com.samsung.android.sdk.healthdata;

public class HealthConnectionErrorResult {

	private final int errorCode;
	private final boolean resolution;

	public HealthConnectionErrorResult(int errorCode, boolean resolution) {
		this.errorCode = errorCode;
		this.resolution = resolution;
	}

	public boolean hasResolution() {
		return resolution;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void resolve(android.app.Activity activity) {
	}
}
