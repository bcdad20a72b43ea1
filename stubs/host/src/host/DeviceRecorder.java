/*
 * Part of the stand-in Android host (the app's code runs under Robolectric here, not on a device):
 * the device's recorder; a recording stopped leaves a short clip in the output file, a video from
 * the camera or a sound from the microphone (the back end stand-in's sample media), and an output
 * file in a missing folder fails to prepare, as on a device.
 */
package host;

import android.media.MediaRecorder;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

@Implements(MediaRecorder.class)
public class DeviceRecorder extends ShadowMediaRecorder {

	/** A recording can't be prepared into a folder that isn't there. */
	@Implementation
	@Override
	protected void prepare() {
		if (getOutputPath() != null && !Paths.get(getOutputPath()).toAbsolutePath().getParent().toFile().isDirectory()) {
			DeviceRecorder.<RuntimeException>fail(new java.io.IOException("open failed: ENOENT " + getOutputPath()));
		}
		super.prepare();
	}

	@SuppressWarnings("unchecked")
	static <E extends Throwable> void fail(Throwable t) throws E {
		throw (E) t;
	}

	@Implementation
	@Override
	protected void stop() {
		super.stop();
		try {
			String sample = getVideoSource() == 0 && getCamera() == null ? "sound.wav" : "clip.mp4";
			Files.copy(Paths.get("stubs/server/data/media", sample), Paths.get(getOutputPath()), StandardCopyOption.REPLACE_EXISTING);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
