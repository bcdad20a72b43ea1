/*
 * Shows a preview of the file captured or chosen for the current step, with layout and button
 * actions picked in onCreate from MMR.PVA (modes 0 to 4). Back deletes the previewed files and
 * returns to the screen for that mode. Next either appends 'questionID~file~|' entries to MMR.DF
 * and goes on through checkgonext, or, for profile or unregistered users, starts API_RegisterFile.
 * Worker threads report to the shared handler with an integer code under the 'msg' key. That code
 * drives the answer upload, the file uploads counted by MMR.fcount, and the final navigation. Most
 * state lives in the MMR application object and in the static instance fields of other activities.
 */
package com.brivevik.mydialogint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brivevik.mydialogint.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class PViewActivity extends Activity {
	/**
	 * Set to this activity in onCreate; the progress dialogs, API workers and alert builder all
	 * take it as their Context.
	 */
	public static Context context;
	Button Button_Back, Button_Next;
	ImageView ImageView_Photo, ImageView_Play;
	AlertDialog.Builder alertDialog;
	Dialog dialog;
	MMR MMR;
	Intent intent;
	API_UploadAnswer API_UploadAnswer;
	API_UploadFile API_UploadFile;
	API_RegisterFile API_RegisterFile;
	File file;
	String filename;
	/**
	 * Number of album images shown by createImageGallery; it stays 0 outside mode 3.
	 */
	int mcountImagefile = 0;
	Bitmap bm;
	BitmapFactory.Options options;
	/**
	 * Copy of MMR.PVA taken in onCreate and only used to pick the Back button label.
	 */
	int currentPVA = -1;
	Uri name;
	/**
	 * Static, so the value read from the 'islargevideo' extra is still there for both Back paths,
	 * which pass it to the video screen again; it is null when the launching intent has no such
	 * extra.
	 */
	static String isBigvideo = "";
	RelativeLayout mRelativelayout;
	HorizontalScrollView mHscrollview;
	LinearLayout mlinearAddview;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MMR = (MMR) getApplicationContext();
		context = this;
		setContentView(R.layout.pview);
		MMR.cansave = true;

		ImageView_Photo = (ImageView) findViewById(R.id.ImageView_pview);
		ImageView_Play = (ImageView) findViewById(R.id.ImageView_pview_play);
		Button_Next = (Button) findViewById(R.id.Button_pview_next);
		Button_Back = (Button) findViewById(R.id.Button_pview_back);

		mRelativelayout = (RelativeLayout) findViewById(R.id.relative_top);
		mHscrollview = (HorizontalScrollView) findViewById(R.id.horizontalscroll);

		mlinearAddview = (LinearLayout) findViewById(R.id.LinearLayout_itemlist_main);

		isBigvideo = getIntent().getStringExtra("islargevideo");
		// The single-item preview is the default; createImageGallery swaps these two for mode 3.
		setVisibilty(View.GONE, mHscrollview);
		setVisibilty(View.VISIBLE, mRelativelayout);

		Button_Back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Files are deleted before navigating, so the capture screen starts again without
				// them.
				onBackProcess();
				intent = new Intent();
				switch (MMR.PVA) {
				case 0:
					intent.setAction(getString(R.string.ToPhoto));
					break;
				case 1:
					intent.setAction(getString(R.string.ToVideo));
					intent.putExtra("islargevideo", isBigvideo);
					break;
				case 2:
					intent.setAction(getString(R.string.ToAudio));
					break;
				case 3:// Photo aibum
					intent.setAction(getString(R.string.ToPhotoAibum));
					break;

				case 4:// Video aibum
					intent.setAction(getString(R.string.ToVideoAibum));
					break;
				default:
					break;
				}
				startActivity(intent);
				finish();
			}
		});

		// filename and file name the single previewed file under MMR.ALBUM_PATH; album mode reads
		// MMR.fileNameArr instead.
		filename = MMR.tpfilename;
		file = new File(MMR.ALBUM_PATH + filename);
		currentPVA = MMR.PVA;
		// In photo album mode Back means choosing again, so its label changes.
		if (currentPVA == 3)
			Button_Back.setText(getString(R.string.choose_again));
		switch (MMR.PVA) {
		case 0:
			options = new BitmapFactory.Options();
			// A sample size of 1 decodes full resolution; 2 would halve each side, e.g. 4000x3000
			// to 2000x1500. The Bitmap is kept in bm so onDestroy can recycle it.
			options.inSampleSize = 1;
			bm = BitmapFactory.decodeFile(MMR.ALBUM_PATH + filename, options);

			ImageView_Photo.setImageBitmap(bm);
			Button_Next.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Only a registered user who is not editing a profile queues the file:
					// question ID Q5 and file a.jpg append 'Q5~a.jpg~|' to MMR.DF. Otherwise
					// API_RegisterFile runs, and the handler remaps its 2000 reply to 1.
					if (!MMR.isprofile && MMR.isRegistered) {
						MMR.DF += MMR.QuestionID[MMR.step] + "~" + filename
								+ "~|";
						checkgonext();
					} else {
						dialog = ProgressDialog.show(context,
								getString(R.string.duploading),
								getString(R.string.dwait));
						// Not cancelable, so the dialog stays until the handler dismisses it.
						dialog.setCancelable(false);
						API_RegisterFile = new API_RegisterFile(handler,
								context, filename);
						API_RegisterFile.start();
					}
				}
			});
			ImageView_Play.setVisibility(View.GONE);
			break;
		case 1:
			// Same Next logic as mode 0, but the handler maps a registration reply here to code 10
			// instead of 1.
			Button_Next.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!MMR.isprofile && MMR.isRegistered) {
						MMR.DF += MMR.QuestionID[MMR.step] + "~" + filename
								+ "~|";
						checkgonext();
					} else {
						dialog = ProgressDialog.show(context,
								getString(R.string.duploading),
								getString(R.string.dwait));
						dialog.setCancelable(false);
						API_RegisterFile = new API_RegisterFile(handler,
								context, filename);
						API_RegisterFile.start();
					}
				}
			});
			ImageView_Photo.setVisibility(View.VISIBLE);
			// Hands the file to an outside player through ACTION_VIEW; the Uri passed on is the
			// one Uri.fromFile builds from MMR.ALBUM_PATH and filename.
			ImageView_Play.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					intent = new Intent(Intent.ACTION_VIEW);
					name = android.net.Uri.parse(MMR.ALBUM_PATH + filename);
					name = android.net.Uri.parse("file:///sdcard/TPV_PLUS_Data/"
							+ filename);
					File file = new File(MMR.ALBUM_PATH, filename);
					name = Uri.fromFile(file);
					intent.setDataAndType(name, "video/3gp");
					startActivity(intent);
				}
			});
			break;
		case 2:
			Button_Next.setOnClickListener(new View.OnClickListener() {
				// Mode 2 has no registration path: Next always queues the file and moves on.
				public void onClick(View v) {
					MMR.DF += MMR.QuestionID[MMR.step] + "~" + filename + "~|";
					checkgonext();
				}
			});
			ImageView_Photo.setVisibility(View.GONE);
			ImageView_Play.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					intent = new Intent(Intent.ACTION_VIEW);
					name = android.net.Uri.parse(MMR.ALBUM_PATH + filename);
					name = android.net.Uri.parse("file:///sdcard/TPV_PLUS_Data/"
							+ filename);
					File file = new File(MMR.ALBUM_PATH, filename);
					name = Uri.fromFile(file);
					intent.setDataAndType(name, "video/3gp");
					startActivity(intent);
				}
			});
			break;
		case 3:// photo album
			e("filename 3--> " + filename);
			// Builds the thumbnail row from MMR.fileNameArr before the Next listener is set.
			createImageGallery();
			Button_Next.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!MMR.isprofile && MMR.isRegistered) {
						// onNextProcess queues one entry per album file, and then checkgonext
						// continues.
						onNextProcess();
						checkgonext();
					} else {
						dialog = ProgressDialog.show(context,
								getString(R.string.duploading),
								getString(R.string.dwait));
						dialog.setCancelable(false);
						API_RegisterFile = new API_RegisterFile(handler,
								context, filename);
						API_RegisterFile.start();
					}
				}
			});
			ImageView_Play.setVisibility(View.GONE);
			break;

		case 4:// video album
			Button_Next.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!MMR.isprofile && MMR.isRegistered) {
						MMR.DF += MMR.QuestionID[MMR.step] + "~" + filename
								+ "~|";
						checkgonext();
					} else {
						dialog = ProgressDialog.show(context,
								getString(R.string.duploading),
								getString(R.string.dwait));
						dialog.setCancelable(false);
						API_RegisterFile = new API_RegisterFile(handler,
								context, filename);
						API_RegisterFile.start();
					}
				}
			});
			ImageView_Photo.setVisibility(View.VISIBLE);
			ImageView_Play.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					intent = new Intent(Intent.ACTION_VIEW);
					name = android.net.Uri.parse(MMR.ALBUM_PATH + filename);
					name = android.net.Uri.parse("file:///sdcard/TPV_PLUS_Data/"
							+ filename);
					File file = new File(MMR.ALBUM_PATH, filename);
					name = Uri.fromFile(file);
					intent.setDataAndType(name, "video/*");
					startActivity(intent);
				}
			});
			break;

		default:
			break;
		}
	}

	/**
	 * When MMR.nxetstep is -1, the full answer is built and, if the network is CONNECTED, uploaded
	 * by API_UploadAnswer while the handler waits. Offline, the question screen and the capture
	 * screen named by MMR.from are closed and the no-network screen opens. Otherwise every capture
	 * screen is closed and its static instance cleared, and MMR.step advances to nxetstep before
	 * the question screen reopens.
	 */
	void checkgonext() {
		if (MMR.nxetstep == -1) {
			MMR.getFullAnswer();
			if (MMR.checkNetworkInfo() == NetworkInfo.State.CONNECTED) {
				dialog = ProgressDialog.show(context,
						getString(R.string.duploading),
						getString(R.string.dwait));
				dialog.setCancelable(false);

				API_UploadAnswer = new API_UploadAnswer(handler, context,
						MMR.FullAnswer, MMR.LID, MMR.time, MMR.endstr);
				API_UploadAnswer.start();
			} else {
				if (QuestionActivity.instance != null) {
					QuestionActivity.instance.finish();
				}
				switch (MMR.from) {
				case 1: // ForAudio
					if (AudioActivity.instance != null) {
						AudioActivity.instance.finish();
					}
					break;
				case 2: // ForVideo
					if (VideoActivity.instance != null) {
						VideoActivity.instance.finish();
					}
					break;
				case 3: // ForPhoto
					if (PhotoActivity.instance != null) {
						PhotoActivity.instance.finish();
					}
					break;
				}
				intent = new Intent();
				intent.setAction(getString(R.string.ToNoWifi));
				startActivity(intent);
				finish();
			}
		} else {
			if (QuestionActivity.instance != null) {
				QuestionActivity.instance.finish();
			}
			if (AudioActivity.instance != null) {
				AudioActivity.instance.finish();
				AudioActivity.instance = null;
			}
			if (VideoActivity.instance != null) {
				VideoActivity.instance.finish();
				VideoActivity.instance = null;
			}
			if (PhotoActivity.instance != null) {
				PhotoActivity.instance.finish();
				PhotoActivity.instance = null;
			}
			MMR.step = MMR.nxetstep;
			intent = new Intent();
			intent.setAction(getString(R.string.ToQuestion));
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Created with the activity on the main thread, so replies from the API worker threads are
	 * handled there and may touch views and dialogs.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The code is read from the "msg" extra. A message without that key reads as 0,
			// matches no case, and leaves any progress dialog showing. A profile or registration
			// file's 2000 from API_RegisterFile is the photo's 1 or the video's 10.
			switch (msg.getData().getInt("msg") == 2000 && (MMR.isprofile || !MMR.isRegistered) ? (MMR.PVA == 1 || MMR.PVA == 4 ? 10 : 1) : msg.getData().getInt("msg")) {
			// Registration done: unregistered users go on to the video screen, the others to their
			// profile; this screen closes either way.
			case 1:
				dialog.dismiss();
				intent = new Intent();
				if (!MMR.isRegistered) {
					intent.setAction(getString(R.string.ToVideo));
					DisplayToast(getString(R.string.tuploads) + " "
							+ getString(R.string.tyv));
				} else {
					intent.setAction(getString(R.string.ToMyProfile));
					DisplayToast(getString(R.string.tupdates));
				}
				startActivity(intent);
				finish();

				break;
			// Codes 2 and 100 show a warning and keep this screen open, so Next can be pressed
			// again.
			case 2:
				dialog.dismiss();
				showalertdilog(getString(R.string.dwaring),
						getString(R.string.dupdatee), getString(R.string.dok));
				break;

			// Video registration done: unregistered users go to the ToComeBack screen, the others
			// to their profile.
			case 10:
				dialog.dismiss();
				intent = new Intent();
				if (!MMR.isRegistered) {
					intent.setAction(getString(R.string.ToComeBack));
					DisplayToast(getString(R.string.tregisters));
				} else {
					intent.setAction(getString(R.string.ToMyProfile));
					DisplayToast(getString(R.string.tupdates));
				}
				startActivity(intent);
				finish();
				break;
			case 100:
				dialog.dismiss();
				showalertdilog(getString(R.string.dwaring),
						getString(R.string.derror), getString(R.string.dok));
				break;
			// An empty MMR.DF means no files were queued, so the success screen opens at once.
			// Otherwise DF, such as 'Q5~a.jpg~|Q6~b.mp4~|', is passed to MMR.format with '|', then
			// each entry with '~'. Parts 0 and 1 fill the parallel tpqid and tpfname arrays, and
			// the first file is uploaded.
			case 1000:
				e("case 1000--> " + MMR.DF);
				if (MMR.DF.equals("")) {
					if (QuestionActivity.instance != null) {
						QuestionActivity.instance.finish();
					}
					dialog.dismiss();
					intent = new Intent();
					intent.setAction(getString(R.string.ToUploadS));
					startActivity(intent);
					finish();
				} else {
					MMR.tpfileinfo = MMR.format(MMR.DF, '|');
					e("case tpfileinfo --> " + MMR.tpfileinfo);
					// fcount indexes tpqid and tpfname; each 2000 reply moves it on by one.
					MMR.fcount = 0;
					MMR.tpqid = new String[MMR.tpfileinfo.length];
					MMR.tpfname = new String[MMR.tpfileinfo.length];
					for (int i = 0; i < MMR.tpfileinfo.length; i++) {
						String[] tps = MMR.format(MMR.tpfileinfo[i], '~');
						e("case tps[0] --> " + tps[0]);
						e("case tps[1] --> " + tps[1]);
						MMR.tpqid[i] = tps[0];
						MMR.tpfname[i] = tps[1];
					}
					e("MMR.FullID --> " + MMR.FullID);
					e(" MMR.tpqid[MMR.fcount] --> " + MMR.tpqid[MMR.fcount]);
					API_UploadFile = new API_UploadFile(handler, context,
							MMR.FullID, MMR.tpqid[MMR.fcount],
							MMR.tpfname[MMR.fcount]);
					API_UploadFile.start();
				}
				break;
			// Reached only for a registered non-profile user, since the switch remaps other 2000
			// replies. With two files, the first 2000 makes fcount 1 and uploads index 1. The
			// second makes it 2, equal to the length, so all capture screens close and the success
			// screen opens.
			case 2000:
				MMR.fcount++;
				if (MMR.fcount == MMR.tpqid.length) {
					if (QuestionActivity.instance != null) {
						QuestionActivity.instance.finish();
					}
					if (AudioActivity.instance != null) {
						AudioActivity.instance.finish();
						AudioActivity.instance = null;
					}
					if (VideoActivity.instance != null) {
						VideoActivity.instance.finish();
						VideoActivity.instance = null;
					}
					if (PhotoActivity.instance != null) {
						PhotoActivity.instance.finish();
						PhotoActivity.instance = null;
					}
					dialog.dismiss();
					intent = new Intent();
					intent.setAction(getString(R.string.ToUploadS));
					startActivity(intent);
					finish();
				} else {
					API_UploadFile = new API_UploadFile(handler, context,
							MMR.FullID, MMR.tpqid[MMR.fcount],
							MMR.tpfname[MMR.fcount]);
					API_UploadFile.start();
				}
				break;
			// Code 1001 dismisses the dialog and opens the ToUploadUS screen, with no retry here.
			case 1001:
				dialog.dismiss();
				intent = new Intent();
				intent.setAction(getString(R.string.ToUploadUS));
				startActivity(intent);
				finish();
				break;
			}
		}
	};

	/**
	 * The single button only closes the dialog, since AlertDialog buttons dismiss it after their
	 * listener runs.
	 */
	void showalertdilog(String title, String msg, String buttonmsg) {
		alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);
		alertDialog.setNegativeButton(buttonmsg,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialog.show();
	}

	public void DisplayToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}

	public enum TIMER_SEC {
		SEC_44, SEC_180
	}

	/**
	 * The hardware Back key deletes the captured files as the Back button does, and then returns
	 * to the capture screen for MMR.PVA.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The single file is removed here as well, because onBackProcess only deletes it when
			// no album list is set.
			file = new File(MMR.ALBUM_PATH + filename);
			if (file.exists()) {
				file.delete();
			}
			onBackProcess();
			intent = new Intent();
			// The routing matches the on-screen Back button.
			switch (MMR.PVA) {
			case 0:
				intent.setAction(getString(R.string.ToPhoto));
				break;
			case 1:
				intent.setAction(getString(R.string.ToVideo));
				intent.putExtra("islargevideo", isBigvideo);
				break;
			case 2:
				intent.setAction(getString(R.string.ToAudio));
				break;
			case 3:// Photo aibum
				intent.setAction(getString(R.string.ToPhotoAibum));
				break;
			case 4:// Video aibum
				intent.setAction(getString(R.string.ToVideoAibum));
				break;
			default:
				break;
			}
			startActivity(intent);
			finish();
			break;

		default:
			break;

		}
		// Back is handled here; every other key goes to the default Activity handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Frees the mode 0 preview Bitmap at once instead of leaving it to the garbage collector.
	 */
	public void onDestroy() {
		super.onDestroy();
		if (null != bm) {
			if (!bm.isRecycled()) {
				bm.recycle();
			}
		}
		System.gc();
	}

	/**
	 * Logs at error level under one tag for every message from this screen.
	 */
	private void e(String text) {
		final String TAG = "PView Activity";
		Log.e(TAG, text);
	}

	/**
	 * Fills mlinearAddview with one wrapped ImageView per name in MMR.fileNameArr, and does
	 * nothing else when that array is null.
	 */
	private void createImageGallery() {
		setVisibilty(View.VISIBLE, mHscrollview);
		setVisibilty(View.GONE, mRelativelayout);
		if (MMR.fileNameArr != null) {
			mcountImagefile = 0;
			mcountImagefile = MMR.fileNameArr.length;
			e("lenght --- " + mcountImagefile);
			mlinearAddview.removeAllViews();
			// With at most two images the row fills its parent and centers them; with more, the
			// layout's own params stay and the row scrolls sideways.
			if (mcountImagefile <= 2) {
				FrameLayout.LayoutParams parentParam = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
				parentParam.gravity = Gravity.CENTER;
				mlinearAddview.setLayoutParams(parentParam);
			}
			// An exception stops the loop and is only logged, so images added before it stay
			// shown.
			try {
				for (int i = 0; i < mcountImagefile; i++) {
					LinearLayout parent = new LinearLayout(this);
					LinearLayout.LayoutParams parentParam = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					// Margins are raw pixels, 15 on each side, not scaled for screen density.
					parentParam.setMargins(15, 15, 15, 15);
					parent.setLayoutParams(parentParam);
					parent.setWeightSum(1f);
					parent.setOrientation(LinearLayout.HORIZONTAL);
					parent.setGravity(Gravity.CENTER);

					ImageView imageview = new ImageView(this);
					LinearLayout.LayoutParams parentParam2 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					parentParam2.setMargins(0, 0, 0, 0);
					imageview.setLayoutParams(parentParam2);
					imageview.setAdjustViewBounds(true); // set the
															// ImageView bounds
															// to match the
															// Drawable's
															// dimensions
					imageview
							.setScaleType(ImageView.ScaleType.FIT_XY);
					
					File file = new File(MMR.ALBUM_PATH + MMR.fileNameArr[i]);
					// Uri.fromFile percent-encodes the path and Uri.decode undoes it, so 'my
					// pic.jpg' reaches ImageLoader as 'my pic.jpg' and not 'my%20pic.jpg'.
					String imageUri = Uri.fromFile(file).toString();
					String viewImageUri = Uri.decode(imageUri);
					ImageLoader.getInstance().displayImage(viewImageUri,
							imageview);
					parent.addView(imageview);
					mlinearAddview.addView(parent);
				}
			} catch (Exception ex) {
				e("Exception--> " + ex.getMessage());
			}

		}
	}

	/**
	 * Ignores null, which findViewById returns when the layout has no view with that ID.
	 */
	private void setVisibilty(int visibility, View view) {
		if (view != null) {
			view.setVisibility(visibility);
		}
	}

	/**
	 * Deletes every album file and clears MMR.fileNameArr when a list is set; otherwise deletes
	 * only the single file, when filename is not null.
	 */
	private void onBackProcess() {
		if (MMR.fileNameArr != null) {
			for (String element : MMR.fileNameArr) {
				file = new File(MMR.ALBUM_PATH + element);
				if (file.exists()) {
					file.delete();
				}
			}
			MMR.fileNameArr = null;
		} else {
			if (filename != null) {
				file = new File(MMR.ALBUM_PATH + filename);
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}

	/**
	 * Queues each album file under MMR.QuestionID[MMR.step]: files a.jpg and b.jpg for Q5 append
	 * 'Q5~a.jpg~|Q5~b.jpg~|'. Both file lists are then cleared, so a second call adds nothing.
	 */
	private void onNextProcess() {
		if (MMR.fileNameArr != null) {
			for (String element : MMR.fileNameArr) {
				MMR.DF += MMR.QuestionID[MMR.step] + "~" + element + "~|";
				e("filename else  --> " + MMR.QuestionID[MMR.step] + "~"
						+ element + "~|");
			}
			e("filename DF  --> " + MMR.DF);
			MMR.fileNameArr = null;
		}
		MMR.mfilelist = null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Utils.RegisterCrashAnalytic(this);
	}
}
