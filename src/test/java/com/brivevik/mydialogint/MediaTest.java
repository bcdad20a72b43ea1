/*
 * Drives each media answer screen through scripted steps, starting from a question that takes
 * media. It then checks the queued answer string DF, the files under ALBUM_PATH and, after upload,
 * the file names the server stored. Each test reaches that question through toMediaAnswer in up().
 * Turning wifi off before Next ends on the no-wifi screen with the answer queued; with wifi on,
 * the flow ends on the upload screen.
 */
package com.brivevik.mydialogint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;


/** J15's screens: text, camera, recorder, albums and the preview. */
public class MediaTest extends AppTest {

	MMR mmr;

	@Before
	public void up() throws Exception {
		BackEnd.toMediaAnswer(d);
		mmr = (MMR) d.app();
	}

	/**
	 * DF holds entries like "34~x.txt~|": the first '|' field is "34~x.txt~", and its second '~'
	 * field, x.txt, names the file under ALBUM_PATH.
	 */
	File answerFile() {
		return new File(mmr.ALBUM_PATH, mmr.format(mmr.format(mmr.DF, '|')[0], '~')[1]);
	}

	@Test
	public void textAnswerIsSavedAndQueuedAndEmptyTextWarned() throws Exception {
		BackEnd.steps(d, "tap Text", "tap Next");
		// Next with no text must warn instead of saving.
		assertEquals("Please answer the question", BackEnd.dialog(d));
		BackEnd.steps(d, "tap OK", "wifi off", "type EditText_textview_text A good day.", "tap Next");
		BackEnd.until(d, NoWifiActivity.class);
		// The queued entry pairs question 34 with a file name made of the date, then the time with
		// dots between its parts, ending in .txt.
		assertTrue(mmr.DF.matches("34~\\d{4}-\\d\\d-\\d\\d \\d\\d\\.\\d\\d\\.\\d\\d\\.txt~\\|"));
		assertEquals("A good day.", new String(java.nio.file.Files.readAllBytes(answerFile().toPath()), "UTF-8"));
	}

	@Test
	public void cameraPhotoIsPreviewedRetakenAndQueued() throws Exception {
		BackEnd.steps(d, "tap Photo", "tap Take photo", "tap Button_Camera_Capture");
		BackEnd.until(d, PViewActivity.class);
		// The first capture is written to ALBUM_PATH under tpfilename and must decode as an image.
		File first = new File(mmr.ALBUM_PATH, mmr.tpfilename);
		assertTrue(BitmapFactory.decodeFile(first.getPath()) != null);
		BackEnd.steps(d, "tap Button_pview_back");
		BackEnd.until(d, PhotoActivity.class);
		BackEnd.steps(d, "wait 1000", "tap Button_Camera_Capture");
		BackEnd.until(d, PViewActivity.class);
		BackEnd.steps(d, "wifi off", "tap Button_pview_next");
		BackEnd.until(d, NoWifiActivity.class);
		// After the retake, only the newest photo name is queued.
		assertEquals("34~" + mmr.tpfilename + "~|", mmr.DF);
		assertTrue(answerFile().length() > 0);
	}

	@Test
	public void withoutTheAlbumFolderCaptureRecordingAndCopyFailAndLetTheUserTryAgain() throws Exception {
		BackEnd.steps(d, "tap Photo", "tap Take photo");
		BackEnd.until(d, PhotoActivity.class);
		// Removing the album folder makes every later write fail.
		BackEnd.delete(new File(mmr.ALBUM_PATH));
		BackEnd.steps(d, "tap Button_Camera_Capture");
		// A failed capture leaves the capture button clickable, so the user can try again.
		assertTrue(d.view("Button_Camera_Capture").isClickable());
		BackEnd.steps(d, "back");
		BackEnd.until(d, QuestionActivity.class);
		BackEnd.steps(d, "tap Audio", "tap AStart");
		assertEquals("Error, please try again", BackEnd.dialog(d));
		BackEnd.steps(d, "tap OK", "back", "tap Video", "tap Record video", "tap VStart");
		assertEquals("Error, please try again", BackEnd.dialog(d));
		// Picking a video from the album cannot copy it either, so the album file screen stays
		// current instead of moving on.
		BackEnd.steps(d, "tap OK", "back", "tap Video", "tap Choose from album", "wait 300", "tap Camera (1)", "wait 300", "tap video_album_gridview@1", "wait 300");
		assertEquals(VideoAlbumFileActivity.class, d.current().getClass());
	}

	@Test
	public void photosChosenAndLeftWithBackAreNotTakenLater() throws Exception {
		// The photo picked on the first visit and abandoned with back must not be added to the
		// single pick made on the second visit.
		BackEnd.steps(d, "tap Photo", "tap Choose from album", "wait 300", "tap Camera (2)", "wait 300", "tap photo_album_gridview@1", "back", "back");
		BackEnd.until(d, QuestionActivity.class);
		BackEnd.steps(d, "tap Photo", "tap Choose from album", "wait 300", "tap Camera (2)", "wait 300", "tap photo_album_gridview@2", "tap Button_question_next");
		BackEnd.until(d, PViewActivity.class);
		assertEquals(1, mmr.fileNameArr.length);
	}

	@Test
	public void onlyTheFirstBackCameraIsOpened() throws Exception {
		android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
		back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
		// Registers a second back-facing camera at id 1; the photo and video screens must both
		// still open id 0.
		org.robolectric.shadows.ShadowCamera.addCameraInfo(1, back);
		BackEnd.steps(d, "tap Photo", "tap Take photo");
		BackEnd.until(d, PhotoActivity.class);
		assertEquals(0, org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId());
		BackEnd.steps(d, "back", "tap Video", "tap Record video");
		BackEnd.until(d, VideoActivity.class);
		assertEquals(0, org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void albumPhotosAreLimitedScaledAndUploaded() throws Exception {
		File big = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0003.jpg");
		// The 1300-wide original is bigger than the 650 limit checked below, so it must be scaled
		// down by at least half.
		android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(1300, 975, android.graphics.Bitmap.Config.ARGB_8888);
		bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, new java.io.FileOutputStream(big));
		BackEnd.steps(d, "tap Photo", "tap Choose from album", "wait 300", "tap Camera (3)", "wait 300",
				"tap photo_album_gridview@1", "tap photo_album_gridview@2", "tap photo_album_gridview@3");
		// A third pick beyond two is not added.
		assertEquals(2, mmr.mfilelist.size());
		BackEnd.steps(d, "tap photo_album_gridview@1", "tap photo_album_gridview@3", "tap Button_question_next");
		BackEnd.until(d, PViewActivity.class);
		assertEquals(2, mmr.fileNameArr.length);
		for (String name : mmr.fileNameArr) {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(mmr.ALBUM_PATH + name, o);
			assertTrue(o.outWidth + "x" + o.outHeight, Math.max(o.outWidth, o.outHeight) <= 650 && o.outWidth > 0);
		}
		BackEnd.steps(d, "tap Button_pview_next");
		BackEnd.until(d, UploadSActivity.class);
		// Two photos are stored as 34.jpg and 34_2.jpg beside the answers and settings tables.
		assertEquals(Arrays.asList("34.jpg", "34_2.jpg", "answers.tsv", "set.tsv"), BackEnd.stored("answers/1"));
	}

	@Test
	public void videoAndAudioRecordingsArePreviewedAndUploaded() throws Exception {
		BackEnd.steps(d, "tap Video", "tap Record video", "tap VStart", "wait 1200", "tap VStop");
		BackEnd.until(d, PViewActivity.class);
		assertTrue(mmr.tpfilename.endsWith(".3gp") && new File(mmr.ALBUM_PATH, mmr.tpfilename).length() > 0);
		BackEnd.steps(d, "tap Button_pview_next");
		BackEnd.until(d, UploadSActivity.class);
		assertEquals(Arrays.asList("34.3gp", "answers.tsv", "set.tsv"), BackEnd.stored("answers/1"));

		// Each further answer is a new upload stored under the next folder, answers/2 and then
		// answers/3, each holding its own media extension.
		BackEnd.toMediaAnswer(d);
		BackEnd.steps(d, "tap Audio", "tap AStart", "wait 1200", "tap AStop");
		BackEnd.until(d, PViewActivity.class);
		assertTrue(mmr.tpfilename.endsWith(".amr"));
		BackEnd.steps(d, "tap Button_pview_next");
		BackEnd.until(d, UploadSActivity.class);
		assertEquals(Arrays.asList("34.amr", "answers.tsv", "set.tsv"), BackEnd.stored("answers/2"));

		BackEnd.toMediaAnswer(d);
		BackEnd.steps(d, "tap Video", "tap Choose from album", "wait 300", "tap Camera (1)", "wait 300", "tap video_album_gridview@1");
		BackEnd.until(d, PViewActivity.class);
		BackEnd.steps(d, "tap Button_pview_next");
		BackEnd.until(d, UploadSActivity.class);
		assertEquals(Arrays.asList("34.mp4", "answers.tsv", "set.tsv"), BackEnd.stored("answers/3"));
	}
}
