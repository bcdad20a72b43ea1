/*
 * A process-wide singleton that turns the device's cumulative step counter into steps counted
 * since the last ResetStep. startStep registers it with the sensor and stopStep unregisters it.
 * After each start, the first reading only sets the baseline, and every later increase adds the
 * difference. Each state change is posted to the main looper with the step count taken at posting
 * time, and only one listener is held.
 */
package com.brivevik.mydialogint.step;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

/**
 * The pedometer the step screens and services share, on the device's step counter. Its listener
 * hears, on the main thread, the state: -1 stopped, 0 started, 1 preparing (waiting for the
 * sensor), 2 ready (first reading taken), 3 counting.
 */
public class RemenberStep implements SensorEventListener {

	public interface OnRemenberStepListener {
		void onRemenberStep(int currentStep, int state);
	}

	private static RemenberStep instance;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private SensorManager sensorManager;
	private OnRemenberStepListener listener;
	private boolean started = false;
	/**
	 * Counter value at the last reading; -1 means no reading has come since startStep.
	 */
	private float base = -1;
	private int currentStep = 0;

	public static synchronized RemenberStep getInstance() {
		if (instance == null) {
			instance = new RemenberStep();
		}
		return instance;
	}

	public synchronized boolean isStartStep() {
		return started;
	}

	public synchronized void startStep(Context context) {
		if (started) {
			return;
		}
		started = true;
		// The baseline is reset on each start, so steps taken while stopped are not counted, while
		// currentStep keeps its total.
		base = -1;
		notifyState(0);
		sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
		// On a device without a step counter nothing is registered, but started stays true, state
		// 1 is still sent, and no readings ever arrive.
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
		notifyState(1);
	}

	public synchronized void stopStep() {
		if (started) {
			sensorManager.unregisterListener(this);
			started = false;
			notifyState(-1);
		}
	}

	public void setOnSensorChangeListener(OnRemenberStepListener l) {
		listener = l;
	}

	public synchronized int getCurrentStep() {
		return currentStep;
	}

	public synchronized void ResetStep() {
		// Clears the count but not the baseline, so the next increase counts from the last
		// reading.
		currentStep = 0;
	}

	@Override
	public synchronized void onSensorChanged(SensorEvent event) {
		float total = event.values[0];
		// Example: readings 1000, 1000, 1012 give state 2, then nothing, then 12 steps added and
		// state 3.
		if (base < 0) {
			base = total;
			notifyState(2);
		} else if (total > base) {
			currentStep += (int) (total - base);
			base = total;
			notifyState(3);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private void notifyState(final int state) {
		// The count is read now, under the caller's lock, so the listener sees the value from the
		// moment of the change even if more readings arrive before the post runs.
		final int step = currentStep;
		mainHandler.post(new Runnable() {
			public void run() {
				// The listener is read when the post runs, so one set or cleared in between gets
				// or misses the event.
				if (listener != null) {
					listener.onRemenberStep(step, state);
				}
			}
		});
	}
}
