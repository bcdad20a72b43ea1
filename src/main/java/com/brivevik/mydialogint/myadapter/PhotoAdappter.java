/*
 * Shows the photos of one album in a grid, each cell with a selection check and a thumbnail.
 * setImageView serves a thumbnail from memoryCache when it is there; otherwise it starts a
 * BitmapWorkerTask that loads a MediaStore micro thumbnail off the main thread and caches it. Grid
 * cells are recycled, so imageViews records the photo id each ImageView currently wants, and a
 * task sets its bitmap only if that record still matches. Started tasks are kept in taskCollection
 * so cancelAllTasks can cancel them.
 */
package com.brivevik.mydialogint.myadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brivevik.mydialogint.widget.MemoryCache;
import com.brivevik.mydialogint.widget.PhotoGridItem;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * @Description 图片选择Adapter适配器
 * 
 */
public class PhotoAdappter extends BaseAdapter {

	private Context context;
	private PhotoAibum aibum;
    /**
     * Latest photo id requested for each ImageView, as a string; synchronized because background
     * tasks read it.
     */
    private Map<ImageView, String> imageViews;
    private boolean isFirstEnter = false;
    private  MemoryCache memoryCache;
    private Set<BitmapWorkerTask> taskCollection;
	public PhotoAdappter(Context context, PhotoAibum aibum) {
		this.context = context;
		this.aibum = aibum;
		isFirstEnter = true;
        imageViews = Collections.synchronizedMap(new HashMap<ImageView, String>());
        memoryCache = new MemoryCache();
        taskCollection= new HashSet<BitmapWorkerTask>();
    }

	/**
	 * Sets the selection flag of the item at pos and redraws; does nothing when no album was
	 * given.
	 */
	public void updateItem(boolean isselect, int pos) {
		if (aibum != null) {
			aibum.getBitList().get(pos).setSelect(isselect);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return aibum.getBitList().size();
	}

	@Override
	public Object getItem(int position) {
		return aibum.getBitList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		PhotoGridItem cellItem = null;
		if (convertView == null) {
			cellItem = new PhotoGridItem(context);
			cellItem.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT,
					AbsListView.LayoutParams.FILL_PARENT));

		} else {
			cellItem = (PhotoGridItem) convertView;
		}
		PhotoItem item = aibum.getBitList().get(position);
		 boolean isSelect = aibum.getBitList().get(position).isSelect();
		cellItem.setChecked(isSelect);
		 // Runs on every bind, so a recycled cell records its new photo id before any older task
		 // finishes.
		 setImageView(cellItem.getImageView(),item.getPhotoID());

		return cellItem;
	}

	 public void setImageView(ImageView imageView, int id) {
		 Bitmap bitmap=null;
	        if (imageView != null) {
	            imageViews.put(imageView, ""+id);
	        }

	        bitmap = memoryCache.get(""+id); 

	        if (bitmap!= null && imageView!= null) 
	            imageView.setImageBitmap(bitmap);
	        else if(imageView!= null){
	        	// Clears the old picture so a recycled cell does not show the previous photo while
	        	// loading.
	        	imageView.setImageBitmap(null);
	        	BitmapWorkerTask task = new BitmapWorkerTask();
	            taskCollection.add(task);
	            task.execute(new PhotosLoad(id,imageView));
	        }
	    }
	 
	 /**
	  * True when the view no longer wants this id; for example, a cell asked for 42 and then
	  * rebound to 57 holds "57", so the check for "42" returns true.
	  */
	 boolean imageViewReused(ImageView imageView, String id) {
	        String tag = imageViews.get(imageView);
	        if (tag == null|| !tag.equals(id)) {
	            return true;
	        }
	        return false;
	    }	 
	 
	 class BitmapWorkerTask extends AsyncTask<PhotosLoad,Void,Bitmap>{
		 PhotosLoad ob;
		 
		@Override
		protected Bitmap doInBackground(PhotosLoad... params) {
			
			Bitmap	resultBitmap=null;
			ob =params[0];
			System.out.println("ob._id="+ob._id);
			 // Skips the load when the cell was rebound before the task started.
			 if (ob.image != null && !imageViewReused(ob.image,ob._id+"")) {
				
				 resultBitmap=  MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), ob._id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
				 // The bitmap is cached even if the view has moved on, so scrolling back finds it.
				 memoryCache.put(""+ob._id, resultBitmap);
			 }
			 
			return resultBitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			
			
			 // Checked again on the main thread because the cell may have been rebound while
			 // loading.
			 if (ob.image != null && !imageViewReused(ob.image,ob._id+"")) {
				 ob.image.setImageBitmap(bitmap);
			 }
			 // A finished task leaves taskCollection, whether or not its view still wants the image.
			 taskCollection.remove(this);
		}
		 
	 }
	 
	    /**
	     * cancel(false) does not interrupt a load already in progress; it keeps pending tasks from
	     * running their background work, and onPostExecute is not called for cancelled tasks.
	     */
	    public void cancelAllTasks() {
	        if (taskCollection != null) {
	            for (BitmapWorkerTask task : taskCollection) {
	                task.cancel(false);
	            }
	        }
	    }
	 
	/**
	 * Pairs a MediaStore image id with the view that should receive its thumbnail.
	 */
	class PhotosLoad {
		int _id;
		ImageView image;

		public PhotosLoad(int _id, ImageView image) {
			this._id = _id;
			this.image = image;
		}
	}

}
