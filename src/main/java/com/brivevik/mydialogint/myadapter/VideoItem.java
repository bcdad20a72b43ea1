package com.brivevik.mydialogint.myadapter;

/**
 * One video of the media store in the album picker.
 */
public class VideoItem {

	private int photoID;
	private String videoPath, timeLeng;
	private long size;
	private boolean select;

	public VideoItem(int id, String path, long size) {
		photoID = id;
		videoPath = path;
		this.size = size;
	}

	public int getPhotoID() {
		return photoID;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public String getTimeLeng() {
		return timeLeng;
	}

	/** The length as "hh:mm:ss". */
	public void setTimeLeng(String timeLeng) {
		this.timeLeng = timeLeng;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
