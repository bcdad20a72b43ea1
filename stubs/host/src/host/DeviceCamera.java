/*
 * Part of the stand-in Android host (the app's code runs under Robolectric here, not on a device):
 * the device's camera, which sees one solid colour; a picture taken is that JPEG (stubs/host/camera.jpg),
 * handed to the app's callback after takePicture returns, as a device does.
 */
package host;

import android.hardware.Camera;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {

	@RealObject
	Camera camera;

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
			if (shutter != null) {
				shutter.onShutter();
			}
			if (jpeg != null) {
				try {
					jpeg.onPictureTaken(Files.readAllBytes(Paths.get("stubs/host/camera.jpg")), camera);
				} catch (java.io.IOException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}
}
