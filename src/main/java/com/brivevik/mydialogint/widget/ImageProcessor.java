/*
 * Decodes pictures from a content Uri at a reduced size, and maps a file's EXIF orientation to
 * degrees. decodeUri makes two passes through decode, one for the bounds and one for the pixels.
 */
package com.brivevik.mydialogint.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes pictures at a reduced size and reads their camera orientation.
 */
public class ImageProcessor {

	/** Decoded with the largest power-of-two reduction that keeps the smaller side at requiredSize or more. */
	public static Bitmap decodeUri(Context c, Uri uri, int requiredSize) throws FileNotFoundException {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// This first pass only fills outWidth and outHeight, without loading any pixels.
		o.inJustDecodeBounds = true;
		decode(c, uri, o);
		int scale = 1;
		// For 4000x3000 with requiredSize 700: 1500 and 750 both pass, so scale ends at 4, and 375
		// stops the loop. The bitmap comes out at 1000x750.
		while (Math.min(o.outWidth, o.outHeight) / (scale * 2) >= requiredSize) {
			scale *= 2;
		}
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return decode(c, uri, o2);
	}

	private static Bitmap decode(Context c, Uri uri, BitmapFactory.Options o) throws FileNotFoundException {
		// Each pass opens its own stream, because the first pass uses up the one it reads.
		InputStream in = c.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, o);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/** 0, 90, 180 or 270 from the picture's EXIF orientation. */
	public static int getCameraPhotoOrientation(Context c, Uri uri, String imagePath) {
		try {
			// A missing tag counts as normal; it and any flip or other value give 0.
			switch (new ExifInterface(imagePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			// An unreadable file gives 0, the same as no rotation.
			return 0;
		}
	}
}
