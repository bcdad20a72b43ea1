package com.brivevik.mydialogint.myadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The list of photo folders: each row shows the folder's name and how many photos it holds.
 */
public class PhotoAibumListAdapter extends BaseAdapter {

	private List<PhotoAibum> list;
	private final Context context;

	public PhotoAibumListAdapter(List<PhotoAibum> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public void clear() {
		list = null;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		row.setPadding(24, 24, 24, 24);
		row.setTextSize(18);
		row.setText(list.get(position).getName() + " (" + list.get(position).getCount() + ")");
		return row;
	}
}
