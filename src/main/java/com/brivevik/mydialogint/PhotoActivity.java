/*
 * Runs a camera screen that takes one JPEG picture and hands it to the ToPView screen. When the
 * preview surface is created, the callback opens a back camera, picks a small picture size, sets
 * JPEG quality 60 and starts the preview; surfaceDestroyed stops the camera and releases it. The
 * capture button calls takePic, and MyPictureCallback writes the bytes under MMR.ALBUM_PATH,
 * records the name in MMR.tpfilename and finishes. MMR.isRegistered and MMR.isprofile decide the
 * second button, the file name and what Back does.
 */
package com.brivevik.mydialogint;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.brivevik.mydialogint.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PhotoActivity extends Activity{

	MMR MMR;
	Intent intent;		
	
	private Camera camera;

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	Button b1;
	Button b2;
	public static Context context;
	/**
	 * Static handle, set in onCreate and cleared on Back for a registered user outside the profile
	 * flow.
	 */
	public static PhotoActivity instance = null;
	private Bitmap bitmapOrg;
	private Bitmap resizeBmp;

	Matrix matrix;
	float pecenth;
	float pecentw;

	private String strpath = "";
	private String filename = "";
	File f;
	String basestr = "";

	int minw;
	int minh;
	Point sufac_szie;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MMR = (MMR) this.getApplicationContext();

		Log.e("PhotoActivity", "start");
		context = this;
		instance = this;
		setContentView(R.layout.cameraview2);

		surfaceView = (SurfaceView) this.findViewById(R.id.preview);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(surfaceCallback);
		// PUSH_BUFFERS is needed for camera preview on Android versions before 3.0, and later
		// versions ignore it.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		b1 = (Button) this.findViewById(R.id.Button_Camera_Capture);
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hiding the second button and disabling capture stops a second takePicture while
				// the first is pending; the catch in MyPictureCallback restores both.
				b2.setVisibility(View.GONE);
				takePic();
				b1.setClickable(false);
			}
		});
		b2 = (Button) this.findViewById(R.id.Button_Camera_Skip);
		if (MMR.isRegistered == false) {
			DisplayToast(getString(R.string.typ));
			b2.setText(getString(R.string.bskip));
			b2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					intent = new Intent();
					intent.setAction(getString(R.string.ToVideo));
					startActivity(intent);
					finish();
				}
			});
		} else {
			if (MMR.isprofile == true) {
				b2.setText(getString(R.string.bback));
				b2.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The shared flag is read again at click time, and when it is false the
						// activity just finishes.
						if (MMR.isprofile == true) {
							intent = new Intent();

							intent.setAction(getString(R.string.ToMyProfile));
							startActivity(intent);
							finish();
						} else {
							finish();
						}
					}
				});

			} else {
				b2.setVisibility(View.GONE);
			}
		}
	}

	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@SuppressLint("NewApi")
		@SuppressWarnings("deprecation")
		public void surfaceCreated(SurfaceHolder holder) {
			camera = null;
			// Camera.getNumberOfCameras and getCameraInfo need API 9. The first back-facing camera
			// is opened. Below API 9, or when no back-facing camera was opened, Camera.open() picks
			// the default camera.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				// The loop ends as soon as camera is non-null. For example, with a front camera at
				// 0 and a back camera at 1, it opens 1.
				for (int i = 0; camera == null && i < Camera.getNumberOfCameras(); i++) {
					Camera.CameraInfo info = new Camera.CameraInfo();
					Camera.getCameraInfo(i, info);
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
						camera = Camera.open(i);

				}
			}

			Log.e("surfaceCallback", "surfaceCallback_1");

			if (camera == null) {
				camera = Camera.open();
			}
			Log.e("surfaceCallback", "surfaceCallback_2");

			Camera.Parameters parameters = camera.getParameters();
			pszize = parameters.getSupportedPreviewSizes();
			pszize1 = parameters.getSupportedPictureSizes();

			if (pszize != null && pszize.size() > 0) {
				for (int i = 0; i < pszize.size(); i++) {
					Camera.Size s1 = pszize.get(i);
					int tmp_h = s1.height;
					int tmp_w = s1.width;

					if (tmp_w == 480 && tmp_h == 320)
						break;
				}
			}
			minw = 10000;
			minh = 10000;

			// pick the smallest picture size, or 320 wide if offered
			if (pszize1 != null && pszize1.size() > 0) {
				// For sizes 640x480, 320x240 and 176x144, 640x480 is taken first, then 320x240
				// replaces it and ends the loop. Without a 320 entry, the narrowest size wins. The
				// height always comes with the chosen width.
				for (int i = 0; i < pszize1.size(); i++) {
					Camera.Size s1 = pszize1.get(i);
					int tmp_h = s1.height;
					int tmp_w = s1.width;
					if (tmp_w < minw) {
						minw = tmp_w;
						minh = tmp_h;
					}
					if (tmp_w == 320) {
						minw = tmp_w;
						minh = tmp_h;
						break;
					}
				}

			}
			Log.e("", minw + "/" + minh);
			parameters.setPictureSize(minw, minh);
			parameters.setPictureFormat(ImageFormat.JPEG);
			parameters.setJpegQuality(60);
			camera.setParameters(parameters);
			// If the preview cannot be attached, the camera is released at once and left null,
			// which surfaceDestroyed checks.
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (IOException exception) {
				camera.release();
				camera = null;
				exception.printStackTrace();
			}
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}

		// Releasing the camera whenever the surface goes away frees it, since only one client can
		// hold it.
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (camera != null) {
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		}
	};

	@SuppressLint("SimpleDateFormat")
	Date date;
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat dateFormat;
	List<Camera.Size> pszize;
	List<Camera.Size> pszize1;

	private void takePic() {
		// Only the JPEG callback is given, so the data in onPictureTaken holds JPEG bytes.
		camera.takePicture(null, null, new MyPictureCallback());
	}

	private final class MyPictureCallback
			implements android.hardware.Camera.PictureCallback {

		@SuppressWarnings("deprecation")
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

			try {
				// A registered user outside the profile flow gets a new file name for each shot;
				// everyone else reuses myphoto.jpg, and the delete below replaces the old file.
				if (MMR.isRegistered == true && MMR.isprofile == false) {
					MMR.tpfilename = getFileName();
					strpath = MMR.ALBUM_PATH + MMR.tpfilename;
				} else {
					strpath = MMR.ALBUM_PATH + "myphoto.jpg";
					MMR.tpfilename = "myphoto.jpg";

				}
				File f = new File(strpath);
				if (f.exists()) {
					f.delete();
				}

				f.createNewFile();
				try {
					FileOutputStream fOut = new FileOutputStream(f);
					fOut.write(data);
					fOut.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}				
				MMR.PVA = 0;
				intent = new Intent();
				intent.setAction(getString(R.string.ToPView));
				startActivity(intent);
				System.gc();
				finish();

			} catch (Exception e) {
				e.printStackTrace();
				// The picture was not saved: the preview and the buttons come back for another try.
				camera.startPreview();
				b1.setClickable(true);
				b2.setVisibility(MMR.isRegistered == false || MMR.isprofile == true ? View.VISIBLE : View.GONE);
			}
		}
	}

	private String getFileName() {
		date = new Date(System.currentTimeMillis());
		// The time part uses dots, so a shot taken at 14:05:09 ends in "14.05.09.jpg".
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Compresses the bitmap to JPEG at quality 75 into an in-memory byte array.
	 */
	private byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 75, baos);
		return baos.toByteArray();
	}

	/**
	 * Returns true for every key. For an unregistered user Back does nothing, so they stay here
	 * until they take or skip a picture.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (MMR.isRegistered == true) {
				if (MMR.isprofile == true) {
					intent = new Intent();
					intent.setAction(getString(R.string.ToMyProfile));
					startActivity(intent);
					finish();
				} else {
					instance = null;
					finish();
				}
			}
			break;
		}

		return true;
	}

	public void DisplayToast(String str) {
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_LONG);
		toast.show();
	}
	/**
	 * Detaches the surface callback so the holder stops calling into this activity once it is
	 * gone.
	 */
	protected void onDestroy() {
		if (surfaceHolder != null && surfaceCallback != null) {
			surfaceHolder.removeCallback(surfaceCallback);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		Utils.RegisterCrashAnalytic(this);
	}
	
}
