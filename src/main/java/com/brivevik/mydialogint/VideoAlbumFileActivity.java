/*
 * Lets the user pick a device video by album and copy it into a shared folder. A background task
 * queries MediaStore for all external videos, groups existing non-empty files by bucket into
 * aibumList, and posts MSG_ALBUMS_READY so the handler shows the album ListView on the main
 * thread. Tapping an album sets aibum and switches to a GridView of its videos. Tapping a video
 * under 1 MiB shows a wait dialog and posts MSG_SEN, which starts BitmapWorkerTask to copy the
 * file through getNewVideo. returnBack then launches the next screen, while back() steps from grid
 * to list and from list to finish.
 */
package com.brivevik.mydialogint;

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
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VideoAlbumFileActivity extends Activity{
	 MMR MMR;
	 /**
	  * Query projection, read by index: 1 is the id, 2 the bucket id, 3 the bucket name, 5 the
	  * path and 6 the duration in milliseconds.
	  */
	 private static final String[] STORE_IMAGES = {
			   MediaStore.Video.Media.DISPLAY_NAME, 	// 视频的显示名称  aaa.mp4
			   MediaStore.Video.Media._ID, 				// 视频在数据库中的 id 12
			   MediaStore.Video.Media.BUCKET_ID, 		// 视频所在的 bucket 的 id 100032 
			   MediaStore.Video.Media.BUCKET_DISPLAY_NAME, // bucket 的名称 camera 
			   MediaStore.Video.Media.DATE_ADDED,		 // 视频的添加时间，为 UTC 标准开始至今的秒数
			   MediaStore.Video.Media.DATA,				// 视频的绝对地址 /mnt/sdcard/DCIM/Camera/2013-04-12-14-48-32.mp4
			   MediaStore.Video.Media.DURATION,			// 视频时长          17303
			   };
	/**
	 * Handler codes: MSG_SEN starts a copy of videoitem, MSG_INT calls set(), and MSG_ALBUMS_READY
	 * shows the album list.
	 */
	private static final int MSG_GETIMGVIEW_OK = 1;
	private static final int MSG_SEN = 3;
	private static final int MSG_INT = 4;
	private static final int MSG_ALBUMS_READY = 11;
	/**
	 * The album whose grid is shown; null means the album list is the current screen, which both
	 * set() and back() rely on.
	 */
	private VideoAibum aibum;
	private GridView gv;
	private VideoAdappter adapter;
	private ListView aibumLV;
	private Button bt_menu;
	VideoAibumListAdapter aibumadapter;
	AlertDialog.Builder alertDialog;
	private MemoryCache memoryCache ;
	AlertDialog dialog = null;
	String error_str = "\u00e8\u00a7\u2020\u00e9\u00a2\u2018\u00e6\u2013\u2021\u00e4\u00bb\u00b6\u00e8\u00bf\u2021\u00e5\u00a4\u00a7\u00ef\u00bc\u0152\u00e8\u00af\u00b7\u00e9\u2021\ufffd\u00e6\u2013\u00b0\u00e9\u20ac\u2030\u00e6\u2039\u00a9";
	/**
	 * Filled by the background query and shared with the album list adapter.
	 */
	private List<VideoAibum> aibumList = new ArrayList<VideoAibum>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Shared application-wide object, written by getNewVideo and returnBack.
		MMR = (MMR) getApplicationContext();
		memoryCache = new MemoryCache();
		setContentView(R.layout.activity_videoalbumlist);
		
		bt_menu = (Button) findViewById(R.id.video_bt_menu);
		aibumLV = (ListView) findViewById(R.id.video_album_listview);
		aibumLV.setCacheColorHint(Color.argb(0, 0, 0, 0));
		gv = (GridView) findViewById(R.id.video_album_gridview);
		
		gv.setOnItemClickListener(gvItemClickListener);
		bt_menu.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				back();
			}
		});
		getVideoAlbum();
	}
	/**
	 * The adapter is built once and holds aibumList itself, so later calls only rebind the click
	 * listener.
	 */
	public void addVideoAibumListAdapter(){
		aibumLV = (ListView) findViewById(R.id.video_album_listview);
		aibumLV.setOnItemClickListener(aibumClickListener);
		if (aibumadapter == null) {
			aibumadapter = new VideoAibumListAdapter(aibumList, VideoAlbumFileActivity.this);
			aibumLV.setAdapter(aibumadapter);
		} 
		System.gc();
	}
	private AdapterView.OnItemClickListener aibumClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Guards against taps arriving when no albums were loaded.
			if(aibumList.size() > 0 ){
				aibum = aibumList.get(position);
				set();
			}
		}
	};
	/**
	 * Becomes true on the first accepted video tap and is not cleared in this class, so later taps
	 * do not start a second copy.
	 */
	boolean renext = false;
	// 视频Item事件
	private AdapterView.OnItemClickListener gvItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			File file;
			synchronized(aibum){
				file = new File(aibum.getBitList().get(position).getVideoPath());
				// Only files below 1024 * 1024 = 1,048,576 bytes are copied; anything larger only
				// gets the alert.
				if(file.length() < 1024 * 1024){// 文件太大的处理
					if(renext == false){//防止重入
						renext = true;
						aibum.getBitList().get(position).setSelect(true);
						
						videoitem = aibum.getBitList().get(position);
						
						showDialog(getString(R.string.dwaring),getString(R.string.dwait));
						// The copy is started through the handler, after the wait dialog is on
						// screen.
						handler.sendEmptyMessage(MSG_SEN);
					}
				}else{
					showalertdilog(getString(R.string.dwaring),getString(R.string.ftb),getString(R.string.dok));
				}
				
			}
		}
	};
	/**
	 * Reuses one VideoAdappter across albums and swaps its data with setList.
	 */
	public void addAibumListAdapter() {
		synchronized(aibum){
			if (adapter == null) {
				adapter = new VideoAdappter(this, aibum,memoryCache);
			}
			if(adapter != null){
				adapter.setList(aibum);
			}
			gv.setAdapter(adapter);
			// Scrolls to the last video, e.g. position 9 for a ten-video album.
			gv.setSelection(aibum.getBitList().size() - 1);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The button listener is empty because an AlertDialog button dismisses its dialog by itself.
	 */
	void showalertdilog(String title,String msg,String button){
			alertDialog = new AlertDialog.Builder(this); 
			alertDialog.setTitle(title); 
			alertDialog.setMessage(msg);
			alertDialog.setNegativeButton(button, new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int i) { 
				} 
			});
			alertDialog.show(); 
	}
	/**
	 * Runs on the main thread, so the background query and copy reach the views through it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GETIMGVIEW_OK:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case MSG_SEN:
				if (videoitem != null) {
					BitmapWorkerTask task = new BitmapWorkerTask();
					task.execute(videoitem);
				} else {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				break;

			case MSG_INT:
				set();
				break;
				
			case MSG_ALBUMS_READY:
				gv.setVisibility(View.GONE);
				addVideoAibumListAdapter();
				aibumLV.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			msg.what = 0;

		}
	};
	
	/**
	 * Hides both views first, so exactly one is visible afterwards: the grid when an album is
	 * open, else the album list.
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
	
	VideoItem videoitem;
	/**
	 * Copies the first video marked selected in the open album; with no album or no selection it
	 * goes straight to the next screen.
	 */
	public void finishChoice(){
		if(aibum == null || aibum.getBitList() == null ){
			returnBack();
			return;
		}
		for(VideoItem p : aibum.getBitList()){
			if(p.isSelect()){
				videoitem = p;
				break;
			}
		}
		if(videoitem != null){
			showDialog(getString(R.string.dwaring),getString(R.string.dwait));
			handler.sendEmptyMessage(MSG_SEN);
		}else{
			returnBack();
		}
	}
	public void showDialog(String title,String msg){
		  dialog = new AlertDialog.Builder(this).create();
		  dialog.setTitle(title);
		  dialog.setMessage(msg);
		  dialog.show();
	}
	/**
	 * Turns a millisecond string into hh:mm:ss. For "17303", 17303 / 1000 = 17 gives "00:00:17";
	 * for "3725000", 3725 seconds gives "01:02:05". A null or non-numeric string, or one too large
	 * for an int, gives "00:00:00".
	 */
	public String getTimeLeng(String timestr){
		long time = 0;
		
		try {
			time = time + Integer.parseInt(timestr)/1000;
		} catch (Exception e) {
			 time = 0;
		}
		return String.format("%02d:%02d:%02d", time / 3600, time % 3600 / 60, time % 60);
	}
	
	private void getVideoAlbum(){
		
		AsyncTask<String, String, String> ast = new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				   
				   // No selection or sort order, so every external video is read in the provider's
				   // order.
				   Cursor cursor = VideoAlbumFileActivity.this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
						   STORE_IMAGES, 
						   null,
						   null, 
						   null);
				   String timeleng = "";
				   Map<String, VideoAibum> countMap = new HashMap<String, VideoAibum>();
				   while (cursor.moveToNext()) {
				    
				    // 获取视频的ID
				    String id = cursor.getString(cursor.getColumnIndexOrThrow(STORE_IMAGES[1]));
				    // 获取bucket的id
				    String dir_id = cursor.getString(cursor.getColumnIndexOrThrow(STORE_IMAGES[2])); 
				    // 获取bucket的名称
				    String dir = cursor.getString(cursor.getColumnIndexOrThrow(STORE_IMAGES[3])); 
				    // 获取视频的路径
				    String path = cursor.getString(cursor.getColumnIndexOrThrow(STORE_IMAGES[5])); 
				    timeleng = getTimeLeng( cursor.getString(cursor.getColumnIndexOrThrow(STORE_IMAGES[6])));

				    System.out.println("id=" + id); 
				    System.out.println("dir_id=" + dir_id); 
				    System.out.println("dir=" + dir); 
				    System.out.println("path=" + path);
				    File pf =  new File(path);
				    // Missing or zero-length files are skipped and never counted.
				    if(pf.exists() && pf.length() != 0){
				    	VideoItem item = new VideoItem(Integer.valueOf(id), path,pf.length());
				    	item.setTimeLeng(timeleng);
				    	// The first video met in a bucket creates its album, with that video's id
				    	// as the cover and a count of "1".
				    	if(!countMap.containsKey(dir_id)){
				    		VideoAibum pa = new VideoAibum();
				    		pa.setName(dir);
				    		pa.setBitmap(Integer.parseInt(id));
				    		pa.setCount("1");
				    		pa.getBitList().add(item);
				    		countMap.put(dir_id, pa);
				    	}else{
				    		
				    		VideoAibum pa = countMap.get(dir_id);
				    		// The count is kept as a string, so it is parsed, incremented and
				    		// stored back, e.g. "3" becomes "4".
				    		pa.setCount(String.valueOf(Integer.parseInt(pa.getCount()) + 1));
				    		pa.getBitList().add(item);
				    	}
				    }
				   }
				   cursor.close();
				   Set<String> it =  countMap.keySet();
				   // The list is refilled before MSG_ALBUMS_READY is sent, so the main thread builds
				   // the album adapter from complete data.
				   aibumList.clear();
				   for(String p : it){
					   aibumList.add(countMap.get(p));
				   }
				   // The views must be changed on the main thread, so the background task posts
				   // MSG_ALBUMS_READY instead of touching them directly.
				   handler.sendEmptyMessage(MSG_ALBUMS_READY);
				   
				return null;
			}
			
		};
		ast.execute("1");
		
	}
	/**
	 * Names the copy by the current time, e.g. the pattern yyyy-MM-dd HH.mm.ss followed by ".mp4"
	 * when given "mp4".
	 */
	public String getPhotoFileName(String path) {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
		return dateFormat.format(date) + "." + path;
	}
	public String getNewVideo(VideoItem path){
		String filepath ;
		String oldpath = path.getVideoPath();
		File fileold , filenew;
		FileOutputStream out ;
		FileInputStream is;
		byte[] bt;
		fileold = new File(oldpath);
		// A null result, for a missing source or a failed copy, leaves the activity open, because
		// onPostExecute only leaves when the result is non-null.
		if(!fileold.exists()){
			return null;
		}
		// Keeps only the source extension, the text after the last dot.
		String newpath = getPhotoFileName(oldpath.substring(oldpath.lastIndexOf(".")+ 1 ));
		MMR.tpfilename = newpath;
		// The copy goes under ALBUM_PATH, and its bare name is also stored in tpfilename.
		filepath = MMR.ALBUM_PATH+ newpath;
		
		
		filenew = new File(filepath);
		try {
			filenew.createNewFile();
			 out = new FileOutputStream(filenew);
			 is = new FileInputStream(fileold);
			 // Copies in 1024-byte chunks and writes only the ch bytes each read returned.
			 bt = new byte[1024];
			 int ch;
			 try {
			 while ((ch = is.read(bt)) != -1) {
			  out.write(bt, 0, ch);
			 }
			 out.flush();
			 } finally {
			 // Both streams are closed even when a read or write throws; the exception then
			 // reaches the outer catches.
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
		return filepath;
	}
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			break;

		}
		return true;
	}
	/**
	 * From an open album, back returns to the album list; from the list it cancels adapter work
	 * and leaves with RESULT_CANCELED.
	 */
	public void back(){
		if(aibum!= null){
			aibum = null;
			set();
		}else{
			if(gv!= null){
				gv.setVisibility(GridView.GONE);
				if(adapter != null){
					adapter.cancelAllTasks();
				}
				adapter = null;
			}
			if(aibumLV != null){
				aibumLV.setVisibility(ListView.GONE);
				if(aibumadapter != null){
					aibumadapter.clear();
				}
				aibumadapter = null;
			}
			
			System.gc();
			Intent data = new Intent();
			this.setResult(RESULT_CANCELED, data);
			finish();
		}
	}
	/**
	 * Clears both adapters and aibumList, sets PVA to 4, starts the activity for the ToPView
	 * action and finishes this one.
	 */
	public void returnBack(){
		if(gv!= null){
			gv.setVisibility(GridView.GONE);
			if(adapter != null){
				adapter.cancelAllTasks();
			}
			adapter = null;
		}
		if(aibumLV != null){
			aibumLV.setVisibility(ListView.GONE);
			if(aibumadapter != null){
				aibumadapter.clear();
			}
			aibumadapter = null;
		}
		aibumList.clear();
		
		System.gc();
		Intent intent = new Intent();
		MMR.PVA = 4;
		intent.setAction(getString(R.string.ToPView));
		startActivity(intent);
		
		finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
		Utils.RegisterCrashAnalytic(this);
	}
	
	/**
	 * Runs getNewVideo off the main thread for the chosen item and passes the new path, or null on
	 * failure, to onPostExecute.
	 */
	class BitmapWorkerTask extends AsyncTask<VideoItem, Void, String> {

		private Object ob;

		public BitmapWorkerTask() {

		}

		// Copy the selected video in background.
		@Override
		protected String doInBackground(VideoItem... params) {
			VideoItem path = params[0];
			
			String get = null;
			if (path != null && !path.equals("")) {
				get = getNewVideo(path);
			}
			return get;
		}

		// Once complete, dismiss the dialog and return if the copy succeeded.
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				returnBack();
			}

		}

	}
}
