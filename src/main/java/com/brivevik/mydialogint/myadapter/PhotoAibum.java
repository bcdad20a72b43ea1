package com.brivevik.mydialogint.myadapter;

/**
 * One folder of the media store and its photos.
 */
public class PhotoAibum extends Aibum<PhotoItem> {
}
