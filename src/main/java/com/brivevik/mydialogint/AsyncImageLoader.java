package com.brivevik.mydialogint;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads option pictures in the background: the survey's downloaded copy in ALBUM_PATH2, else the
 * address itself; each picture is kept once loaded.
 */
public class AsyncImageLoader {

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable);
	}

	private final Map<String, Drawable> cache = new HashMap<String, Drawable>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** The picture when it is loaded already, else null and the callback hears it on the main thread. */
	public Drawable loadDrawable(final String url, int step, final Context ctx, final ImageCallback cb) {
		synchronized (cache) {
			if (cache.containsKey(url)) {
				return cache.get(url);
			}
		}
		new Thread() {
			public void run() {
				Drawable d = null;
				try {
					File local = new File(((MMR) ctx.getApplicationContext()).ALBUM_PATH2, url.substring(url.lastIndexOf('/') + 1));
					if (local.exists()) {
						d = Drawable.createFromPath(local.getPath());
					} else {
						InputStream in = new URL(url).openStream();
						d = Drawable.createFromStream(in, url);
						in.close();
					}
				} catch (Exception e) {
				}
				final Drawable loaded = d;
				if (loaded != null) {
					synchronized (cache) {
						cache.put(url, loaded);
					}
					handler.post(new Runnable() {
						public void run() {
							cb.imageLoaded(loaded);
						}
					});
				}
			}
		}.start();
		return null;
	}
}
