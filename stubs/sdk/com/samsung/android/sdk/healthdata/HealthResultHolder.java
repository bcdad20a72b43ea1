/*
 * Part of the stand-in for the Samsung Health SDK (not served by any registry here): the members
 * the app calls. See HealthDataStore.
 */
package com.samsung.android.sdk.healthdata;

public class HealthResultHolder<T> {

	public interface ResultListener<T> {
		void onResult(T result);
	}

	private final T result;

	HealthResultHolder(T result) {
		this.result = result;
	}

	/** Delivers the result on the main thread. */
	public void setResultListener(final ResultListener<T> listener) {
		HealthDataStore.main.post(new Runnable() {
			public void run() {
				listener.onResult(result);
			}
		});
	}
}
