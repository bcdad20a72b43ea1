/*
 * Records video with sound into a 3GP file, using the first back-facing camera or the default
 * camera, and then opens another screen. The application object, cast to MMR, decides the file
 * name and which Skip button appears. The "islargevideo" extra sets the length limit. When the
 * preview surface appears, surfaceCreated opens and unlocks the camera and configures a
 * MediaRecorder; Start only prepares and starts it, and a Handler countdown shows the time left.
 * Stop, or the recorder's max-duration event, releases the recorder, timer, camera and surface
 * callback in that order and then starts the next activity.
 */
package com.brivevik.mydialogint;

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

import com.brivevik.mydialogint.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class VideoActivity extends Activity implements MediaRecorder.OnInfoListener {

	/**
	 * Set to this in onCreate and cleared on the Back path; being static, it can be read from
	 * outside the activity.
	 */
	public static VideoActivity instance = null;

	private SurfaceView surfaceView;
	MMR MMR;
	private TextView tv_timer;
	private Button btnSkip, btnStart, btnStop;
	public static Context context;
	private MediaRecorder recorder;
	private SurfaceHolder surfaceHolder;
	Date date;
	SimpleDateFormat dateFormat;
	/**
	 * True only between a successful start() and a stop. Back and the profile Skip button do
	 * nothing while it is set, and surfaceDestroyed uses it to choose between a full stop and a
	 * plain camera release.
	 */
	private boolean recording = false;
	private Camera camera;
	private static String strpath;
	Intent intent;
	AlertDialog.Builder alertDialog;
	List<Camera.Size> pszize;

	static String isBigvideo = "";
	Handler handler = null;
	Runnable videoPositionThread;
	/**
	 * Length limit in milliseconds, set from the extra in onCreate; it stays 0 when the extra is
	 * missing or unknown.
	 */
	int MAX_DURATION = 0;

	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");
	/**
	 * End time in milliseconds since the epoch, set by setCalender when recording starts and read
	 * by the countdown.
	 */
	long menddate;

	public static enum TIMER_SEC {
		SEC_44, SEC_180;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e("VideoActivity", "start");
		super.onCreate(savedInstanceState);
		MMR = (MMR) getApplicationContext();
		// Registered users outside the profile flow get a timestamped file; everyone else reuses
		// one fixed name, which checkfile deletes before each new recording.
		if (MMR.isRegistered && !MMR.isprofile) {
			strpath = MMR.ALBUM_PATH + getFileName();
			MMR.tpfilename = getFileName();
		} else {
			strpath = MMR.ALBUM_PATH + "myvideo.3gp";
			MMR.tpfilename = "myvideo.3gp";
		}

		context = this;
		VideoActivity.instance = this;
		setContentView(R.layout.videoview2);
		surfaceView = (SurfaceView) this.findViewById(R.id.Vpreview);
		isBigvideo = getIntent().getStringExtra("islargevideo");

		// Spaces and case are ignored: "0" gives two minutes, "1" gives 45 s and "2" gives 30 s.
		// Any other value leaves 0, which MediaRecorder.setMaxDuration treats as no limit.
		if (isBigvideo != null) {
			if (isBigvideo.trim().equalsIgnoreCase("0")) {
				MAX_DURATION = 120000;
			} else if (isBigvideo.trim().equalsIgnoreCase("1")) {
				MAX_DURATION = 45000;
			} else if (isBigvideo.trim().equalsIgnoreCase("2")) {
				MAX_DURATION = 30000;
			}
		}

		// The callback is registered before the surface exists, so surfaceCreated builds the
		// camera and recorder as soon as the preview is ready.
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(surfaceCallback);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		tv_timer = (TextView) this.findViewById(R.id.tv_time);

		btnStart = (Button) findViewById(R.id.VStart);
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recording is refused unless external storage is mounted.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					btnSkip.setVisibility(View.GONE);
					tv_timer.setVisibility(View.VISIBLE);
					recorder();
					// recorder() leaves recording false when there was no recorder or when prepare
					// or start threw, so the error dialog shows and the buttons stay as they were.
					if (!recording) {
						showalertdilog(VideoActivity.this.getString(R.string.dwaring), VideoActivity.this.getString(R.string.derror), VideoActivity.this.getString(R.string.dok));
						return;
					}
					// The end time is taken right after start, so the countdown follows the
					// recorder's own limit.
					setCalender();
					showTimerView();
					btnStart.setClickable(false);
					btnStart.setVisibility(View.INVISIBLE);
					btnStop.setClickable(true);
					btnStop.setVisibility(View.VISIBLE);

				} else {
					showalertdilog(VideoActivity.this.getString(R.string.dwaring), VideoActivity.this.getString(R.string.dinsd), VideoActivity.this.getString(R.string.dok));
				}
			}
		});

		btnStop = (Button) findViewById(R.id.VStop);
		btnStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The recording is finalized and the camera freed before the next screen opens.
				stoprecorder();
				callnextActivity();
			}
		});

		btnSkip = (Button) findViewById(R.id.VSkip);
		// Unregistered users get a Skip that leaves the screen, profile users get a Back, and
		// everyone else gets no button.
		if (!MMR.isRegistered) {
			btnSkip.setText(getString(R.string.bskip));
			btnSkip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					intent = new Intent();
					intent.setAction(VideoActivity.this.getString(R.string.ToComeBack));
					startActivity(intent);
					DisplayToast(VideoActivity.this.getString(R.string.tregisters));
					finish();
				}
			});
		} else if (MMR.isprofile) {
			btnSkip.setText(VideoActivity.this.getString(R.string.bback));
			btnSkip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!recording) {
						if (MMR.isprofile) {
							intent = new Intent();
							intent.setAction(VideoActivity.this.getString(R.string.ToMyProfile));
							startActivity(intent);
							finish();
						} else {
							finish();
						}
					}
				}
			});
		} else {
			btnSkip.setVisibility(View.GONE);
		}

	}

	public void DisplayToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}

	void showalertdilog(String title, String msg, String button) {

		// Uses the static context, which onCreate set to this activity.
		alertDialog = new AlertDialog.Builder(context);

		// modify dialog
		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);

		alertDialog.setNegativeButton(button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		alertDialog.show();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true consumes every key, so Back does nothing while recording or for
		// unregistered users.
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:

			if (MMR.isRegistered && !recording) {

				if (MMR.isprofile) {

					intent = new Intent();
					intent.setAction(getString(R.string.ToMyProfile));
					startActivity(intent);
					finish();

				} else {
					// The release order here matches stoprecorder, but the recorder is released
					// without stopping because it was never started.
					instance = null;
					try {
						// The configured recorder is released too, since the surface callback is
						// removed below.
						if (recorder != null) {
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
				}

			}
			break;
		}

		return true;
	}

	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {

			try {
				Log.e("surfaceCallback", "surfaceCreated");
				camera = null;
				// Camera indexes need API 9. The loop keeps the first back-facing camera; with none
				// found, or on older devices, Camera.open() picks the default.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					// Camera indexes need API 9. The loop keeps the first back-facing camera; when
					// none is found, Camera.open() picks the default.
					for (int i = 0; camera == null && i < Camera.getNumberOfCameras(); i++) {
						Camera.CameraInfo info = new Camera.CameraInfo();
						Camera.getCameraInfo(i, info);
						if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
							camera = Camera.open(i);
						}
					}
				}
				if (camera == null) {
					camera = Camera.open();
				}
				// The camera must be unlocked before setCamera so that MediaRecorder can use it;
				// realeaseCamera locks it again.
				camera.unlock();

				// Deletes any earlier file at strpath so the new recording starts from nothing.
				checkfile();
				recorder = new MediaRecorder();
				recorder.setCamera(camera);
				// MediaRecorder needs sources first, then the output format, then the encoders,
				// file and preview; prepare and start run later in recorder().
				recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				recorder.setVideoFrameRate(15);
				recorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
				recorder.setMaxDuration(MAX_DURATION);
				recorder.setOutputFile(strpath);
				recorder.setPreviewDisplay(surfaceHolder.getSurface());

			} catch (Exception e) {
				// After a failure the recorder is either null or half configured, so Start's
				// prepare call fails and shows the error dialog.
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// A live recording is stopped and the buttons are reset, so Start can be pressed
			// again.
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
				if (camera != null) {
					camera.stopPreview();
					camera.release();
					camera = null;
				}
			}
			// Runs in both branches, so no countdown or callback outlives the surface.
			clearHandlerthread();
			removeSurface();
		}
	};

	void checkfile() {
		File f1 = new File(strpath);
		if (f1.exists()) {
			f1.delete();
		}
	}

	private File File(String strPath) {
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
			// Reset and release run even when stop threw, so the recorder is always freed.
			recorder.reset();
			recorder.release();
			recorder = null;
		}
		clearHandlerthread();
		realeaseCamera();
		removeSurface();
		recording = false;
	}

	private void realeaseCamera() {
		if (camera != null) {
			try {
				Log.e("surfaceCallback", "realeaseCamera removed");
				camera.setPreviewCallback(null);
				camera.stopPreview();
				try {
					// reconnect takes the camera back from MediaRecorder and lock returns it to
					// this process; errors are logged, and the finally block releases the camera
					// anyway.
					camera.reconnect();

				} catch (IOException e) {
				}
				camera.lock();

			} catch (Exception e) {
				Log.e("surfaceCallback", "realeaseCamera Exception" + e.getMessage());

			} finally {
				if (camera != null)
					camera.release();
				camera = null;
			}
		}
	}

	void callnextActivity() {

		intent = new Intent();
		// Sets MMR.PVA to 1 and passes on the same islargevideo value.
		MMR.PVA = 1;
		intent.setAction(getString(R.string.ToPView));
		intent.putExtra("islargevideo", isBigvideo);
		startActivity(intent);
		finish();

	}

	private String getFileName() {
		date = new Date(System.currentTimeMillis());
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
		// Uses dots instead of colons in the time part of the name.
		return dateFormat.format(date) + ".3gp";
	}

	/**
	 * Does nothing if surfaceCreated did not build a recorder. recording becomes true only after
	 * start() returns; a recorder that fails to prepare or start leaves it false.
	 */
	private void recorder() {
		try {
			if (recorder != null) {
				recorder.setOnInfoListener(this);
				recorder.prepare();
				recorder.start();
				recording = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {

		switch (what) {

		// Raised when the setMaxDuration limit is reached, and handled the same way as the Stop
		// button.
		case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
			stoprecorder();
			callnextActivity();
			break;

		}

	}

	void showTimerView() {

		// Only one countdown runs at a time. clearHandlerthread nulls the handler so a later call
		// can start a new one.
		if (handler == null) {
			handler = new Handler();
			videoPositionThread = new Runnable() {
				public void run() {
					try {
						if (tv_timer != null) {
							long currenttime = System.currentTimeMillis();
							if (menddate >= currenttime) {
								long difftime = menddate - currenttime;
								// For example, 83,000 ms left gives Mins 1 and Secs 23, shown as
								// "01:23"; 65,000 ms gives "01:05".
								int Mins = (int) (difftime / (60 * 1000)) % 60;
								long Secs = (int) (difftime / 1000) % 60;
								String remainTime = "";
								if (String.valueOf(Secs).length() == 1) {
									remainTime = "0" + Mins + ":" + "0" + Secs;
								} else {
									remainTime = "0" + Mins + ":" + Secs;
								}
								Utils.getInstance().e("", " video thread time " + remainTime);
								if (tv_timer != null && remainTime != null) {
									tv_timer.setText(remainTime);
								}
							} else {
								// Clearing videoPositionThread makes the check below stop
								// rescheduling.
								clearHandlerthread();
							}
						}
						if (videoPositionThread != null) {
							handler.postDelayed(videoPositionThread, 1000);
						}
					} catch (IllegalArgumentException e) {
						Log.d("VedioView", e.getMessage(), e);
					}
				}
			};
			// The first tick runs at once, and each tick then posts the next one a second later.
			handler.postDelayed(videoPositionThread, 0);
		}
	}

	void clearHandlerthread() {
		if (handler != null && videoPositionThread != null) {
			handler.removeCallbacks(videoPositionThread);
			// Once both are null, a tick already running cannot post again, and showTimerView can
			// start a fresh countdown.
			videoPositionThread = null;
			handler = null;

		}

	}

	/**
	 * menddate holds the end time: now plus MAX_DURATION.
	 */
	private void setCalender() {

		Calendar myCalendar = Calendar.getInstance();
		Utils.getInstance().e("", "befor time " + simpleDateFormat.format(myCalendar.getTimeInMillis()));
		// For example, with MAX_DURATION 45000 the end time is now plus 45 seconds.
		myCalendar.add(Calendar.MILLISECOND, MAX_DURATION);
		menddate = myCalendar.getTimeInMillis();
		Utils.getInstance().e("", "After time " + simpleDateFormat.format(menddate));
	}

	private void removeSurface() {

		if (surfaceHolder != null && surfaceCallback != null) {
			Log.e("surfaceCallback", "surfaceCreated removed");
			// Once removed, surfaceCreated no longer rebuilds the camera or recorder until
			// onResume registers the callback again.
			surfaceHolder.removeCallback(surfaceCallback);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils.RegisterCrashAnalytic(VideoActivity.this);
		// Registers the callback again on every resume, so a surface created after removeSurface
		// opens the camera and recorder once more.
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(surfaceCallback);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

}
