/*
 * Binds the generic folder adapter to video folders; each row's name and count come from
 * AibumListAdapter.
 */
package com.brivevik.mydialogint.myadapter;

import android.content.Context;

import java.util.List;

/**
 * The list of video folders.
 */
public class VideoAibumListAdapter extends AibumListAdapter<VideoAibum> {

	public VideoAibumListAdapter(List<VideoAibum> list, Context context) {
		super(list, context);
	}
}
