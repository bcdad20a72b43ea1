/*
 * Part of the stand-in Android host (the app's code runs under Robolectric here, not on a device):
 * the device's media store, answering for the pictures and videos in its DCIM/Camera folder, which
 * holds two photos and a clip when the device starts.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class DeviceMediaStore extends ContentProvider {

	static File camera() {
		return new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
	}

	/** The camera folder with its first pictures and clip. */
	static void fill() throws IOException {
		camera().mkdirs();
		for (String[] f : new String[][] { { "stubs/host/camera.jpg", "IMG_0001.jpg" }, { "stubs/host/camera.jpg", "IMG_0002.jpg" },
				{ "stubs/server/data/media/clip.mp4", "VID_0001.mp4" } }) {
			Files.copy(Paths.get(f[0]), new File(camera(), f[1]).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		boolean video = uri.toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString());
		MatrixCursor c = new MatrixCursor(projection);
		File[] files = camera().listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			File f = files[i];
			if (f.getName().endsWith(".mp4") != video) {
				continue;
			}
			Object[] row = new Object[projection.length];
			for (int k = 0; k < projection.length; k++) {
				String col = projection[k];
				row[k] = col.equals(MediaStore.MediaColumns._ID) ? i + 1 : col.equals(MediaStore.MediaColumns.DATA) ? f.getPath()
						: col.equals(MediaStore.MediaColumns.DISPLAY_NAME) ? f.getName()
						: col.equals(MediaStore.Images.Media.BUCKET_ID) ? 1
						: col.equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? "Camera"
						: col.equals(MediaStore.MediaColumns.DATE_ADDED) ? f.lastModified() / 1000
						: col.equals(MediaStore.Video.Media.DURATION) ? Device.PLAYS
						: col.equals(MediaStore.MediaColumns.SIZE) ? f.length() : null;
			}
			c.addRow(row);
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
