/*
 * Drives the app end to end through the Device d and the BackEnd helpers, against the stub server
 * that AppTest starts fresh for each test. welcome, login, newUser and fillForm chain the screens
 * from launch to the login dialog or the registration form. Each test checks the dialog messages,
 * the fields on MMR, the server's request log and the files the server stored.
 */
package com.brivevik.mydialogint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivevik.mydialogint.register.PViewRegister;
import com.brivevik.mydialogint.register.RegisterNewScreen;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;


/** J2-J7, J17, J18: sign-in, registration, pending uploads and the profile. */
public class AccountTest extends AppTest {

	MMR mmr() {
		// Fetched again on each call, so it always reflects the app's current state.
		return (MMR) d.app();
	}

	void welcome() throws Exception {
		// Starts at the launch screen and taps into the welcome screen. until fails the test if
		// the welcome screen does not appear within 5 s.
		d.start(MMR_DemoActivity.class, new Intent());
		d.tap("ImageView_main");
		BackEnd.until(d, WelcomeActivity.class);
	}

	void login(String email) throws Exception {
		d.tap("Button_welcome_next");
		// settle(0) lets the login dialog open before the email is typed into it; the 300 ms that
		// follow give the reply time to arrive.
		d.settle(0);
		d.type("login_email_edit", email);
		d.tap("Login");
		d.settle(300);
	}

	@Test
	public void loginByEmail() throws Exception {
		welcome();
		// An empty email is refused on the device itself, before any request is made.
		login("");
		assertEquals("Please enter Email id", BackEnd.dialog(d));
		d.tap("OK");
		login("nobody@example.com");
		assertEquals("This e-mail is not registered", BackEnd.dialog(d));
		d.tap("OK");
		// After an unknown email the login dialog stays open, so the next try types into the same
		// dialog.
		assertTrue(d.dialog() != null);
		d.type("login_email_edit", "demo@example.com");
		d.tap("Login");
		BackEnd.until(d, ItemlistActivity.class);
		assertEquals("1", mmr().getUid());
		assertEquals("demo@example.com", mmr().getUemail());
		// The server logs each endpoint together with its posted parameters.
		assertTrue(server.log.toString().contains("GetList.ashx?{id=1, email=demo@example.com"));
	}

	void newUser(String project) throws Exception {
		d.tap("Button_newUser");
		d.settle(0);
		d.type("login_email_edit", project);
		d.tap("Register");
		BackEnd.until(d, new Callable<Boolean>() {
			public Boolean call() {
				// Prefixing "" turns a null dialog message into "null", so startsWith can run
				// while no dialog is open.
				return d.current() instanceof RegisterNewScreen || ("" + BackEnd.dialog(d)).startsWith("Incorrect");
			}
		});
	}

	void fillForm(String email) throws Exception {
		BackEnd.until(d, RegisterNewScreen.class);
		d.type("EditText_register_name", "Ann Lee");
		d.type("EditText_register_email", email);
		d.type("EditText_register_mobile", "0911222333");
		// Each pick taps the field, then the option text in the list that opens.
		for (String[] pick : new String[][] { { "mtextgender", "Female" }, { "mtextage", "35" }, { "mtexteducation", "University" } }) {
			d.tap(pick[0]);
			d.settle(0);
			d.tap(pick[1]);
			d.settle(0);
		}
		d.type("mtextcity", "Tainan");
		d.type("mtextProfession", "Nurse");
	}

	@Test
	public void projectIdIsCheckedThenTheFormRegistersAndOpensTheProjectsSurvey() throws Exception {
		welcome();
		newUser("P999");
		// The expected text ends in a space and must match it exactly.
		assertEquals("Incorrect Project ID ", BackEnd.dialog(d));
		d.tap("OK");
		// Opening and dismissing the empty login leaves the welcome screen ready for the second
		// project check.
		login("");
		d.tap("OK");
		newUser("P100");
		BackEnd.until(d, RegisterNewScreen.class);
		// The education names come in the order of the project reply's pick list.
		assertEquals(Arrays.asList("Primary school", "High school", "University"), Arrays.asList(mmr().regEducation));

		d.tap("Button_register_next");
		assertEquals("Please fill in all fields", BackEnd.dialog(d));
		d.tap("OK");
		d.tap("mtextgender");
		// Back closes the gender picker without a choice; the form is then filled normally.
		d.back();
		fillForm("ann@example");
		d.tap("Button_register_next");
		// An address with no dot after the @ is refused.
		assertEquals("Please enter a valid email address", BackEnd.dialog(d));
		d.tap("OK");
		d.type("EditText_register_email", "demo@example.com");
		d.tap("Button_register_next");
		d.settle(500);
		// An email already on the server is refused after the request, so the test waits 500 ms
		// first.
		assertEquals("Already registered", BackEnd.dialog(d));
		d.tap("OK");
		d.back();
		BackEnd.until(d, WelcomeActivity.class);
		newUser("P100");
		BackEnd.until(d, RegisterNewScreen.class);
		// Only three fields are typed on the new form. The Register request checked below still
		// carries the name, mobile, gender, age and education from the earlier fill.
		BackEnd.steps(d, "type EditText_register_email ann@example.com", "type mtextcity Tainan", "type mtextProfession Nurse");
		d.tap("Button_register_next");
		BackEnd.until(d, QuestionActivity.class);
		// A successful registration opens the project's first survey; LID and the user id come
		// from the server's reply.
		assertEquals("101", mmr().LID);
		assertEquals("3", mmr().getUid());
		// The log is the assertion's message, so a failure prints every request. Gender=2 and
		// EduCode=3 are the codes of the picked Female and University.
		assertTrue(server.log.toString(), server.log.toString().contains("Register.ashx?{Email=ann@example.com, Mobile=0911222333, Gender=2, Age=35, City=Tainan, Name=Ann Lee, Education=University, EduCode=3, Profession=Nurse"));

		d.start(MainMenuActivity.class, new Intent());
		d.tap("Button_mainmenu_profile");
		BackEnd.until(d, MyProfileActivity.class);
		d.tap("Button_myprofile_info");
		BackEnd.until(d, RegisterActivity.class);
		// The profile form is filled from the stored registration.
		for (String[] shown : new String[][] { { "EditText_register_email", "ann@example.com" }, { "EditText_register_mobile", "0911222333" }, { "EditText_register_city", "Tainan" } })
			assertEquals(shown[1], ((TextView) d.view(shown[0])).getText().toString());
		assertEquals("35", ((Spinner) d.view("Spinner_register_age")).getSelectedItem().toString());
	}

	@Test
	public void registrationPhotoAndAlbumVideoArePreviewedAndUploaded() throws Exception {
		welcome();
		newUser("P200");
		fillForm("bo@example.com");
		d.tap("Button_register_next");
		BackEnd.until(d, PViewRegister.class);
		d.tap("ImageView_pview");
		d.tap("Take photo");
		d.settle(0);
		d.tap("Button_Camera_Capture");
		BackEnd.until(d, PViewRegister.class);
		// A captured photo must be a non-empty file under ALBUM_PATH named by tpfilename.
		assertTrue(new java.io.File(mmr().ALBUM_PATH + mmr().tpfilename).length() > 0);
		d.tap("Button_pview_next");
		BackEnd.until(d, PViewRegister.class);
		// "Camera (1)" is the album folder, and @1 picks grid item 1 in it.
		BackEnd.steps(d, "tap ImageView_pview", "tap Choose from album", "tap Camera (1)", "tap video_album_gridview@1");
		BackEnd.until(d, PViewRegister.class);
		d.tap("Button_pview_next");
		BackEnd.until(d, BVDVideoplay.class);
		// Files land in the server folder named after user id 3.
		assertEquals(Arrays.asList("P.jpg", "V.mp4"), BackEnd.stored("users/3"));
	}

	@Test
	public void registrationMediaThatFailsCanBeTakenAgainAndIsUploadedOnce() throws Exception {
		android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
		back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
		// A back camera is registered at id 1; the capture screens below are checked to open
		// camera 0.
		org.robolectric.shadows.ShadowCamera.addCameraInfo(1, back);
		welcome();
		newUser("P200");
		fillForm("cy@example.com");
		d.tap("Button_register_next");
		BackEnd.until(d, PViewRegister.class);
		BackEnd.steps(d, "tap ImageView_pview", "tap Take photo");
		assertEquals(0, org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId());
		// Moving the album folder aside makes saving fail. The capture button must stay clickable
		// so the user can try again.
		java.io.File album = new java.io.File(mmr().ALBUM_PATH), aside = new java.io.File(album.getPath() + ".aside");
		album.renameTo(aside);
		d.tap("Button_Camera_Capture");
		d.settle(0);
		assertTrue(d.view("Button_Camera_Capture").isClickable());
		// With the folder back, the second capture succeeds.
		aside.renameTo(album);
		d.tap("Button_Camera_Capture");
		BackEnd.until(d, PViewRegister.class);
		BackEnd.steps(d, "tap Button_pview_next", "tap ImageView_pview", "tap Record video");
		assertEquals(0, org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId());
		album.renameTo(aside);
		d.tap("VStart");
		// Recording a video with the album missing shows an error.
		assertEquals("Error, please try again", BackEnd.dialog(d));
		BackEnd.steps(d, "tap OK", "back", "tap ImageView_pview", "tap Choose from album", "wait 300", "tap Camera (1)", "wait 300",
				"tap video_album_gridview@1", "wait 300");
		// While the folder is still aside, picking an album video stays on the album screen.
		assertTrue(d.current() instanceof com.brivevik.mydialogint.register.VideoAlbumFileRegister);
		aside.renameTo(album);
		BackEnd.steps(d, "back", "back", "tap ImageView_pview", "tap Choose from album", "wait 300", "tap Camera (1)", "wait 300",
				"tap video_album_gridview@1");
		BackEnd.until(d, PViewRegister.class);
		// The first next runs with wifi off. After both taps, the log must show exactly two
		// UserFile.ashx requests, one for the photo and one for the video: the split gives three
		// parts.
		BackEnd.steps(d, "wifi off", "tap Button_pview_next", "wifi on", "tap Button_pview_next");
		BackEnd.until(d, BVDVideoplay.class);
		assertEquals(2, server.log.toString().split("UserFile.ashx").length - 1);
	}

	/** A set saved as NoWifi's Save saves it, with a text answer file; its key. */
	String saveOneAnswerSet() throws Exception {
		// The text answer file goes into the album and DF names it. DNA lists the pending set
		// keys, each ending in "|", and Savedata and SaveDNA persist both.
		java.nio.file.Files.write(new java.io.File(mmr().ALBUM_PATH, "a.txt").toPath(), "A good day.".getBytes());
		mmr().FullAnswer = "1:Ann|";
		mmr().LID = "101";
		mmr().DF = "1~a.txt~|";
		String key = mmr().getDateString();
		mmr().DNA += key + "|";
		mmr().Savedata(mmr(), key);
		mmr().SaveDNA(mmr());
		return key;
	}

	@Test
	public void welcomeNextAndPendingAnswerSets() throws Exception {
		BackEnd.login(d, "1", "demo@example.com");
		String key = saveOneAnswerSet();
		mmr().isRegistered = false; // what an earlier run signed in and saved, as a new run starts
		welcome();
		d.back();
		// Back on the welcome screen asks before exiting, and No stays on it.
		assertEquals("Are you sure you want to exit?", BackEnd.dialog(d));
		d.tap("No");
		d.tap("Button_welcome_next");
		BackEnd.until(d, ComeBackActivity.class);
		// With the server down, the upload lands on the USB upload screen, where it is retried
		// once the server is back.
		server.stop();
		d.tap("Button_comeback_upload");
		BackEnd.until(d, UploadUSBActivity.class);
		server.start();
		d.tap("Button_uploadus_upload");
		BackEnd.until(d, ItemlistActivity.class);
		// The server stores a.txt under answer set 1 as 1.txt, next to the two tsv files.
		assertEquals(Arrays.asList("1.txt", "answers.tsv", "set.tsv"), BackEnd.stored("answers/1"));
		mmr().GetDNA(mmr());
		// After the upload, both the pending list and the set's file list are empty.
		assertEquals("", mmr().DNA);
		mmr().Getdata(mmr(), key);
		assertEquals("", mmr().DF);
		d.start(WelcomeActivity.class, new Intent());
		// With nothing pending, next goes straight to the survey list.
		d.tap("Button_welcome_next");
		BackEnd.until(d, ItemlistActivity.class);

		saveOneAnswerSet();
		d.start(WelcomeActivity.class, new Intent());
		d.tap("Button_welcome_next");
		BackEnd.until(d, ComeBackActivity.class);
		// Later leaves the set pending, so DNA is not empty afterwards.
		d.tap("Button_comeback_later");
		BackEnd.until(d, ItemlistActivity.class);
		mmr().GetDNA(mmr());
		assertFalse(mmr().DNA.equals(""));
	}

	@Test
	public void mainMenuAndProfileUpdates() throws Exception {
		BackEnd.login(d, "1", "demo@example.com").getSharedPreferences(mmr().getString(R.string.app_name), 0).edit()
				.putString("UserMobile", "0912345678").commit();
		// onCreate is run again after the write; the profile form below shows that mobile.
		mmr().onCreate();
		d.start(MainMenuActivity.class, new Intent());
		d.tap("Button_mainmenu_welcome");
		BackEnd.until(d, WelcomeDetailActivity.class);
		assertEquals("welcome detail", ((TextView) d.view("TextView_welcomedetail_txt")).getText().toString());
		d.tap("Button_welcomedetail_back");
		BackEnd.until(d, MainMenuActivity.class);
		d.tap("Button_mainmenu_profile");
		BackEnd.until(d, MyProfileActivity.class);
		d.tap("Button_myprofile_info");
		BackEnd.until(d, RegisterActivity.class);
		assertEquals("demo@example.com", ((TextView) d.view("EditText_register_email")).getText().toString());
		assertEquals("0912345678", ((TextView) d.view("EditText_register_mobile")).getText().toString());
		d.type("EditText_register_mobile", "0912000000");
		d.type("EditText_register_city", "Kaohsiung");
		d.tap("Button_register_next");
		BackEnd.until(d, MyProfileActivity.class);
		assertTrue(server.log.toString().contains("InfoUpdate.ashx?{Email=demo@example.com, Mobile=0912000000, Gender=1, Age=16, City=Kaohsiung"));

		d.tap("Button_myprofile_partner");
		BackEnd.until(d, PJCodeActivity.class);
		d.tap("Button_pjcode_next");
		// An empty partner code is refused on the device.
		assertEquals("Please enter", BackEnd.dialog(d));
		d.tap("OK");
		d.type("EditText_pjcode_code", "P200");
		d.tap("Button_pjcode_next");
		BackEnd.until(d, MyProfileActivity.class);
		assertEquals("P200", mmr().UPartner);
		d.tap("Button_myprofile_partner");
		server.stop();
		// With the server down, the P300 change fails; OK and back leave the screen.
		BackEnd.steps(d, "type EditText_pjcode_code P300", "tap Button_pjcode_next", "wait 300", "tap OK", "back");
		server.start();
		d.tap("Button_myprofile_partner");
		d.back();
		BackEnd.until(d, MyProfileActivity.class);
		// Neither the failed change nor leaving without saving alters the partner.
		assertEquals("P200", mmr().UPartner);

		d.tap("Button_myprofile_photo");
		BackEnd.until(d, PhotoActivity.class);
		d.tap("Button_Camera_Capture");
		BackEnd.until(d, PViewActivity.class);
		d.tap("Button_pview_next");
		BackEnd.until(d, MyProfileActivity.class);
		// The profile photo is stored under user 1.
		assertEquals(Arrays.asList("P.jpg"), BackEnd.stored("users/1"));

		d.tap("Button_myprofile_back");
		BackEnd.until(d, MainMenuActivity.class);
		d.start(OverActivity.class, new Intent());
		d.tap("Button_over_close");
		BackEnd.until(d, MainMenuActivity.class);
	}

	@Test
	public void profileUpdateIsAcceptedRefusedOrFailed() throws Exception {
		MMR m = BackEnd.login(d, "1", "demo@example.com");
		m.UserEmail = "lin@example.com";
		// The update's reply codes: 2 when refused, 1 when accepted, and 100 further down when the
		// server cannot be reached.
		assertEquals(2, BackEnd.reply(d, new API_InfoUpdate(null, m)));
		m.UserEmail = "newer@example.com";
		assertEquals(1, BackEnd.reply(d, new API_InfoUpdate(null, m)));
		server.stop();
		server.start();
		// After a server restart, login with the updated email still succeeds.
		assertEquals(1, BackEnd.reply(d, new API_Login(null, m, "newer@example.com", null)));
		server.stop();
		assertEquals(100, BackEnd.reply(d, new API_InfoUpdate(null, m)));
		server.start();
	}
}
