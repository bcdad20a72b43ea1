package com.brivevik.mydialogint.myadapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder (bucket) of the media store and its photos.
 */
public class PhotoAibum {

	private String name, count;
	private int bitmap;
	private final List<PhotoItem> bitList = new ArrayList<PhotoItem>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The media store id of the cover picture. */
	public void setBitmap(int id) {
		bitmap = id;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public List<PhotoItem> getBitList() {
		return bitList;
	}
}
