/*
 * Binds the generic folder adapter to photo folders; each row's name and count come from
 * AibumListAdapter.
 */
package com.brivevik.mydialogint.myadapter;

import android.content.Context;

import java.util.List;

/**
 * The list of photo folders.
 */
public class PhotoAibumListAdapter extends AibumListAdapter<PhotoAibum> {

	public PhotoAibumListAdapter(List<PhotoAibum> list, Context context) {
		super(list, context);
	}
}
