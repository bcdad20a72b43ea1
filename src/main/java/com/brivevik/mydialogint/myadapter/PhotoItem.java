package com.brivevik.mydialogint.myadapter;

/**
 * One picture of the media store in the album picker.
 */
public class PhotoItem {

	private int photoID;
	private String photoPath, photoPath2;
	private boolean select;

	public PhotoItem(int id, String path) {
		photoID = id;
		photoPath = path;
	}

	public int getPhotoID() {
		return photoID;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	/** The full path of the scaled copy. */
	public void setPhotoPath2(String path) {
		photoPath2 = path;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
