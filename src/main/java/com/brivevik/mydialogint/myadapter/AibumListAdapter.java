/*
 * A generic BaseAdapter over any Aibum subtype; the photo and video folder adapters only fix the
 * type parameter. Each row is a TextView built in code, reused when the recycled view is one.
 */
package com.brivevik.mydialogint.myadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A list of media folders: each row shows the folder's name and how many items it holds.
 */
public class AibumListAdapter<A extends Aibum<?>> extends BaseAdapter {

	private List<A> list;
	private final Context context;

	public AibumListAdapter(List<A> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public void clear() {
		// Drops the reference rather than emptying the caller's list, so that list stays intact;
		// getCount reports 0 afterwards.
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
		// Example: a folder named "Camera" with count "12" shows as "Camera (12)". Padding and
		// size are set on every call, for new and reused rows alike.
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		row.setPadding(24, 24, 24, 24);
		row.setTextSize(18);
		row.setText(list.get(position).getName() + " (" + list.get(position).getCount() + ")");
		return row;
	}
}
