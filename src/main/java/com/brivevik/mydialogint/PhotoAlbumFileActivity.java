/*
 * Lets the user pick up to a configured number of device photos and saves a resized JPEG copy of
 * each one. A background MediaStore query groups images by bucket into albums shown in a list.
 * Choosing an album swaps in a grid where taps toggle selection; the picks are kept in the
 * application object's shared list, and currentCount tracks how many are chosen. The Next button
 * starts a chain through the handler: message 3 counts currentCount down and runs a
 * BitmapWorkerTask for that list entry, and the task's completion sends message 3 again until the
 * count reaches zero. The activity then launches the preview action and finishes, while Back steps
 * from the grid to the album list or cancels.
 */
package com.brivevik.mydialogint;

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
import java.util.List;
import java.util.Map;

public class PhotoAlbumFileActivity extends Activity{
		
	
	private PhotoAdappter adapter;
	private Button bt_menu;
	private GridView gv;
	private PhotoAibum aibum;
	private List<PhotoAibum> aibumList;
	/**
	 * Set in onCreate from the application context; it holds the selection list, the output file
	 * names and the per-step limits used throughout.
	 */
	MMR MMR;
	

	/**
	 * Holds the last photo tapped or being saved; finishChoice tests it for null.
	 */
	PhotoItem array_path;
	/**
	 * Only ever 0 here; it is passed as the index to getSelectPhotos.
	 */
	int array=0;
	/**
	 * Position of the open album in aibumList, so updateAlbum writes the changed album back into
	 * the right slot.
	 */
	int currentalbumpos=0;
	

	/**
	 * getPhotoAlbum reads columns by index into this array: 1 is the image id, 2 the bucket id, 3
	 * the bucket name and 5 the file path.
	 */
	private static final String[] STORE_IMAGES = {
		   MediaStore.Images.Media.DISPLAY_NAME,
		   MediaStore.Images.Media._ID,
		   MediaStore.Images.Media.BUCKET_ID,
		   MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
		   MediaStore.Images.Media.DATE_ADDED,
		   MediaStore.Images.Media.DATA
		  };
	
	
	PhotoAibumListAdapter aibumadapter;
	
	
	 
	private ListView  aibumLV;
	private Button mbuttonNext;
	private TextView mheaderview;
	
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      MMR=(MMR)getApplicationContext();
	      array=0;
	      
	      setContentView(R.layout.activity_photoalbumlist);
	      
	      bt_menu = (Button) findViewById(R.id.photo_bt_menu);
	      
	      aibumLV = (ListView) findViewById(R.id.photo_album_listview);
	      mbuttonNext=(Button)findViewById( R.id.Button_question_next);
	      mheaderview=(TextView)findViewById(R.id.TextView_question_txt);
	      aibumLV.setCacheColorHint(Color.argb(0, 0, 0, 0));
			gv = (GridView) findViewById(R.id.photo_album_gridview);
			bt_menu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					back();
				}
			});

			mbuttonNext.setOnClickListener(new View.OnClickListener() {

				

				@Override
				public void onClick(View v) {
					
					// Only the shared list is checked here, but the countdown in message 3 relies
					// on currentCount matching its size, which grid taps keep in step.
					if(MMR.mfilelist!=null&&MMR.mfilelist.size()>0){
						showDialog(getString(R.string.dloading), getString(R.string.dwait));
						handler.sendEmptyMessage(3);
					}else{
						Utils.getInstance().showToast(getString(R.string.selectpicture));
					}
					
				}
			});

			
			// Albums load asynchronously and the list appears when message 11 arrives.
			getPhotoAlbum();
			
			// Maximum number of pictures allowed for the current step; defaults to 1
			 if(MMR.PhotoMultipleCount[MMR.step].trim().length()>0)
					maxSelect=Integer.parseInt(MMR.PhotoMultipleCount[MMR.step].trim());
			 else
				 maxSelect=1;
			mheaderview.setText(getString(R.string.choose_picture)+" "+maxSelect);
			

	    	
	      
	    }
	 
	 public void addPhotoAibumListAdapter(){
			aibumLV=(ListView)findViewById(R.id.photo_album_listview);
			aibumLV.setOnItemClickListener(aibumClickListener);
			// The list adapter is built only once; later calls just reattach the click listener
			// and drop the grid's adapter.
			if (aibumadapter==null) {
				aibumadapter = new PhotoAibumListAdapter(aibumList, this);
				aibumLV.setAdapter(aibumadapter);

			}
			gv.setAdapter(null);
			// Cancelling the grid adapter's tasks before discarding it keeps them from working on
			// a grid that is no longer shown.
			if(adapter!=null)
				adapter.cancelAllTasks();
			adapter=null;
			System.gc();
			
		}
		AlertDialog.Builder alertDialog;
		
		 
			AlertDialog dialog;
			int maxSelect = -1;
			/**
			 * Counts the selected photos while picking, then is reused as the countdown index
			 * while the selection is saved.
			 */
			private int currentCount = 0;
			
		
			
		
			
			AdapterView.OnItemClickListener aibumClickListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Storing the album makes aibum non-null, so set() switches to the grid.
					aibum = aibumList.get(position);
					currentalbumpos=position;
					e("on Set aibumClickListener--"+aibum.getName());
					e("on Set aibumClickListener--"+aibum.getCount());
					set();
				}
			};
			
			/**
			 * When true, grid taps are ignored; nothing in this class sets it.
			 */
			boolean renext=false;
		private AdapterView.OnItemClickListener gvItemClickListener = new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
				if(!renext)
				{

					PhotoItem pt = aibum.getBitList().get(position);
					boolean isselect = pt.isSelect();

					if (isselect) {
						isselect = false;
					} else {
						isselect = true;
					}
					 // Starting from an empty selection drops output names from an earlier run, so
					 // message 3 allocates a fresh array sized to the new list.
					 if(currentCount==0)
					 {
						  MMR.fileNameArr=null;
						
					 }
					 
					 
					// With maxSelect 2 and currentCount 2, tapping a third unselected photo shows
					// the toast, while tapping a selected one deselects it and drops the count to
					// 1.
					if (currentCount < maxSelect && isselect) {
						updateAlbum(position, isselect, pt);

						currentCount += 1;
						
					} else if (currentCount <= maxSelect && !isselect
							&& currentCount > 0) {
						updateAlbum(position, isselect, pt);
						
						currentCount -= 1;

					} else {
						Utils.getInstance().showToast(getString(R.string.choose_picture)+" "+maxSelect);

					}
					
					
					
					
					array_path = aibum.getBitList().get(position);
					e(currentCount+"-- Array path -- "+array_path);
				}

			}
		};


		
		
		/**
		 * Runs on the main thread: 11 means albums are loaded, 4 re-runs set(), 5 refreshes the
		 * grid, 3 saves the next photo and 1 dismisses the dialog.
		 */
		Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
			
				case 4:
					e("onCase 4 line 277");
					set();
				break;
					
				case 11:
					gv.setVisibility(View.GONE);
					addPhotoAibumListAdapter();
					aibumLV.setVisibility(View.VISIBLE);
					break;
				
				case 5:
					adapter.notifyDataSetChanged();
					break;
					
				case 3:
					
					// Process the selected photos one at a time, from the last one down
					currentCount=currentCount-1;
						// With 3 picks, the first message takes index 2, the next index 1, then
						// index 0, after which onPostExecute sees 0 and finishes.
						if(MMR.mfilelist!=null&&currentCount>-1){
							
								array_path=MMR.mfilelist.get(currentCount);
								// The array is sized to the selection so that each name's index
								// matches its photo's index in mfilelist.
								if(MMR.fileNameArr==null)
									MMR.fileNameArr = new String[MMR.mfilelist.size()];
								if(array_path!=null)
								{
									
									e("on Case 3 line 266 "+array_path.getPhotoPath());
									BitmapWorkerTask task = new BitmapWorkerTask();
					                task.execute(array_path);
								}
						}
					
						
				break;
				case 1:
					if(dialog!=null&&dialog.isShowing())
						dialog.dismiss();
				break;	
				 
				} 
			}

		
		};
			

			 /**
			  * Builds a one-button dialog whose button only closes it.
			  */
			 void showalertdilog(String title,String msg,String button){
				 
					alertDialog = new AlertDialog.Builder(this);
			 
					alertDialog.setTitle(title);
			 
				 
					alertDialog.setMessage(msg);
			 
				
					alertDialog.setNegativeButton(button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					
						} 
					});
			 
				
					alertDialog.show();
			 
					}
			 
			 /**
			  * Marks the photo in the open album, refreshes that grid cell and toggles the photo
			  * in the shared list.
			  */
			 private void updateAlbum(int position, boolean isselect, PhotoItem pt) {
				aibum.getBitList().get(position).setSelect(isselect);
				aibumList.set(currentalbumpos, aibum);
				adapter.updateItem(isselect, position);
				
				if(MMR.mfilelist==null)
					MMR.mfilelist=new ArrayList<PhotoItem>();
				
				// Toggle the photo in the shared selection list
				if(!MMR.mfilelist.contains(pt)){
					MMR.mfilelist.add(pt);
					
				}else{
					MMR.mfilelist.remove(pt);
				}
			}



			

			/**
			 * Starts saving if a selected photo is found, otherwise returns straight to the
			 * preview screen.
			 */
			public void finishChoice() {
				if(aibum!=null&&aibum.getBitList()!=null)
				{
					for (PhotoItem item : aibum.getBitList()) {
						if(item.isSelect()){
							array_path=item;
							break;
						}
					}
					// The loop assigns array_path only when a selected item exists, so an earlier
					// value also passes this check.
					if(array_path!=null){
						showDialog(getString(R.string.dwaring), getString(R.string.dwait));
						handler.sendEmptyMessage(3);
					}else{
						e("finish choice line 196-->");
						returnBack();
					}
				}else{
					e("finish choice line 182-->");
					returnBack();
				}
			
			}


			

				/**
				 * A dialog is built only when none exists yet; dismissing does not clear the
				 * field, so after the first call later calls show nothing.
				 */
				public void showDialog(String title, String msg) {
					if(dialog==null){
						dialog = new AlertDialog.Builder(this).create();
						dialog.setTitle(title);
						dialog.setMessage(msg);
						dialog.show();
					}
				}


				/**
				 * Queries every external image on a background thread and builds one PhotoAibum
				 * per bucket id.
				 */
				private void getPhotoAlbum() {
					new AsyncTask<String, String, String>() {
						protected String doInBackground(String... params) {
							List<PhotoAibum> aibum = new ArrayList<PhotoAibum>();
							
							Cursor cursor = MediaStore.Images.Media.query(
									getContentResolver(),
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,STORE_IMAGES);
							// Group images by bucket (folder)
							Map<String, PhotoAibum> countMap = new HashMap<String, PhotoAibum>();
							while (cursor.moveToNext()) {
								String id = cursor.getString(cursor
										.getColumnIndexOrThrow(STORE_IMAGES[1]));
								String dir_id = cursor.getString(cursor
										.getColumnIndexOrThrow(STORE_IMAGES[2]));
								String dir = cursor.getString(cursor
										.getColumnIndexOrThrow(STORE_IMAGES[3]));
								String path = cursor.getString(cursor
										.getColumnIndexOrThrow(STORE_IMAGES[5]));
								// The first image of a bucket sets the album's cover id and a
								// count of "1"; each later image adds one to the count string.
								if (!countMap.containsKey(dir_id)) {
									PhotoAibum pa = new PhotoAibum();
									pa.setName(dir);
									pa.setBitmap(Integer.parseInt(id));
									pa.setCount("1");
									pa.getBitList().add(new PhotoItem(Integer.valueOf(id),path));
									countMap.put(dir_id, pa);
								} else {
									PhotoAibum pa = countMap.get(dir_id);
									pa.setCount(String.valueOf(Integer.parseInt(pa
											.getCount()) + 1));
									pa.getBitList().add(new PhotoItem(Integer.valueOf(id),path));
								}
							}
							cursor.close();

							// Albums come out in HashMap iteration order, not query order.
							for (String key : countMap.keySet()) {
								aibum.add(countMap.get(key));
							}
							// The list is assigned on the background thread, and message 11 makes
							// the UI thread show it.
							aibumList = aibum;
							handler.sendEmptyMessage(11);
							return null;
						};
					}.execute("1");

				}

			    
			 
				/**
				 * Decodes a file at thumbWidth and rotates it by its camera orientation; it
				 * returns null if the file is missing or cannot be opened.
				 */
				public Bitmap getBitmap(String path,Context cx,int thumbWidth ) {
				     
				      Uri uri = Uri.fromFile(new File(path));
				      Bitmap bitmap = null;
				      File mfile=new File(path) ;
				       if (mfile.exists()) {

				        try {
							bitmap = ImageProcessor.decodeUri(cx,uri,thumbWidth);
							int mrotet=ImageProcessor.getCameraPhotoOrientation(cx, uri, path);
							if(mrotet!=0){

								Matrix matrix=new Matrix();
								matrix.postRotate(mrotet);
								bitmap=Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),matrix, true);
							}

				        } catch (FileNotFoundException e){
				        	
				        	e.printStackTrace();
				        }
				        
				       }

				  return bitmap;
					
				}


				/**
				 * Names the file after the current time down to milliseconds, with a .jpg suffix.
				 */
				private String getPhotoFileName() {
					Date date = new Date(System.currentTimeMillis());
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyy-MM-ddHH.mm.ss.SSS");
					return dateFormat.format(date) + ".jpg";
				}

				
				/**
				 * Runs on the task's background thread, writing the resized copy into
				 * MMR.ALBUM_PATH under a fresh name.
				 */
				public void getSelectPhotos(PhotoItem path,int index) {
					String newpath = getPhotoFileName();
					MMR.tpfilename=newpath;
					e("file name --> "+newpath);
					// Uses the same currentCount that message 3 used to pick the photo, so the
					// name lands at that photo's index.
					MMR.fileNameArr[currentCount] = newpath;
					
					File fileBig = new File(
							MMR.ALBUM_PATH
									+ newpath);
					File f=new File(path.getPhotoPath());
					
					// The source is decoded and then scaled by ScalingUtilities to fit a 650 by
					// 650 box.
					Bitmap decoded = ScalingUtilities.decodeResource(f, 650,650,  ScalingUtilities.ScalingLogic.FIT);
					e(decoded.getWidth()+"<---Bitmap height  --> "+decoded.getHeight());
					Bitmap tempB =  ScalingUtilities.createScaledBitmap2(decoded, 650, 650, ScalingUtilities.ScalingLogic.FIT,
							f,f.getPath(),MMR.getAppContext());
					e(tempB.getWidth()+"<---Bitmap height 3 --> "+tempB.getHeight());
					Canvas canvas = new Canvas(tempB);
					canvas.drawBitmap(tempB, 0, 0, null);
					// The intermediate decode is recycled once the scaled copy exists, to free its
					// pixels early.
					decoded.recycle();
					try {
						FileOutputStream out = new FileOutputStream(fileBig);
						// Saved as JPEG at quality 75.
						tempB.compress(Bitmap.CompressFormat.JPEG, 75, out);
						out.close();
					} catch (IOException e) {

						e.printStackTrace();
					}
					
					
					e("full file name --> "+MMR.ALBUM_PATH + newpath);
					// The saved copy's path goes into photoPath2, leaving the source path as it
					// was.
					path.setPhotoPath2( MMR.ALBUM_PATH + newpath);
					
					tempB.recycle();
					
					System.gc();
				}
				

		/**
		 * Saves one photo off the main thread, then either continues the countdown or leaves the
		 * screen.
		 */
		class BitmapWorkerTask extends AsyncTask<PhotoItem, Void, Bitmap> {
		   private Object ob;
			
		    
		    
		 // Scale and save the selected photo in background.
		 @Override
		 protected Bitmap doInBackground(PhotoItem... params) {
			 // Any exception is swallowed, so onPostExecute still runs and the chain carries on to
			 // the next photo.
			 try{
			    PhotoItem path = params[0];
			    int  index=array;
			    if (path != null && !path.equals("")) {
					getSelectPhotos(path,index);
				}
			 }catch(Exception e){
				 
			 }
			
			    return null;
		}
		
			
	 @Override
	 protected void onPostExecute(Bitmap result) {
		 super.onPostExecute(result);
		 e("onPost Execute count-->"+currentCount);
		 // Zero means index 0 was just handled, so the whole selection is done.
		 if(currentCount==0)
		 {
			 MMR.mfilelist = null;
				 if(dialog!=null&&dialog.isShowing())
						dialog.dismiss();
			 
			returnBack();
		}else{
			// Re-sending message 3 processes the next lower index.
			showDialog(getString(R.string.dwaring), getString(R.string.dwait));
			handler.sendEmptyMessage(3);
		}
	   
	 }
		}
		@Override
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
		 * If an album is open, this returns to the album list. Otherwise it releases both adapters
		 * and finishes as cancelled.
		 */
		public void back(){
			e("back ");
			if (aibum != null) {
				aibum = null;
				
				set();

			} else {
				
				if (gv != null) {
					gv.setVisibility(View.GONE);
					if(adapter!=null)
						adapter.cancelAllTasks();
					adapter=null;
	            }
		   		if(aibumLV!=null){
		   			aibumLV.setVisibility(View.GONE);
		   			if(aibumadapter!=null)
		   				aibumadapter.clear();
		   			aibumadapter=null;
		   		}
	            System.gc();	
	            MMR.mfilelist = null;
	            Intent data=new Intent();
				setResult(RESULT_CANCELED, data);
	            finish();
			}
		
		}
		
		
		
		/**
		 * Unlike back(), this sets MMR.PVA to 3 and starts the preview action instead of returning
		 * a result.
		 */
		public void returnBack(){
			
			if (gv != null) {
				gv.setVisibility(View.GONE);
			
				if(adapter!=null)
					adapter.cancelAllTasks();
				adapter=null;
	           }
		 
			if(aibumLV !=null){
				aibumLV.setVisibility(View.GONE);
				aibumadapter=null;
			}
			Intent data=new Intent();
			MMR.PVA = 3;
			e("Return Back ");
			data.setAction(getString(R.string.ToPView));
			startActivity(data);
			finish();
		}
		
	
		/**
		 * A new grid adapter is created each time an album is opened, replacing the previous one.
		 */
		public void addAibumListAdapter() {
			e("on Set addAibumListAdapter--");
			adapter = new PhotoAdappter(this, aibum);
		
			gv = (GridView) findViewById(R.id.photo_album_gridview);
			gv.setOnItemClickListener(gvItemClickListener);
			
			gv.setAdapter(adapter);
			// Scrolls the grid to the album's last photo, then message 5 refreshes it.
			gv.setSelection(aibum.getBitList().size()-1);
			System.out.println("aibum.size="+aibum.getBitList().size());
			handler.sendEmptyMessage(5);
		}

		
		/**
		 * The grid is shown while an album is open and the album list when aibum is null.
		 */
		public void set() {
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
	 * Logs at error level under one fixed tag.
	 */
	void e(String msg){
		Log.e("PhotoAlbum Activity", msg);
		
		}

		@Override
		protected void onResume() {
			super.onResume();
			
			// Registers crash reporting on every resume, not just on the first start.
			Utils.RegisterCrashAnalytic(PhotoAlbumFileActivity.this);
			
		}

}
