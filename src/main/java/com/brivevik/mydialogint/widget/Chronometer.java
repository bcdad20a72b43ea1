package com.brivevik.mydialogint.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A stopwatch that shows the time since its base as HH:MM:SS, ticking each second while it runs.
 */
public class Chronometer extends TextView {

	private long base = SystemClock.elapsedRealtime();
	private boolean running;
	private final Runnable tick = new Runnable() {
		public void run() {
			if (running) {
				update();
				postDelayed(this, 1000);
			}
		}
	};

	public Chronometer(Context context, AttributeSet attrs) {
		super(context, attrs);
		update();
	}

	public void setBase(long elapsedRealtimeBase) {
		base = elapsedRealtimeBase;
		update();
	}

	public void start() {
		running = true;
		removeCallbacks(tick);
		post(tick);
	}

	/** Stops with the text at the exact time elapsed. */
	public void stop() {
		running = false;
		removeCallbacks(tick);
		update();
	}

	private void update() {
		long s = Math.max(0, (SystemClock.elapsedRealtime() - base) / 1000);
		setText(String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
	}
}
