/*
 * Records one video clip from a back-facing camera into a fixed 3GP file under the album path held
 * by the shared MMR object. The clip is capped at 44 seconds, or at 120 seconds when the launching
 * intent sets "islargevideo". When the preview surface appears, the surface callback opens a
 * camera and configures a MediaRecorder. The Start button then prepares and starts that recorder,
 * fixes the end time and runs a once-a-second countdown on the timer label. Stop, the max-duration
 * event, the back key and surface destruction each tear down the recorder, ticker, camera or
 * surface callback; Stop and the max-duration event then open PViewRegister.
 */
package com.brivevik.mydialogint.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brivevik.mydialogint.MMR;
import com.brivevik.mydialogint.R;
import com.brivevik.mydialogint.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class VideoActivityRegister extends Activity implements
		MediaRecorder.OnInfoListener {

	/**
	 * Set to this activity in onCreate; showalertdilog builds its dialogs on it.
	 */
	public static Context context;

	MMR MMR;
	Date date;
	SimpleDateFormat dateFormat;

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private Button btnStart, btnStop, btnSkip;
	private Camera camera;
	private MediaRecorder recorder;

	private String strpath;

	private TextView tv_timer;

	AlertDialog.Builder alertDialog;

	public static VideoActivityRegister instance = null;
	/**
	 * Becomes true only once recorder() has started recording; it decides whether stop() is called
	 * during teardown and whether Start shows the error alert.
	 */
	private boolean recording = false;
	Runnable videoPositionThread;
	Handler handler = null;
	/**
	 * Cap in milliseconds, set in onCreate; it feeds both the recorder's max duration and the
	 * countdown end time.
	 */
	int MAX_DURATION = 0;
	Intent intent;
	static boolean isBigvideo = false;

	/**
	 * Used only to format the log lines in setCalender.
	 */
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");

	public enum TIMER_SEC {
		SEC_44, SEC_180
	}

	public void DisplayToast(String Str) {
		Toast.makeText(VideoActivityRegister.this, Str, Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * Wall-clock end of the recording in milliseconds, written by setCalender and read by the
	 * ticker.
	 */
	long menddate;

	/**
	 * Only finishes the screen; the cleanup for the back key happens in onKeyDown before this
	 * runs.
	 */
	public void onBackPressed() {
		finish();
	}

	public void onCreate(Bundle savedInstanceState) {
		Log.e("VideoActivity", "start");
		super.onCreate(savedInstanceState);

		// Assumes the application object is an MMR; any other application class would throw
		// ClassCastException here.
		MMR = (MMR) VideoActivityRegister.this.getApplicationContext();

		// The file name never changes, so each recording replaces the previous one; the same name
		// is also stored on MMR.
		strpath = MMR.ALBUM_PATH + "myvideo" + ".3gp";
		MMR.tpfilename = "myvideo" + ".3gp";

		context = this;
		instance = this;

		setContentView(R.layout.videoview2);
		surfaceView = (SurfaceView) findViewById(R.id.Vpreview);

		isBigvideo = getIntent().getBooleanExtra("islargevideo", false);

		// A large video gives 120000 ms; otherwise the cap is 44 * 1000 = 44000 ms.
		if (isBigvideo) {
			MAX_DURATION = 120000; // 2 min
		} else {
			MAX_DURATION = (44 * 1000);
		}

		surfaceHolder = surfaceView.getHolder();
		// The camera and recorder are created only inside this callback, so Start works only after
		// the surface exists.
		surfaceHolder.addCallback(surfaceCallback);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		tv_timer = (TextView) findViewById(R.id.tv_time);

		btnStart = (Button) findViewById(R.id.VStart);
		btnStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					btnSkip.setVisibility(View.GONE);
					tv_timer.setVisibility(View.VISIBLE);

					// If recorder is null or prepare/start throws, recording stays false and the
					// alert below is shown instead of the countdown.
					recorder();
					if (!recording) {
						showalertdilog(getString(R.string.dwaring), getString(R.string.derror), getString(R.string.dok));
						return;
					}
					// Must run before showTimerView: the ticker reads menddate, and with a stale
					// or zero value it would stop on its first tick.
					setCalender();
					showTimerView();

					// Swapping the buttons keeps Start from being pressed again while recording.
					btnStart.setClickable(false);
					btnStart.setVisibility(View.INVISIBLE);
					btnStop.setClickable(true);
					btnStop.setVisibility(View.VISIBLE);
				} else {
					showalertdilog(getString(R.string.dwaring),
							getString(R.string.dinsd),
							getString(R.string.dok));
				}
			}
		});

		btnStop = (Button) findViewById(R.id.VStop);
		btnStop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stoprecorder();
				callnextActivity();
			}
		});

		btnSkip = (Button) findViewById(R.id.VSkip);
		btnSkip.setVisibility(View.GONE);
	}

	void showalertdilog(String title, String msg, String btn) {
		alertDialog = new AlertDialog.Builder(context);
		alertDialog
				.setTitle(title)
				.setMessage(msg)
				.setNegativeButton(btn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialog.show();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			try {
				// The back key always finishes the screen, even if cleanup throws. Every key
				// returns true, so no key event reaches the default handling. The recorder is
				// released first, since the surface callback is removed below.
				if (recorder != null) {
					if (recording) {
						recorder.stop();
					}
					recorder.release();
					recorder = null;
				}
				clearHandlerthread();
				realeaseCamera();
				removeSurface();
			} catch (Exception e) {

			} finally {
				onBackPressed();

			}
			break;
		}
		return true;
	}

	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {

			// The UI goes back to its Start state so that a new surface could start another
			// recording.
			if (recording) {
				if (recorder != null) {
					recorder.stop();
					recorder.reset();
					recorder.release();
				}
				realeaseCamera();
				recording = false;

				tv_timer.setVisibility(View.INVISIBLE);
				btnSkip.setVisibility(View.GONE);

				btnStop.setClickable(false);
				btnStop.setVisibility(View.INVISIBLE);
				btnStart.setClickable(true);
				btnStart.setVisibility(View.VISIBLE);
			} else {
				// With nothing recorded, the camera is only stopped and released, without the
				// reconnect and lock done in realeaseCamera.
				if (camera != null) {
					camera.stopPreview();
					camera.release();
					camera = null;
				}
			}

			clearHandlerthread();
			removeSurface();
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {

			try {
				Log.e("surfaceCallback", "surfaceCreated");

				// Nulling first lets the loop below test for "not found yet".
				camera = null;
				// On API 9 and later the first back-facing camera is opened; if none is found,
				// Camera.open() is used instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					int camidx = 0;
					// The camera == null test ends the loop at the first back-facing camera; with
					// cameras 0 = front and 1 = back, index 1 is opened.
					for (; camera == null && camidx < Camera.getNumberOfCameras(); camidx++) {
						Camera.CameraInfo camInfo = new Camera.CameraInfo();
						Camera.getCameraInfo(camidx, camInfo);
						if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
							camera = Camera.open(camidx);
						}
					}
				}
				if (camera == null) {
					camera = Camera.open(); // Use this for Compatible with Old
											// Android phone
				} else {
					// Unlocking hands the camera to MediaRecorder.setCamera below.
					camera.unlock();
				}

				checkfile();
				// MediaRecorder needs this order: camera and sources first, then the output
				// format, then the encoders, frame rate and limits.
				recorder = new MediaRecorder();
				recorder.setCamera(camera);
				recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

				recorder.setVideoFrameRate(15);
				recorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
				// When this limit is hit, onInfo receives
				// MEDIA_RECORDER_INFO_MAX_DURATION_REACHED.
				recorder.setMaxDuration(MAX_DURATION);

				recorder.setOutputFile(strpath);
				recorder.setPreviewDisplay(surfaceHolder.getSurface());

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Removes the old clip so the new recording starts from an empty file.
	 */
	void checkfile() {
		File f = new File(strpath);
		if (f.exists()) {
			f.delete();
		}
	}

	private File File(String strpath2) {
		return null;
	}

	private void stoprecorder() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// Stop right after Start, before any data was written, leaves no usable recording.
				e.printStackTrace();
			}
			// These run even when stop() threw; nulling the field makes later teardown calls skip
			// the recorder.
			recorder.reset();
			recorder.release();
			recorder = null;
		}

		clearHandlerthread();

		realeaseCamera();
		removeSurface();
		recording = false;
	}

	/**
	 * The camera is always released and nulled in finally, even if stopping, reconnecting or
	 * locking throws.
	 */
	private void realeaseCamera() {
		if (camera != null) {
			try {
				Log.e("surfaceCallback", "realeaseCamera removed");

				camera.setPreviewCallback(null);
				camera.stopPreview();

				try {
					// reconnect takes the camera back from MediaRecorder; an IOException is
					// ignored and lock is still tried.
					camera.reconnect();
				} catch (IOException e) {
				}

				camera.lock();

			} catch (Exception ee) {
				Log.e("surfaceCallback", "realeaseCamera Exception"
						+ ee.getMessage());

			} finally {
				if (camera != null) {
					camera.release();
				}
				camera = null;
			}
		}
	}

	/**
	 * Sets the MMR flags isRegVideo = false and PVA = 1 before PViewRegister starts, then
	 * finishes, so this screen is not left on the back stack.
	 */
	void callnextActivity() {
		MMR.isRegVideo = false;
		intent = new Intent();
		MMR.PVA = 1;
		intent.setClass(this, PViewRegister.class);
		startActivity(intent);
		finish();
	}

	private String getFileName() {
		date = new Date(System.currentTimeMillis());
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
		return dateFormat.format(date) + ".3gp";
	}

	/**
	 * Does nothing when the surface callback never created a recorder.
	 */
	private void recorder() {
		try {
			if (recorder != null) {
				// The listener is set before start so that the max-duration event reaches onInfo.
				recorder.setOnInfoListener(this);
				recorder.prepare();
				recorder.start();// record
				recording = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the max-duration event is handled; every other info code is ignored.
	 */
	public void onInfo(MediaRecorder mr, int what, int extra) {
		switch (what) {
		case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
			stoprecorder();
			callnextActivity();
			break;

		}
	}

	/**
	 * The handler == null guard means a second call while the ticker runs starts no second ticker.
	 */
	void showTimerView() {
		if (handler == null) {
			handler = new Handler();

			videoPositionThread = new Runnable() {
				@Override
				public void run() {
					try {
						String remainTime = null;
						if (tv_timer != null) {
							long currenttime = System.currentTimeMillis();
							if (menddate >= currenttime) {
								long difftime = menddate - currenttime;

								// With 43500 ms left, Mins = 0 and Secs = 43, giving "00:43"; with
								// 5200 ms left, Secs = 5 is padded to "00:05"; 120000 ms gives
								// "02:00".
								int Mins = (int) (difftime / (60 * 1000)) % 60;
								long Secs = (int) (difftime / 1000) % 60;

								if (String.valueOf(Secs).length() == 1) {
									remainTime = "0" + Mins + ":" + "0" + Secs;
								} else {
									remainTime = "0" + Mins + ":" + Secs;
								}

								Utils.getInstance().e(
										"",
										" video thread time " + remainTime);

								if (tv_timer != null && remainTime != null) {
									tv_timer.setText(remainTime);
								}
							} else {
								// Past the end time the ticker clears itself, and the null check
								// below then stops any repost.
								clearHandlerthread();
							}

						}
						if (videoPositionThread != null)
							handler.postDelayed(videoPositionThread, 1000);
					} catch (IllegalArgumentException e) {
						Log.d("VedioView", e.getMessage(), e);
					}
				}
			};
			// The first tick runs at once, and each later tick reposts itself after 1000 ms.
			handler.postDelayed(videoPositionThread, 0);
		}
	}

	/**
	 * Nulling both fields lets a later showTimerView build a fresh ticker.
	 */
	void clearHandlerthread() {
		if (handler != null && videoPositionThread != null) {
			handler.removeCallbacks(videoPositionThread);
			videoPositionThread = null;
			handler = null;
		}
	}

	List<Camera.Size> pszize;

	private void setCalender() {
		Calendar calendar = Calendar.getInstance();
		Utils.getInstance().e(
				"",
				"befor time "
						+ simpleDateFormat.format(calendar.getTimeInMillis()));
		// menddate holds the end time, now plus MAX_DURATION, e.g. 12:00:00 plus 44000 ms gives
		// 12:00:44.
		calendar.add(Calendar.MILLISECOND, MAX_DURATION);
		menddate = calendar.getTimeInMillis();
		Utils.getInstance().e(
				"",
				"After time " + simpleDateFormat.format(menddate));
	}

	/**
	 * Once the callback is removed, later surface events no longer touch the camera or recorder.
	 */
	private void removeSurface() {
		if (surfaceHolder != null && surfaceCallback != null) {
			Log.e("surfaceCallback", "surfaceCreated removed");
			surfaceHolder.removeCallback(surfaceCallback);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils.RegisterCrashAnalytic(this);
		
		// The callback is added here again because the teardown paths remove it.
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(surfaceCallback);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

	}

}
