package com.brivevik.mydialogint.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;

import com.brivevik.mydialogint.widget.ImageProcessor;

import java.io.File;

/**
 * Scales album pictures down to the size the app uploads.
 */
public class ScalingUtilities {

	public enum ScalingLogic {
		FIT
	}

	/** Decoded no smaller than the box needs; null when the file is no picture. */
	public static Bitmap decodeResource(File f, int dstWidth, int dstHeight, ScalingLogic logic) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), o);
		o.inJustDecodeBounds = false;
		o.inSampleSize = 1;
		if (o.outWidth > 0 && o.outHeight > 0) {
			float ratio = Math.min((float) o.outWidth / dstWidth, (float) o.outHeight / dstHeight);
			while (o.inSampleSize * 2 <= ratio) {
				o.inSampleSize *= 2;
			}
		}
		return BitmapFactory.decodeFile(f.getPath(), o);
	}

	/**
	 * A new bitmap that fits src inside the box, keeping its shape, turned upright by the picture's
	 * EXIF orientation.
	 */
	public static Bitmap createScaledBitmap2(Bitmap src, int dstWidth, int dstHeight, ScalingLogic logic, File f, String path,
			Context c) {
		int rotation = ImageProcessor.getCameraPhotoOrientation(c, Uri.fromFile(f), path);
		int w = rotation % 180 == 0 ? src.getWidth() : src.getHeight();
		int h = rotation % 180 == 0 ? src.getHeight() : src.getWidth();
		float scale = Math.min((float) dstWidth / w, (float) dstHeight / h);
		int outW = Math.max(1, Math.round(w * scale)), outH = Math.max(1, Math.round(h * scale));
		Bitmap result = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
		Matrix m = new Matrix();
		m.postTranslate(-src.getWidth() / 2f, -src.getHeight() / 2f);
		m.postRotate(rotation);
		m.postScale(scale, scale);
		m.postTranslate(outW / 2f, outH / 2f);
		new Canvas(result).drawBitmap(src, m, new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}
}
