package com.brivevik.mydialogint.myadapter;

/**
 * One folder of the media store and its videos.
 */
public class VideoAibum extends Aibum<VideoItem> {
}
