/*
 * Lets the user pick one video from the device's MediaStore, copies it into the app's album
 * folder, then opens the PViewRegister screen. A background task queries every external video,
 * drops missing or empty files, and groups the rest by bucket into albums shown in a list. Tapping
 * an album swaps in a grid of its videos. Tapping a video under 1 MB shows a wait dialog and posts
 * message 3 to the handler, which runs BitmapWorkerTask to copy the file off the UI thread. Back
 * steps from the grid to the list, and from the list it cancels the activity.
 */
package com.brivevik.mydialogint.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.brivevik.mydialogint.MMR;
import com.brivevik.mydialogint.R;
import com.brivevik.mydialogint.myadapter.VideoAdappter;
import com.brivevik.mydialogint.myadapter.VideoAibum;
import com.brivevik.mydialogint.myadapter.VideoAibumListAdapter;
import com.brivevik.mydialogint.myadapter.VideoItem;
import com.brivevik.mydialogint.utils.Utils;
import com.brivevik.mydialogint.widget.MemoryCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VideoAlbumFileRegister extends Activity {

	private GridView gv;
	private ListView aibumLV;
	private Button bt_menu;
	private VideoAdappter adapter;
	/**
	 * Album whose grid is shown; null means the album list is the visible view, which set() and
	 * back() rely on.
	 */
	private VideoAibum aibum;
	/**
	 * Application object, cast in onCreate, that carries the copied file name and the flags set
	 * before PViewRegister starts.
	 */
	MMR MMR;
	private MemoryCache memoryCache;
	AlertDialog.Builder alertDialog;
	VideoAibumListAdapter aibumadapter;
	/**
	 * Filled on the background thread by getVideoAlbum and read on the UI thread by the list
	 * adapter and the album click listener.
	 */
	private List<VideoAibum> aibumList = new ArrayList<VideoAibum>();
	private AdapterView.OnItemClickListener aibumClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int p, long arg3) {
			if (aibumList.size() > 0) {
				aibum = aibumList.get(p);
				set();
			}
		}
	};
	/**
	 * Set on the first accepted pick and not cleared anywhere in this class, so at most one copy
	 * starts per activity instance and later taps do nothing.
	 */
	boolean renext = false;
	private AdapterView.OnItemClickListener gvItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int p, long arg3) {
			synchronized (aibum) {
				// File.length() returns 0 for a file that does not exist, so such a file passes
				// the size test, and getNewVideo then returns null.
				File file = new File(aibum.getBitList().get(p).getVideoPath());
				// only videos under 1 MB can be picked
				if (file.length() < 1024 * 1024) {
					if (!renext) {
						renext = true;
						aibum.getBitList().get(p).setSelect(true);
						videoitem = aibum.getBitList().get(p);
						showDialog(getString(R.string.dwaring), getString(R.string.dwait));
						// Message 3 starts the copy through the handler; the wait dialog stays up
						// until onPostExecute dismisses it.
						handler.sendEmptyMessage(3);
					}
				} else {
					showalertdilog(getString(R.string.dwaring), getString(R.string.ftb), getString(R.string.dok));
				}
			}
		}
	};

	/**
	 * getVideoAlbum reads columns by their position here (1 id, 2 bucket id, 3 bucket name, 5
	 * path, 6 duration), so reordering this array changes what it reads.
	 */
	private static final String[] STORE_IMAGES = { MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DATA,
			MediaStore.Video.Media.DURATION };
	/**
	 * Created on the UI thread, so background work posts here to touch views: 3 starts the copy, 4
	 * redraws the current view, 11 shows the album list once loading is done.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				break;
			case 3:
				if (videoitem != null) {
					BitmapWorkerTask task = new BitmapWorkerTask();
					task.execute(videoitem);
				} else {
					if (dialog != null) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				}
				break;
			case 4:
				set();
				break;
			case 11:
				gv.setVisibility(View.GONE);
				addVideoAibumListAdapter();
				aibumLV.setVisibility(View.VISIBLE);
				break;
			}
			msg.what = 0;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MMR = (MMR) this.getApplicationContext();
		memoryCache = new MemoryCache();
		setContentView(R.layout.activity_videoalbumlist);
		bt_menu = (Button) findViewById(R.id.video_bt_menu);
		aibumLV = (ListView) findViewById(R.id.video_album_listview);
		aibumLV.setCacheColorHint(Color.argb(0, 0, 0, 0));
		gv = (GridView) findViewById(R.id.video_album_gridview);
		gv.setOnItemClickListener(gvItemClickListener);
		bt_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back();
			}
		});
		getVideoAlbum();
	}

	/**
	 * Builds the album adapter only on the first call; later calls reuse it and only set the click
	 * listener again.
	 */
	public void addVideoAibumListAdapter() {
		aibumLV = (ListView) findViewById(R.id.video_album_listview);
		aibumLV.setOnItemClickListener(aibumClickListener);
		if (aibumadapter == null) {
			aibumadapter = new VideoAibumListAdapter(aibumList, VideoAlbumFileRegister.this);
			aibumLV.setAdapter(aibumadapter);
		}
		System.gc();
	}

	/**
	 * Keeps one grid adapter across albums, points it at the current album and scrolls to the last
	 * video.
	 */
	public void addAibumListAdapter() {
		synchronized (aibum) {
			if (adapter == null) {
				adapter = new VideoAdappter(VideoAlbumFileRegister.this, aibum, memoryCache);
			}
			if (adapter != null) {
				adapter.setList(aibum);
			}
			gv.setAdapter(adapter);
			gv.setSelection(aibum.getBitList().size() - 1);
			adapter.notifyDataSetChanged();
		}
	}

	void showalertdilog(String title, String mess, String str) {
		alertDialog = new AlertDialog.Builder(VideoAlbumFileRegister.this);
		alertDialog.setTitle(title);
		alertDialog.setMessage(mess);
		alertDialog.setNegativeButton(str, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}

	/**
	 * Hides both views first, then shows the grid when an album is chosen or the album list
	 * otherwise, so exactly one of them ends up visible.
	 */
	public void set() {
		aibumLV.setVisibility(View.GONE);
		gv.setVisibility(View.GONE);
		if (aibum != null) {
			addAibumListAdapter();
			gv.setVisibility(View.VISIBLE);
		} else {
			addVideoAibumListAdapter();
			aibumLV.setVisibility(View.VISIBLE);
		}
	}

	AlertDialog dialog;

	VideoItem videoitem;

	/**
	 * Copies the first selected video of the current album, or goes straight to the next screen
	 * when there is no album, no video list or no selection.
	 */
	public void finishChoice() {
		if (aibum == null || aibum.getBitList() == null) {
			returnBack();
			return;
		}
		for (VideoItem b : aibum.getBitList()) {
			if (b.isSelect()) {
				videoitem = b;
				break;
			}
		}
		if (videoitem != null) {
			showDialog(getString(R.string.dwaring), getString(R.string.dwait));
			handler.sendEmptyMessage(3);
		} else {
			returnBack();
		}
	}

	public void showDialog(String t, String m) {
		dialog = new AlertDialog.Builder(VideoAlbumFileRegister.this).create();
		dialog.setTitle(t);
		dialog.setMessage(m);
		dialog.show();
	}

	/**
	 * Turns a millisecond duration string into HH:MM:SS, e.g. "3723000" gives 3723 s, shown as
	 * 01:02:03. A null or unparsable value leaves time at 0 and yields 00:00:00.
	 */
	public String getTimeLeng(String timestr) {
		long time = 0;
		try {
			time += Integer.parseInt(timestr) / 1000;
		} catch (Exception e) {

		}
		return String.format("%02d:%02d:%02d", time / 3600, (time % 3600) / 60, (time % 60));
	}

	private void getVideoAlbum() {
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... arg0) {
				Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES, null, null, null);
				Map<String, VideoAibum> countMap = new HashMap<String, VideoAibum>();
				// Rows whose file is missing or empty are skipped and join no album.
				while (cursor.moveToNext()) {
					VideoAibum pa;
					VideoItem item;
					String id = cursor.getString(cursor.getColumnIndexOrThrow(STORE_IMAGES[1]));
					String dir_id = cursor.getString(cursor.getColumnIndexOrThrow(STORE_IMAGES[2]));
					String dir = cursor.getString(cursor.getColumnIndexOrThrow(STORE_IMAGES[3]));
					String path = cursor.getString(cursor.getColumnIndexOrThrow(STORE_IMAGES[5]));
					String timeleng = getTimeLeng(cursor.getString(cursor.getColumnIndexOrThrow(STORE_IMAGES[6])));
					System.out.println("id=" + id);
					System.out.println("dir_id=" + dir_id);
					System.out.println("dir=" + dir);
					System.out.println("path=" + path);
					File file = new File(path);
					if (file == null || !file.exists() || file.length() == 0) {

					} else {
						item = new VideoItem(Integer.valueOf(id), path, file.length());
						item.setTimeLeng(timeleng);
						// The bucket id keys the map. A bucket's first video creates the album
						// with that video's id as its cover and count "1", and each later video
						// adds one to the count string, e.g. "1" becomes "2".
						if (!countMap.containsKey(dir_id)) {

							pa = new VideoAibum();
							pa.setName(dir);
							pa.setBitmap(Integer.parseInt(id));
							pa.setCount("1");
							pa.getBitList().add(item);
							countMap.put(dir_id, pa);
						} else {
							pa = countMap.get(dir_id);
							pa.setCount(String.valueOf(Integer.parseInt(pa.getCount()) + 1));
							pa.getBitList().add(item);
						}
					}
				}
				cursor.close();
				// Albums are copied out in HashMap order, so the list follows no set sort.
				Iterator<String> itr = countMap.keySet().iterator();
				aibumList.clear();
				while (itr.hasNext()) {
					aibumList.add(countMap.get(itr.next()));
				}

				// Message 11 moves the switch to the album list onto the UI thread.
				handler.sendEmptyMessage(11);

				return null;
			}
		}.execute("1");
	}

	/**
	 * Returns the current time in the form "yyyy-MM-dd HH.mm.ss", a dot, then the given extension,
	 * e.g. "mp4".
	 */
	public String getPhotoFileName(String path) {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
		return dateFormat.format(date) + "." + path;
	}

	/**
	 * Copies the picked video in 1 KB chunks into MMR.ALBUM_PATH under a time-based name and
	 * returns the full new path, or null when the source is gone or any file step throws.
	 */
	public String getNewVideo(VideoItem path) {

		String oldpath = path.getVideoPath();
		File fileold = new File(oldpath);
		if (!fileold.exists()) {
			return null;
		}
		int len = -1;
		String newpath = getPhotoFileName(oldpath.substring(oldpath.lastIndexOf(".") + 1));
		// The bare file name is stored on the application object before the copy runs, so it is
		// set even if the copy then fails.
		MMR.tpfilename = newpath;
		newpath = MMR.ALBUM_PATH + newpath;
		File filenew = new File(newpath);
		// A failed copy returns null, so the caller stays on this screen.
		try {
			filenew.createNewFile();
			FileOutputStream out = new FileOutputStream(filenew);
			FileInputStream is = new FileInputStream(fileold);
			byte[] bt = new byte[1024];
			try {
			while ((len = is.read(bt)) != -1) {
				out.write(bt, 0, len);
			}
			out.flush();
			} finally {
			is.close();
			out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		System.gc();
		return newpath;
	}

	/**
	 * Runs getNewVideo off the UI thread; onPostExecute runs on the UI thread, where it can close
	 * the dialog and change screens.
	 */
	class BitmapWorkerTask extends AsyncTask<VideoItem, Void, String> {
		private Object ob;

		@Override
		protected String doInBackground(VideoItem... params) {
			VideoItem path = params[0];

			if (path == null || path.equals("")) {
				return null;
			}
			return getNewVideo(path);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			// A null result means the source file was gone or the copy failed. The dialog closes
			// and the user stays on this screen.
			if (result != null) {
				returnBack();
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returns true for every key, so all key events stop here and only back triggers an
		// action.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		}
		return true;
	}

	/**
	 * In the grid, this returns to the album list. In the list, it stops the grid adapter's tasks,
	 * clears both adapters and finishes with RESULT_CANCELED.
	 */
	public void back() {
		if (aibum != null) {
			aibum = null;
			set();
		} else {
			if (gv != null) {
				gv.setVisibility(View.GONE);
				if (adapter != null) {
					adapter.cancelAllTasks();
				}
				adapter = null;
			}
			if (aibumLV != null) {
				aibumLV.setVisibility(View.GONE);
				if (aibumadapter != null) {
					aibumadapter.clear();
				}
				aibumadapter = null;
			}
			Intent data = new Intent();
			setResult(RESULT_CANCELED, data);
			finish();
		}
	}

	/**
	 * Ends a successful pick. It stops the grid adapter's tasks, empties the album data and sets
	 * PVA to 4 and isRegVideo to false on the shared application object. It then starts
	 * PViewRegister and finishes this activity.
	 */
	public void returnBack() {
		if (gv != null) {
			gv.setVisibility(View.GONE);
			if (adapter != null) {
				adapter.cancelAllTasks();
			}
			adapter = null;
		}
		if (aibumLV != null) {
			aibumLV.setVisibility(View.GONE);
			aibumadapter.clear();
			aibumadapter = null;
		}
		aibumList.clear();
		System.gc();
		Intent intent = new Intent();
		MMR.PVA = 4;
		MMR.isRegVideo = false;
		intent.setClass(VideoAlbumFileRegister.this, PViewRegister.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Called on every resume, not only when the activity is first created.
		Utils.RegisterCrashAnalytic(this);
	}

}
