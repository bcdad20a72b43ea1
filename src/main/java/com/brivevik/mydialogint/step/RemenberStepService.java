/*
 * A service that keeps RemenberStep counting and runs a thread that uploads and resets the count
 * every 15 minutes. While no caller listener is attached, it reposts a foreground notification
 * showing the count. Starting or binding sets the static running flag. startRemenberStep starts
 * the counter and timer once, then attaches the caller's listener or falls back to the
 * notification. stopRemenberStep clears the counter and the isRunning flag. This ends notification
 * refreshes, and the timer loop ends after its next sleep. onDestroy stops counting and then calls
 * StepUtils.startStep.
 */
package com.brivevik.mydialogint.step;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.brivevik.mydialogint.API_UpdataStep;
import com.brivevik.mydialogint.ItemlistActivity;
import com.brivevik.mydialogint.MMR;
import com.brivevik.mydialogint.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;

public class RemenberStepService extends Service {
	/**
	 * Volatile because the timer thread reads it in its loop condition while the main thread
	 * changes it.
	 */
	private volatile boolean isRunning = false;
	private Thread mTimer;
	private volatile RemenberStep mRemenberStep;
	/**
	 * Static so other classes can check it without a service instance: BootReceiver skips starting
	 * when it is true. Set on bind and start; cleared only in onDestroy.
	 */
	public static boolean isServiceRunning = false;
	public static String ACTION_DESTORY = "com.brivevik.mydialogint.step.remenberstepservice.destory";
	/**
	 * Reusing one ID makes each startForeground call replace the shown notification rather than
	 * add another.
	 */
	private int NOTIFY_ID = 11001101;

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		isServiceRunning = true;
		return new StepBinder(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		isServiceRunning = true;
		// Passes a null listener, so a plain start always ends in notification mode via
		// pauseRemenberStep.
		startRemenberStep(null);
		return START_STICKY;
	}

	/**
	 * Steps: the counter and timer start only if the counter is not already running, so repeated
	 * calls do not start a second timer thread. Then a non-null listener receives updates
	 * directly; a null one switches to notification updates.
	 */
	public void startRemenberStep(RemenberStep.OnRemenberStepListener l) {
		mRemenberStep = RemenberStep.getInstance();
		if (!mRemenberStep.isStartStep()) {
			mRemenberStep.startStep(getApplicationContext());
			isRunning = true;
			timerSendData();
		}
		if (l != null) {
			mRemenberStep.setOnSensorChangeListener(l);
		} else {
			pauseRemenberStep();
		}
	}

	public void stopRemenberStep() {
		if (mRemenberStep != null) {
			mRemenberStep.stopStep();
		}
		mRemenberStep = null;
		isRunning = false;
		// Passing true also removes the notification posted by pauseRemenberStep.
		stopForeground(true);
	}

	/**
	 * Replaces whatever listener is attached with one that refreshes the notification. It does
	 * this only when StepUtils.isHaveNotification() returns true.
	 */
	public void pauseRemenberStep() {
		// After stopRemenberStep there is no counter to show.
		if (StepUtils.isHaveNotification() && mRemenberStep != null) {
			mRemenberStep.setOnSensorChangeListener(new RemenberStep.OnRemenberStepListener() {
				@Override
				public void onRemenberStep(int currentStep, int state) {
					// Each step event reposts the notification under the same ID, which updates
					// the shown count; the stop event that follows stopRemenberStep posts none.
					if (mRemenberStep != null) {
						startForeground(NOTIFY_ID, getNotification());
					}
				}
			});
			startForeground(NOTIFY_ID, getNotification());
		}
	}

	/**
	 * Starts a timer thread only when none is held. When counting is off, it just drops the
	 * reference; the thread itself exits once its loop sees isRunning false.
	 */
	public void timerSendData() {
		if (isRunning) {
			if (mTimer == null) {
				mTimer = new MyTimer();
				mTimer.start();
			}
		} else {
			mTimer = null;
		}
	}

	/**
	 * The flag is checked only after each sleep and send. After a stop, up to 15 minutes can pass
	 * and one more Send runs; that Send finds no counter and does nothing.
	 */
	private class MyTimer extends Thread {
		private long startTime = 0l; // 开始时间

		@Override
		public void run() {
			while (isRunning) {
				startTime = System.currentTimeMillis();
				try {
					// upload every 15 minutes
					Thread.sleep(15 * 60 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Send();
			}
			// The ended timer is dropped, so counting started again starts a new one.
			mTimer = null;
		}
	}


	/**
	 * Uploads the current count with the user ID and then resets the count, so each upload carries
	 * only the steps since the previous one. For example, a count of 340 sends ("340", uid). With
	 * an empty ID, counted steps are reset and lost.
	 */
	private void Send() {
		MMR mmr = (MMR) getApplication();
		// Read once: stopRemenberStep may clear the field on the main thread meanwhile.
		RemenberStep remenberStep = mRemenberStep;
		if (TextUtils.isEmpty(mmr.Uid)) {
			if (remenberStep != null) {
				remenberStep.ResetStep();
			}
			Log.e("RemenberStepService", "UID 为空，不能上传");
		} else if (remenberStep != null) {
			API_UpdataStep request = new API_UpdataStep(getApplicationContext());

			String step = remenberStep.getCurrentStep() + "";
			request.execute(step, mmr.Uid);
			remenberStep.ResetStep();
		}
	}

	/**
	 * Appends info plus CRLF to updata_step.log in the app's external files directory, creating
	 * the directory and file first if missing. IO errors are only printed.
	 */
	private void saveInfoToSdCard(String info) {
		String path = getApplicationContext().getExternalFilesDir(null).getAbsolutePath();
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		File file1 = new File(path + File.separator + "updata_step.log");
		if (!file1.exists()) {
			try {
				file1.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			FileOutputStream mOutStream = new FileOutputStream(file1, true);
			OutputStreamWriter mOutWriter = new OutputStreamWriter(mOutStream, "utf-8");
			mOutWriter.write(info);
			mOutWriter.write("\r\n");
			mOutWriter.flush();
			mOutWriter.close();
			mOutStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String getCurrentTime() {
		// Formats the current time as, for example, "yyyy-MM-dd HH:mm:ss" → 2020-01-31 08:05:09
		// style.
		SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return mFormat.format(System.currentTimeMillis());
	}

	@Override
	public void onDestroy() {
		stopRemenberStep();
		// Runs while isServiceRunning is still true; the flag is cleared only afterwards.
		StepUtils.startStep();
		isServiceRunning = false;
		super.onDestroy();
	}


	/**
	 * Reads the live counter, so callers must ensure mRemenberStep is non-null; both callers check
	 * this first.
	 */
	public Notification getNotification() {
		Intent mIntent = new Intent(getApplicationContext(), ItemlistActivity.class);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_CANCEL_CURRENT replaces any pending intent with request code 110011, so a tap
		// always opens ItemlistActivity with the latest intent.
		PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), 110011, mIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		Notification.Builder builder = new Notification.Builder(getApplicationContext());
		builder.setTicker("正在后台记步...");
		builder.setAutoCancel(true);
		builder.setContentIntent(mPendingIntent);
		builder.setContentTitle("记步在后台运行...");
		builder.setContentText("当前步数为：" + mRemenberStep.getCurrentStep());
		builder.setSmallIcon(R.drawable.ic_launcher);
		return builder.getNotification();
	}


	/**
	 * The bound client's controls. startStep removes the notification before attaching the
	 * client's listener, cancelBind returns to notification mode, and stopStep stops counting. The
	 * constructor's intent is ignored.
	 */
	public class StepBinder extends Binder {
		public StepBinder(Intent intent) {
		}

		public void startStep(RemenberStep.OnRemenberStepListener l) {
			stopForeground(true);
			startRemenberStep(l);
		}

		public void stopStep() {
			stopRemenberStep();
		}

		public void cancelBind() {
			pauseRemenberStep();
		}
	}
}
