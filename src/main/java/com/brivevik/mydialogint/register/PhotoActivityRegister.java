/*
 * Shows a live camera preview, takes one JPEG when the capture button is pressed, writes it under
 * MMR.ALBUM_PATH and then opens PViewRegister. onCreate attaches surfaceCallback to the
 * SurfaceView, and surfaceCreated then opens a camera, preferring a back-facing one, sets a small
 * picture size and starts the preview. The camera field is shared by that callback and the capture
 * path: takePic uses it, and surfaceDestroyed stops and releases it. The file name and the
 * back-key behaviour both depend on MMR.isRegistered and MMR.isprofile.
 */
package com.brivevik.mydialogint.register;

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

import com.brivevik.mydialogint.MMR;
import com.brivevik.mydialogint.R;
import com.brivevik.mydialogint.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PhotoActivityRegister extends Activity {
	/**
	 * Both statics point at the most recently created activity; onCreate sets them, and only the
	 * registered, non-profile back-key path clears instance.
	 */
	public static Context context;
	public static PhotoActivityRegister instance = null;
	MMR MMR;
	Intent intent;

	private Bitmap resizeBmp;
	private Bitmap bitmapOrg;
	Matrix matrix;
	File f;

	float percentW;
	float percentH;

	Date date;
	SimpleDateFormat sdf;

	Button b1;
	Button b2;

	Point displaySize;
	private Camera camera;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;

	List<Camera.Size> sizes;
	List<Camera.Size> sizes2;
	int minw;
	int minh;

	private String strpath = "";
	private String filename = "";
	String basestr = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MMR = ((MMR) getApplicationContext());

		Log.e("PhotoActivity", "start");

		context = this;
		instance = this;

		setContentView(R.layout.cameraview2);

		surfaceView = (SurfaceView) findViewById(R.id.preview);

		surfaceHolder = surfaceView.getHolder();

		surfaceHolder.addCallback(surfaceCallback);
		// Older Android versions require push buffers for a camera preview surface; newer versions
		// ignore this setting.
		surfaceHolder
				.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		b1 = (Button) findViewById(R.id.Button_Camera_Capture);
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// b1 is made unclickable so a second tap cannot start another capture while one is
				// pending. It is re-enabled only when saving the photo fails, since the activity
				// finishes once the photo is saved.
				b2.setVisibility(View.GONE);

				takePic();

				b1.setClickable(false);

			}
		});

		b2 = (Button) findViewById(R.id.Button_Camera_Skip);
		// The skip button stays hidden for the whole life of this screen; the capture click hides
		// it again.
		b2.setVisibility(View.GONE);
	}

	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		public void surfaceCreated(SurfaceHolder holder) {
			camera = null;

			// Camera.getNumberOfCameras and CameraInfo need API 9, so older devices go straight to
			// the default Camera.open() below. The first back-facing camera is opened.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				for (int i = 0; camera == null && i < Camera.getNumberOfCameras(); i++) {

					Camera.CameraInfo info = new Camera.CameraInfo();

					Camera.getCameraInfo(i, info);

					if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
						camera = Camera.open(i);
					}
				}
			}

			Log.e("surfaceCallback", "surfaceCallback_1");

			if (camera == null) {
				camera = Camera.open();
			}
			Log.e("surfaceCallback", "surfaceCallback_2");

			Camera.Parameters parameters = camera.getParameters();

			sizes = parameters.getSupportedPreviewSizes();
			sizes2 = parameters.getSupportedPictureSizes();

			if (sizes != null) {
				if (sizes.size() > 0) {
					for (int i = 0; i < sizes.size(); i++) {
						Camera.Size size = sizes.get(i);

						int sizeheight = size.height;
						int sizewidth = size.width;
						if (sizewidth == 480 && sizeheight == 320) {

							break;
						}
					}
				}
			}

			// Pick the smallest supported picture size, or the first one 320 wide
			minw = 10000;
			minh = 10000;

			if (sizes2 != null) {
				if (sizes2.size() > 0) {
					for (int i = 0; i < sizes2.size(); i++) {
						Camera.Size size = sizes2.get(i);

						int sizeheight = size.height;
						int sizewidth = size.width;

						// Example: for the list 640x480, 1280x720, 800x600 no width is 320, so the
						// narrowest entry wins and 640x480 is kept.
						if (sizewidth < minw) {
							minw = sizewidth;
							minh = sizeheight;
						}

						// This check runs after the minimum check, so 320 wins even when a
						// narrower size came earlier: for 176x144 then 320x240, the result is
						// 320x240.
						if (sizewidth == 320) {
							minw = sizewidth;
							minh = sizeheight;

							break;
						}
					}
				}
			}

			Log.e("", minw + "/" + minh);
			// Width and height are always copied from the same entry, so the pair set here is one
			// the camera reported.
			parameters.setPictureSize(minw, minh);

			parameters.setPictureFormat(ImageFormat.JPEG);
			parameters.setJpegQuality(60);
			// The parameters must be applied before startPreview so the preview and capture use
			// them.
			camera.setParameters(parameters);

			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (IOException e) {
				camera.release();
				camera = null;
				e.printStackTrace();
			}
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		public void surfaceDestroyed(SurfaceHolder holder) {

			if (camera != null) {
				camera.stopPreview();
				camera.release();
				camera = null;

			}

		}
	};

	private void takePic() {
		// Only the JPEG callback is given. Android stops the preview once a picture is taken,
		// which is why the failure path restarts it.
		camera.takePicture(null, null, new MyPictureCallback());
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed() {
		finish();
	}



	/**
	 * Names have the form year-month-day hour.minute.second.jpg, so two captures in the same
	 * second get the same name and the later one replaces the file.
	 */
	private String getFileName() {
		date = new Date(System.currentTimeMillis());
		sdf = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
		return sdf.format(date) + ".jpg";
	}

	private final class MyPictureCallback implements Camera.PictureCallback {

		public void onPictureTaken(byte[] data, Camera camera) {

			try {
				// Registered users outside the profile flow get a new timestamped file. Every
				// other case overwrites the single myphoto.jpg. tpfilename keeps the bare name
				// without ALBUM_PATH.
				if (MMR.isRegistered == true && MMR.isprofile == false) {
					String name = getFileName();
					strpath = MMR.ALBUM_PATH + name;
					MMR.tpfilename = name;
				} else {
					strpath = MMR.ALBUM_PATH + "myphoto.jpg";
					MMR.tpfilename = "myphoto.jpg";

				}

				File ff = new File(strpath);
				// Deleting before createNewFile leaves an empty file, so the write below never
				// appends to an older photo.
				if (ff.exists()) {
					ff.delete();
				}
				ff.createNewFile();

				FileOutputStream fOut = null;
				try {
					fOut = new FileOutputStream(ff);
					try {
					fOut.write(data);
					} finally {
					fOut.close();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				// PVA is reset to 0 before PViewRegister starts.
				MMR.PVA = 0;
				intent = new Intent();
				intent.setClass(context, PViewRegister.class);

				startActivity(intent);
				System.gc();
				// Finishing destroys the surface, so surfaceDestroyed releases the camera after
				// the hand-off.
				finish();

			} catch (Exception e) {
				e.printStackTrace();
				// The photo was not saved: the preview and the capture button come back for another try.
				camera.startPreview();
				b1.setClickable(true);
			}
		}
	}

	/**
	 * Returning true for every key consumes it. When MMR.isRegistered is false, the back key
	 * therefore leaves this activity open.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (MMR.isRegistered) {
					if (MMR.isprofile) {
						intent = new Intent();
						intent.setAction(getString(R.string.ToMyProfile));

						startActivity(intent);
						finish();
					} else {
						instance=null;
						this.finish();
					}
				}

				break;
			default:
				break;
		}

		return true;
	}

	public void DisplayToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}

	private byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 75, baos);
		return baos.toByteArray();
	}

	protected void onDestroy() {
		if (surfaceHolder != null) {
			if (surfaceCallback != null) {
				// The callback is detached so the holder no longer reaches this activity's camera
				// code after it is destroyed.
				surfaceHolder.removeCallback(surfaceCallback);
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		Utils.RegisterCrashAnalytic(this);
	}
}
