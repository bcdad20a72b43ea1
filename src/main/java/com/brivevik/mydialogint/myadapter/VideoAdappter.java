/*
 * Shows the videos of an album in a grid, each cell with a selection check, a duration label and a
 * thumbnail. It copies the album's items into its own list, so setList must be called to show
 * changes, and it shares a MemoryCache supplied by the caller. Thumbnails come from the cache when
 * present; otherwise the cell gets a placeholder drawable and a BitmapWorkerTask loads a
 * MediaStore video micro thumbnail, caches it, and applies it only if imageViews still maps the
 * view to that id. The optional listener hears each position as its cell is built.
 */
package com.brivevik.mydialogint.myadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brivevik.mydialogint.R;
import com.brivevik.mydialogint.widget.MemoryCache;
import com.brivevik.mydialogint.widget.PhotoGridItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @Description 图片选择Adapter适配器
 * 
 */
public class VideoAdappter extends BaseAdapter {

	private Context context;
	private List<VideoItem> bitList;
	private Map<ImageView, String> imageViews;
	
	 MemoryCache memoryCache;
	private Set<BitmapWorkerTask> taskCollection;

	/**
	 * Decode options for thumbnails: RGB_565 without dithering, which uses two bytes per pixel
	 * instead of four for ARGB_8888.
	 */
	BitmapFactory.Options options;
	 /**
	  * Placeholder shown while a thumbnail is not yet in the cache.
	  */
	 Drawable drawable;
	 
	 public interface VideoAdappterListener{
	    void OnSetOpen(int position);
    }
    VideoAdappterListener listener;


	public VideoAdappter(Context context, VideoAibum aibum, MemoryCache memoryCache) {
		
		// The adapter keeps its own copy, so later changes to the album list do not reach the grid
		// until setList.
		bitList = new ArrayList<VideoItem>();
		this.context = context;
		for(VideoItem item : aibum.getBitList()){
			bitList.add(item);
		}
        imageViews = Collections.synchronizedMap(new HashMap<ImageView, String>());
        this.memoryCache = memoryCache;
        taskCollection= new HashSet<BitmapWorkerTask>();
        this.drawable = this.context.getResources().getDrawable(R.drawable.box1);
        options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;
    }
	
	/**
	 * Clears every view-to-id record, so pending tasks for old items find no match and leave their
	 * views alone, then refills the list and invalidates the grid.
	 */
	public void  setList(VideoAibum album){
		imageViews.clear();
		bitList.clear();
		for(VideoItem item : album.getBitList()){
			bitList.add(item);
		}
		notifyDataSetInvalidated();
	}
	
	public void setOnVideoAdappterListener(VideoAdappterListener Adappterlistener){
		listener=Adappterlistener;
	}
	
	 
	 @Override
	public int getCount() {
		 
		return bitList.size();
	}

	@Override
	public Object getItem(int position) {
		return bitList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(listener!=null) //当前可见项的位置
			listener.OnSetOpen(position);

		PhotoGridItem cellItem = null;
		if (convertView == null) {
			cellItem = new PhotoGridItem(context);
			cellItem.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT,
					AbsListView.LayoutParams.FILL_PARENT));

		} else {
			cellItem = (PhotoGridItem) convertView;
		}
		VideoItem item = bitList.get(position);
		String text =item.getTimeLeng();
		boolean isSelect = item.isSelect();
		cellItem.setChecked(isSelect);
		cellItem.setTextTextSize(text);
		// The id is also stored as the view tag; the load check itself uses imageViews.
		cellItem.getImageView().setTag(""+item.getPhotoID());
		cellItem.setTextVisibility(View.VISIBLE);
		// The placeholder goes on first; setImageView below replaces it at once on a cache hit.
		cellItem.getImageView().setImageDrawable(drawable);
		
		 setImageView(cellItem.getImageView(),item.getPhotoID());

		return cellItem;
	}

	public void setImageView(ImageView iv, int id) {
		Bitmap bitmap = null;
		if (iv != null) {
			imageViews.put(iv, "" + id);
		}
		bitmap = memoryCache.get("" + id);

		if (bitmap != null && iv != null)
			iv.setImageBitmap(bitmap);
		else if (iv != null) {
			iv.setImageDrawable(drawable);
			BitmapWorkerTask task = new BitmapWorkerTask();
			// The task is added after execute: onPostExecute runs on the main thread, which is
			// busy with this bind, so the add happens before the task can remove itself.
			task.execute(new PhotosLoad(id, iv));
			taskCollection.add(task);
		}
	}

	/**
	 * True when the view has since been rebound to another id or setList cleared its record.
	 */
	boolean imageViewReused(ImageView imageView, String id) {
		String tag = imageViews.get(imageView);
		if (tag == null || !tag.equals(id)) {
			return true;
		}
		return false;
	}

	public void cancelAllTasks() {
		if (taskCollection != null) {
			for (BitmapWorkerTask task : taskCollection) {
				task.cancel(false);
			}
		}
	}

	class BitmapWorkerTask extends AsyncTask<PhotosLoad, Void, Bitmap> {
		PhotosLoad ob;

		@Override
		protected Bitmap doInBackground(PhotosLoad... params) {

			Bitmap resultBitmap = null;
			ob = params[0];

			if (ob.image != null && !imageViewReused(ob.image, ob._id + "")) {

				// Runs only when the view still wants this id, saving a query for cells scrolled
				// away before the task started.
				resultBitmap = MediaStore.Video.Thumbnails.getThumbnail(
						context.getContentResolver(), ob._id,
						MediaStore.Video.Thumbnails.MICRO_KIND, options);
				memoryCache.put("" + ob._id, resultBitmap);
			}

			return resultBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);

			// Checked again on the main thread because the cell may have been rebound, or setList
			// called, during the load.
			if (ob.image != null && !imageViewReused(ob.image, ob._id + "")) {
				ob.image.setImageBitmap(bitmap);
			}
			// A finished task leaves taskCollection, whether or not its view still wants the image.
			taskCollection.remove(this);
		}

	}

	/**
	 * Pairs a MediaStore video id with the view that should receive its thumbnail.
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
