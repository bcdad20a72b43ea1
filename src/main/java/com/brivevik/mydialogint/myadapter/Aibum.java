package com.brivevik.mydialogint.myadapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder (bucket) of the media store and its items.
 */
public class Aibum<T> {

	private String name, count;
	private int bitmap;
	private final List<T> bitList = new ArrayList<T>();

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

	public List<T> getBitList() {
		return bitList;
	}
}
