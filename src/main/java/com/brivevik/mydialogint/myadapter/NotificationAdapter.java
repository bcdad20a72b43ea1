/*
 * Feeds a list of notification models into a list view, showing a title and date on each row and a
 * delete button that asks for confirmation. The context passed in must also implement
 * Notificationlistener. Confirming a delete hands the position and item to that listener, which
 * does the removal, for example through removeItem here. At most one confirmation dialog is open
 * at a time, tracked by alertDialog.
 */
package com.brivevik.mydialogint.myadapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevik.mydialogint.R;
import com.brivevik.mydialogint.model.NotificationModel;
import com.brivevik.mydialogint.utils.Utils;

import java.util.List;

public class NotificationAdapter extends BaseAdapter{

	private List<NotificationModel> notificationList;
	private Context context;
	private ViewHolder holder;
	private Notificationlistener notificationlistener;
	
	AlertDialog.Builder alertDialog;
	public NotificationAdapter(List<NotificationModel> ls, Context c) {
		notificationList = ls;
		this.context = c;
		// The cast throws ClassCastException at construction if the context does not implement
		// Notificationlistener.
		notificationlistener=(Notificationlistener)this.context;
	}

	@Override
	public int getCount() {
		return notificationList == null ? 0 : notificationList.size();
	}

	@Override
	public Object getItem(int position) {
		return notificationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * After this, getCount returns 0.
	 */
	public void clear()
	{
		notificationList=null;
	}
	
	/**
	 * Removes the item at position from the backing list and refreshes the view; returns null and
	 * changes nothing when the list has been cleared.
	 */
	public NotificationModel removeItem(int position)
	{
		NotificationModel model=null;
		if(notificationList!=null)
		{
			model=notificationList.get(position);
			notificationList.remove(position);
			notifyDataSetChanged();
		}
		return model;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Recycled rows take their ViewHolder from the tag, so findViewById runs only when a row
		// is inflated.
		if(!(convertView == null)){
			holder = (ViewHolder) convertView.getTag();
			
		}else{
			convertView = LayoutInflater.from(context).inflate(R.layout.notification_list_item, null);
			
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.img_button);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			
			holder.iv.setTag(position);
			
			convertView.setTag(holder);
		}
		
		NotificationModel item = notificationList.get(position);
		holder.tv_title.setText(item.getTitle());
		holder.tv_date.setText(item.getDate());
		// The listener is rebound on every call, so a recycled row deletes its current position,
		// not the one it was inflated for.
		holder.iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(Utils.getInstance().isNetworkAvailable(context))
				 showDialog(position);
				else
					Utils.getInstance().showNetworkError();
		}
			});
        return convertView;
	}
	
	static class ViewHolder{
		ImageView iv;
		TextView tv_date, tv_title;
	}
	
	private void showDialog(final int position)
	{
		// A non-null builder means a dialog is already showing, so further clicks do nothing until
		// a button resets it.
		if(alertDialog==null) {
			alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK);
			alertDialog.setMessage(context.getString(R.string.delete_alert_message));
			alertDialog.setCancelable(false);
			alertDialog.setPositiveButton(R.string.dok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// The item is looked up again at click time; if that lookup throws, the
						// catch returns, but the finally block still dismisses the dialog and
						// resets the builder.
						notificationlistener.removeItem(position, notificationList.get(position));
					} catch (Exception e) {
						return;
					}
					finally {
						dialog.dismiss();
						alertDialog=null;
					}
				}
			});
			alertDialog.setNegativeButton(R.string.bcancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
                alertDialog=null;
				}
			});
			alertDialog.create();
			alertDialog.show();
		}
	}
	/**
	 * Implemented by the hosting context to do the actual removal of a confirmed item.
	 */
	public interface Notificationlistener {
		void removeItem(int position,Object obj);
	}
}
