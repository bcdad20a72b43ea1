/*
 * Lets the user pick photos from the device's image store, grouped into albums by folder, and
 * turns each picked photo into a scaled JPEG copy before opening PViewRegister. getPhotoAlbum
 * loads the albums off the main thread and then posts message 11, which shows the album list.
 * Opening an album swaps the list for a grid; grid taps toggle selection and keep the shared list
 * MMR.mfilelist in step. Next starts a chain through handler message 3 and BitmapWorkerTask that
 * converts one photo per round. currentCount first counts selections and is then reused as the
 * countdown index of that chain.
 */
package com.brivevik.mydialogint.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivevik.mydialogint.MMR;
import com.brivevik.mydialogint.R;
import com.brivevik.mydialogint.myadapter.PhotoAdappter;
import com.brivevik.mydialogint.myadapter.PhotoAibum;
import com.brivevik.mydialogint.myadapter.PhotoAibumListAdapter;
import com.brivevik.mydialogint.myadapter.PhotoItem;
import com.brivevik.mydialogint.utils.ScalingUtilities;
import com.brivevik.mydialogint.utils.Utils;
import com.brivevik.mydialogint.widget.ImageProcessor;

import java.io.File;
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

public class PhotoAlbumFileRegister extends Activity {
	
	/**
	 * Application object cast in onCreate; it holds the state shared with other screens: the
	 * selected items, the output file names, the output folder and the PVA flag.
	 */
	MMR MMR;
	private TextView mheaderview;
	private Button bt_menu,mbuttonNext;
	/**
	 * Number of items currently selected; during conversion it is decremented once per photo and
	 * used as the index into MMR.mfilelist and MMR.fileNameArr.
	 */
	private int currentCount=0;
	AlertDialog.Builder alertDialog;
	
	private List<PhotoAibum> aibumList;//相册/分组路径列表
	private PhotoAdappter adapter;//文件夹内图片列表
	PhotoAibumListAdapter aibumadapter;
	private ListView aibumLV ;
	private GridView gv;
	/**
	 * Album whose grid is open; null means the album list is showing, which set() and back() rely
	 * on.
	 */
	private PhotoAibum aibum; 
	/**
	 * Index of the open album in aibumList, used by updateAlbum to write the album back.
	 */
	int currentalbumpos=0;
	
	/**
	 * Stays -1 until onCreate sets the limit after starting the album load.
	 */
	int maxSelect=-1;
	/**
	 * Holds the last tapped item, and during conversion the item being processed.
	 */
	PhotoItem array_path;

	/**
	 * Opening an album records it and its index, then set() swaps the list for the grid.
	 */
	AdapterView.OnItemClickListener aibumClickListener = new ListView.OnItemClickListener() {
		 		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			aibum = aibumList.get(position);
			currentalbumpos	=position;
			e("on Set aibumClickListener--"+aibum.getName());
			e("on Set aibumClickListener--"+aibum.getCount());
			set();
		}
	};
	boolean renext =false;
	/**
	 * Toggles one grid item within the maxSelect limit; with maxSelect 1, a first tap selects
	 * (count 0 to 1), a tap on another item shows the limit toast, and a tap on the selected item
	 * clears it (count 1 to 0).
	 */
	private AdapterView.OnItemClickListener gvItemClickListener = new AdapterView.OnItemClickListener() {
		
     public void onItemClick(android.widget.AdapterView<?> parent, View view,
				int position, long id) {
    	 // When renext is true, taps on the grid are ignored.
    	 if(!renext){    		 	    		 
    		 PhotoItem pt = aibum.getBitList().get(position);
    		 boolean isselect= pt.isSelect();
    		 // isselect is the requested new state, the opposite of the current one.
    		 isselect =(isselect?false:true);
    		 // Clearing the name array when nothing is selected makes message 3 allocate a fresh
    		 // one sized to the final selection.
    		 if(currentCount==0)MMR.fileNameArr=null;
    		 if(currentCount<maxSelect && isselect){    			 
    			 updateAlbum(position, isselect,pt);	         	 
    			 currentCount++;  
    		 } 
    		 else if(currentCount<=maxSelect && !isselect  && currentCount >0){
    			 updateAlbum(position, isselect,pt);
    			 currentCount--;
    		 }
    		 else{
    			 		Utils.getInstance().showToast(getString(R.string.choose_picture)+" "+maxSelect);			            		 
    		 }
    		 	// Records the tapped item whichever branch ran, including a refused selection.
    		 	array_path= aibum.getBitList().get(position);
    		 e(currentCount+"-- Array path -- "+array_path);
    	 }    	  
    	 
    		 
}
    }; 
	 
    int array=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MMR =(MMR) getApplicationContext(); 
		array=0;
		setContentView(R.layout.activity_photoalbumlist);
		bt_menu=(Button) findViewById(R.id.photo_bt_menu);
		aibumLV = (ListView)findViewById(R.id.photo_album_listview);
		mbuttonNext=(Button) findViewById(R.id.Button_question_next);
		mheaderview =(TextView)findViewById(R.id.TextView_question_txt);
		aibumLV.setCacheColorHint(Color.argb(0, 0, 0, 0));
		gv =(GridView)findViewById(R.id.photo_album_gridview);
		bt_menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				back();
			}
		});
		mbuttonNext.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				  // Conversion starts only with at least one selected item; message 3 then works
				  // down from index currentCount - 1.
				  if(MMR.mfilelist !=null && MMR.mfilelist.size()>0){
					  showDialog(getString(R.string.dloading), getString(R.string.dwait));
					  handler.sendEmptyMessage(3);
				  }
				  else Utils.getInstance().showToast(getString(R.string.selectpicture));
				
			}
		});
		
		// Runs in the background; the list appears later when message 11 arrives.
		getPhotoAlbum(); 
			
		
		maxSelect =1;
		mheaderview.setText(getString(R.string.choose_picture)+" "+maxSelect);
	}	 
	
	
	/**
	 * Shows the album list: its adapter is built once and reused on later returns, while the
	 * grid's adapter is detached and its pending tasks cancelled.
	 */
	public void addPhotoAibumListAdapter(){
		aibumLV = (ListView)findViewById(R.id.photo_album_listview);
		 aibumLV.setOnItemClickListener(aibumClickListener);
		  if(aibumadapter ==null){		   
			  aibumadapter = new PhotoAibumListAdapter(aibumList,PhotoAlbumFileRegister.this);
			  aibumLV.setAdapter(aibumadapter);
		  }
		  gv.setAdapter(null);
		  if(adapter != null) adapter.cancelAllTasks();
		  adapter =null;	   
		  System.gc();
	  }
	/**
	 * Builds a new grid adapter each time an album is opened, jumps to its last item and posts
	 * message 5 to refresh the grid.
	 */
	public void addAibumListAdapter(){
		e("on Set addAibumListAdapter--");
	 	   adapter = new PhotoAdappter(this,aibum);
	 	   gv = (GridView)findViewById(R.id.photo_album_gridview);
	 	   gv.setOnItemClickListener(gvItemClickListener);
	 	   gv.setAdapter(adapter);
		   gv.setSelection(aibum.getBitList().size()-1);
		   System.out.println("aibum.size="+aibum.getBitList().size());
		   handler.sendEmptyMessage(5);
	 }
	/**
	 * Chooses the screen from aibum alone: non-null shows that album's grid, null shows the album
	 * list.
	 */
	public void set(){
		e("on Set Method--");
		if (aibum != null) {
			aibumLV.setVisibility(View.GONE);
			addAibumListAdapter();			
			gv.setVisibility(View.VISIBLE); 
		} else {
			gv.setVisibility(View.GONE);
			addPhotoAibumListAdapter();
			aibumLV.setVisibility(View.VISIBLE); 
		}		
	}
	/**
	 * Simple message dialog whose single button just closes it.
	 */
	void showalertdilog(String title, String msg, String button){
		alertDialog =new AlertDialog.Builder(this);
		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);
		alertDialog.setNegativeButton(button, new android.content.DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {				
			}
		});
		alertDialog.show();	
		
	}
	/**
	 * Applies a toggle in three places: the item's flag, the grid cell, and MMR.mfilelist, where
	 * the item is added if absent and removed if present.
	 */
	private void updateAlbum(int position,boolean isselect, PhotoItem pt){		
		aibum.getBitList().get(position).setSelect(isselect);
		aibumList.set(currentalbumpos, aibum);
		adapter.updateItem(isselect, position);		
		 if(MMR.mfilelist == null) MMR.mfilelist =new ArrayList<PhotoItem>();
		 if(!MMR.mfilelist.contains(pt)){
    		 MMR.mfilelist.add(pt);			 
	      }
    		else {
    			MMR.mfilelist.remove(pt);
    		}		
	}
	

	/**
	 * Looks for the first selected item in the open album; if one is found it starts the
	 * conversion chain, otherwise it goes straight to the next screen.
	 */
	public void finishChoice() {				
		   
		
		if(aibum !=null && aibum.getBitList()!=null){
				for(PhotoItem ao:aibum.getBitList()){			  
					if(ao.isSelect()) {
						array_path= ao;
						break;
					}
				}
				if(array_path !=null){
				 			showDialog(getString(R.string.dwaring),getString(R.string.dwait));
				 			handler.sendEmptyMessage(3);
				}
				else 
				{e("finish choice line 196-->");returnBack();}
		}
		else {e("finish choice line 182-->"); returnBack();}
	}
	 AlertDialog dialog;
		/**
		 * Builds and shows the dialog only while the field is null; dismissing elsewhere keeps the
		 * reference, so later calls neither rebuild nor reshow it.
		 */
		public void showDialog(String title, String msg){
		    if(dialog == null){
		    	dialog = new AlertDialog.Builder(this).create();
		    	dialog.setTitle(title);
		    	dialog.setMessage(msg);	    
		    	dialog.show();  
		    }
		}
	/**
	 * Main-thread message switch: 1 dismisses the dialog, 3 converts the next photo, 4 re-runs
	 * set(), 5 refreshes the grid, and 11 shows the album list once loading is done.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if(dialog !=null && dialog.isShowing())
						dialog.dismiss();					
					break;
				case 3:
							// process the selected photos one at a time, from the last one down
							currentCount--;
							// The index is decremented before use; with two selected items the
							// rounds use index 1 and then 0, and at -1 nothing more is started.
							if(MMR.mfilelist !=null && currentCount >-1){
								array_path = MMR.mfilelist.get(currentCount);
				            	// The array is allocated only once, so its length matches the
				            	// selection size when conversion begins.
				            	if(MMR.fileNameArr == null)MMR.fileNameArr= new String [MMR.mfilelist.size()]; 
				            	if(array_path!=null){
					            	e("on Case 3 line 266 "+array_path.getPhotoPath());
					    			BitmapWorkerTask task = new BitmapWorkerTask();
					    			task.execute(array_path);				    	
					    			
				            	}
					        }
					        break;
				case 4:
					e("onCase 4 line 277");
					set();					
			        break;
				case 5:
						adapter.notifyDataSetChanged();		 
				break;
				case 11:
					gv.setVisibility(View.GONE);
					addPhotoAibumListAdapter();
					aibumLV.setVisibility(View.VISIBLE);
					break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Columns read from the image store; getPhotoAlbum reads them by position, so their order
	 * matters.
	 */
	private static final String[] STORE_IMAGES = {
			MediaStore.Images.Media.DISPLAY_NAME,
			MediaStore.Images.Media._ID, //返回任何文件的ID 
			MediaStore.Images.Media.BUCKET_ID, //dir id: 目录
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME,//如组名
			MediaStore.Images.Media.DATE_ADDED, //添加日期
			MediaStore.Images.Media.DATA//真实路径
			};
	/**
	 * Groups every external image by bucket id: the first image of a bucket creates the album with
	 * its name, cover id and count "1", and later images raise the count and join its item list.
	 */
	private void getPhotoAlbum(){
		
		new AsyncTask<String, String, String>(){

			@Override
			protected String doInBackground(String... arg0) {
				List<PhotoAibum> aibum = new ArrayList<PhotoAibum>();
			    Cursor cursor = MediaStore.Images.Media.query(getContentResolver(),
			                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
			                    STORE_IMAGES);
			    
		    	Map<String,PhotoAibum> countMap = new HashMap<String,PhotoAibum>();
			    while(cursor.moveToNext()){
			        String id = cursor.getString(cursor.getColumnIndexOrThrow(STORE_IMAGES[1]));
			        String dir_id = cursor.getString(cursor.getColumnIndexOrThrow(STORE_IMAGES[2]));
			        String dir = cursor.getString(cursor.getColumnIndexOrThrow(STORE_IMAGES[3]));
			        String path = cursor.getString(cursor.getColumnIndexOrThrow(STORE_IMAGES[5]));
			        if(!countMap.containsKey(dir_id)){			           
			            PhotoAibum pa = new PhotoAibum();
			            pa.setName(dir);
			            pa.setBitmap(Integer.parseInt( id));
			            pa.setCount("1");
			            pa.getBitList().add( new PhotoItem(Integer.valueOf(id),path) );
			            countMap.put(dir_id, pa);
			        }else{
			            PhotoAibum pa = countMap.get(dir_id);
			            // The count is kept as a string, so it is parsed, incremented and stored
			            // back; "3" becomes "4".
			            pa.setCount(String.valueOf(Integer.parseInt(pa.getCount())+1) );
			            pa.getBitList().add( new PhotoItem(Integer.valueOf(id),path) );
			        }
			    }
			    cursor.close();
			   
			    // The album order comes from HashMap iteration, so it does not follow the query
			    // order.
			    Iterator<String> it = countMap.keySet().iterator();
			    while(it.hasNext()){
			        aibum.add(countMap.get(it.next()));
			    }

			    // The list is published before message 11, so the handler sees it when it builds
			    // the adapter.
			    aibumList =aibum;
			    handler.sendEmptyMessage(11);
			    
				return null;
			}
		}.execute("1");
		 
	}
	
	/**
	 * Decodes the file at the requested size and rotates it by the orientation ImageProcessor
	 * reports; returns null when the file does not exist or cannot be opened.
	 */
	public Bitmap getBitmap(String path, Context context,int size){
		Bitmap bitmap = null;		
		File mfile =new File (path);
		if(mfile.exists()){
		try {
				 bitmap =  ImageProcessor.decodeUri(context,Uri.fromFile(new File (path)),size);  
				 int rotation =ImageProcessor.getCameraPhotoOrientation(context,Uri.fromFile(new File (path)), path);				
					if(rotation!=0)
					{
						 Matrix matrix = new Matrix();
				    	    matrix.postRotate(rotation);
				    	    bitmap =  Bitmap.createBitmap(bitmap, 
				    	        0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,  true);					
				    
					}
			 } 
		catch (FileNotFoundException e) {
				e.printStackTrace();
		} 
		}		
		 return bitmap;		 		
	}
	
	/**
	 * The pattern has millisecond resolution, so each output file name is unique to the moment of
	 * its creation.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-ddHH.mm.ss.SSS");
		return dateFormat.format(date) + ".jpg";
	}
	/**
	 * Converts one selected photo in the background, then either ends the chain or posts the next
	 * round.
	 */
	class BitmapWorkerTask extends AsyncTask<PhotoItem, Void, Bitmap> {

		 

		private Object ob;

		@Override
		protected Bitmap doInBackground(PhotoItem... params) {
			try {
					PhotoItem path = params[0];
					// array is set to 0 in onCreate, and getSelectPhotos does not read the value
					// it is given.
					int i = array;
					if (path != null && !path.equals("")) {				 
						getSelectPhotos(path, i);
						 
					}
				} catch (Exception e) {
					 
				}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			e("onPost Execute count-->"+currentCount);
			// Zero means index 0 was just processed, so the selection is cleared and the next
			// screen opened; any exception in doInBackground is dropped, and this step still runs.
			if(currentCount==0){
				MMR.mfilelist =null;
				if(dialog !=null && dialog.isShowing()){
					dialog.dismiss();					
				}
				returnBack();
				}
			else{
				showDialog(getString(R.string.dwaring),getString(R.string.dwait));	
				handler.sendEmptyMessage(3);
			}
		}
	}
	

	/**
	 * Writes one photo: it scales it to fit 650 by 650, saves it as a JPEG at quality 75 under
	 * MMR.ALBUM_PATH and records the new path on the item.
	 */
	public void getSelectPhotos(PhotoItem path, int i) {
			 
		  	 	String newpath = getPhotoFileName();
		  	 	 
							MMR.tpfilename = newpath; 
				            e("file name --> "+newpath);
				            // currentCount was already decremented by message 3, so the name lands
				            // at the same index as the item in MMR.mfilelist.
				            MMR.fileNameArr[currentCount] = newpath;					
							File fileBig = new File(MMR.ALBUM_PATH + newpath);
				            Bitmap tempB;
				            File f = new File(path.getPhotoPath()); 
				             Bitmap  decoded = ScalingUtilities.decodeResource(f, 650, 650, ScalingUtilities.ScalingLogic.FIT);
				             e(decoded.getWidth()+"<---Bitmap height  --> "+decoded.getHeight());
				             tempB = ScalingUtilities.createScaledBitmap2(decoded, 650, 650, ScalingUtilities.ScalingLogic.FIT, f, f.getPath(), MMR.getAppContext());
				             e(tempB.getWidth()+"<---Bitmap height 3 --> "+tempB.getHeight());
							 Canvas canvas = new Canvas(tempB);
							 canvas.drawBitmap(tempB, 0, 0, null);
							 decoded.recycle();
							
							try {
								 FileOutputStream out = new FileOutputStream(fileBig);
								 tempB.compress(Bitmap.CompressFormat.JPEG, 75, out);
								 out.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
				            e("full file name --> "+MMR.ALBUM_PATH + newpath);									
						 
				            // Stores the full path of the copy; the item's original path is left
				            // as it was.
				            path.setPhotoPath2(MMR.ALBUM_PATH + newpath);
						
						tempB.recycle();
						System.gc();
			 
		}
	
	/**
	 * Returns true for every key, so keys other than Back are consumed as well.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		default:
			break;
		} 
		return true;
	} 
	/**
	 * From the grid, Back returns to the album list; from the list, it releases both adapters and
	 * finishes with RESULT_CANCELED.
	 */
	public void back(){
		e("back ");
		if (aibum != null) {			
			aibum = null;
			set();
		} else {
		    	if(gv != null)
		    	{
			    	gv.setVisibility(View.GONE);
			    	if( adapter != null) {
			    		adapter.cancelAllTasks();
			    		 
					}
			    	adapter = null;
		    	}
		    	if(aibumLV != null)
		    	{
			    	aibumLV.setVisibility(View.GONE);
			    	if (aibumadapter != null)
			    		aibumadapter.clear();
			    	aibumadapter = null;
		    	}
		    	System.gc();
			    Intent data = new Intent();
			    PhotoAlbumFileRegister.this.setResult(RESULT_CANCELED, data);
			    PhotoAlbumFileRegister.this.finish();
		}  		 
	 
	}
	
	/**
	 * Releases the adapters, sets MMR.PVA to 3 and opens PViewRegister in place of this screen
	 * without setting a result.
	 */
	public void returnBack(){
		if(gv != null)
    	{
	    	gv.setVisibility(View.GONE);
	    	if( adapter != null) adapter.cancelAllTasks();
	    	adapter = null;
    	}
    	if(aibumLV != null)
    	{
	    	aibumLV.setVisibility(View.GONE);
	    	aibumadapter = null;
    	}
		
		Intent intent =new Intent();		
		MMR.PVA=3;		
		e("Return Back ");
		intent.setClass(PhotoAlbumFileRegister.this, PViewRegister.class);        			
		startActivity(intent);		

		finish();
	}
	void e(String msg) {
		Log.e("PhotoAlbum Activity", msg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils.RegisterCrashAnalytic(this);
	}

}
