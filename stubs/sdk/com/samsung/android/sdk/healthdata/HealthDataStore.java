/*
 * Stand-in for the Samsung Health SDK (not served by any registry here): the members the app calls,
 * over a health store on this device that always connects, grants the read permission, and holds
 * the step records a run or a test puts in with addStepRecord.
 */
package com.samsung.android.sdk.healthdata;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HealthDataStore {

	public interface ConnectionListener {
		void onConnected();

		void onConnectionFailed(HealthConnectionErrorResult error);

		void onDisconnected();
	}

	static final String STEP_COUNT = "com.samsung.health.step_count";
	static final List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
	static final Handler main = new Handler(Looper.getMainLooper());
	private final ConnectionListener listener;

	public HealthDataStore(Context context, ConnectionListener listener) {
		this.listener = listener;
	}

	/** Puts a step record into the store, as the health app records a walk. */
	public static synchronized void addStepRecord(long startTime, long endTime, int count) {
		Map<String, Object> r = new HashMap<String, Object>();
		r.put("data_type", STEP_COUNT);
		r.put("start_time", startTime);
		r.put("end_time", endTime);
		r.put("count", count);
		records.add(r);
	}

	public void connectService() {
		main.post(new Runnable() {
			public void run() {
				listener.onConnected();
			}
		});
	}

	public void disconnectService() {
		main.post(new Runnable() {
			public void run() {
				listener.onDisconnected();
			}
		});
	}
}
