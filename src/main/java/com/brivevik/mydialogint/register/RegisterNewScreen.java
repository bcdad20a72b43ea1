/*
 * Shows a registration form and fills it from the application-wide MMR object. On Next it checks
 * the input, copies it into MMR and starts API_Register on a background thread. Results come back
 * to the handler as Bundles carrying an int under "msg". On success the handler stores the
 * profile, then opens PViewRegister, fetches survey questions and downloads files one at a time,
 * or goes to the item list. The age, gender, education and profession pickers share one
 * AlertDialog.Builder field, which also keeps two pickers from opening at once.
 */
package com.brivevik.mydialogint.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivevik.mydialogint.API_Download;
import com.brivevik.mydialogint.API_GetQuestion;
import com.brivevik.mydialogint.API_InfoUpdate;
import com.brivevik.mydialogint.API_Register;
import com.brivevik.mydialogint.MMR;
import com.brivevik.mydialogint.R;
import com.brivevik.mydialogint.utils.Constantfile;
import com.brivevik.mydialogint.utils.Utils;

import java.util.List;

public class RegisterNewScreen extends Activity implements View.OnClickListener {

	/**
	 * Set in onCreate to the newest screen and used as the Context for dialogs and API threads,
	 * including the progress dialog shown on Next.
	 */
	public static Context context = null;
	/**
	 * Bounds of the age picker, both inclusive.
	 */
	int startage = 16, endage = 99;
	String UserAge = null, UserSex = null, UserMobile = null, UserEmail = null, UserCity = null;
	List<String> allnum;
	EditText EditTextMobile, EditTextEmail, meditName, TextViewCity;
	TextView TextViewAge, TextViewGender, mtxtEducation;
	EditText mtxtProfession;
	Button Button_Next, Button_Back;
	/**
	 * Fields named after their classes; each holds the latest worker started from this screen.
	 */
	API_Register API_Register;
	API_InfoUpdate API_InfoUpdate;
	MMR MMR;
	/**
	 * Shared by every picker and warning: it is non-null while one is open, and each picker opens
	 * only when it is null.
	 */
	AlertDialog.Builder alertDialog;
	private String[] Age;
	private String[] genderArr;
	Intent intent;
	Dialog dialog;
	API_GetQuestion API_GetQuestion;
	API_Download API_Download;

	/**
	 * Not read or written anywhere in this class.
	 */
	int cityi, agei, sexi;

	public static RegisterNewScreen instance = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// MMR is the application object; the form reads its values from it, and the API workers
		// are given the same context.
		MMR = (MMR) getApplicationContext();
		context = this;
		instance = this;

		setContentView(R.layout.registration_screen);
		// init must run first, because initialize writes into the views it looks up.
		init();
		initialize();

		// The same form serves first registration and later profile updates, so only the button
		// label differs.
		if (!MMR.isRegistered) {
			Button_Next.setText(getString(R.string.bnext));
		} else {
			Button_Next.setText(getString(R.string.bupdate));
		}
	}

	void init() {

		EditTextMobile = (EditText) findViewById(R.id.EditText_register_mobile);
		EditTextEmail = (EditText) findViewById(R.id.EditText_register_email);
		meditName = (EditText) findViewById(R.id.EditText_register_name);

		TextViewCity = (EditText) findViewById(R.id.mtextcity);
		TextViewGender = (TextView) findViewById(R.id.mtextgender);
		TextViewAge = (TextView) findViewById(R.id.mtextage);
		mtxtEducation = (TextView) findViewById(R.id.mtexteducation);
		mtxtProfession = (EditText) findViewById(R.id.mtextProfession);

		Button_Back = (Button) findViewById(R.id.Button_register_back);
		Button_Next = (Button) findViewById(R.id.Button_register_next);

		TextViewAge.setOnClickListener(this);
		TextViewGender.setOnClickListener(this);
		Button_Back.setOnClickListener(this);
		Button_Next.setOnClickListener(this);
		mtxtEducation.setOnClickListener(this);

		// Hints are underlined to match the underlined values that setTextUnderlineView writes
		// later.
		setHintUnderlineView(EditTextEmail, getString(R.string.text_entertext));
		setHintUnderlineView(EditTextMobile, getString(R.string.text_enternumber));
		setHintUnderlineView(meditName, getString(R.string.txt_enterName));
		setHintUnderlineView(mtxtEducation, getString(R.string.text_select));
		setHintUnderlineView(TextViewGender, getString(R.string.text_select));
		setHintUnderlineView(TextViewAge, getString(R.string.text_select));
	}

	void initialize() {

		// The Activity's Context and the registration response held by MMR are passed to Utils; no
		// result is used here.
		Utils.getInstance().isUDIDcorrect(MMR.getRegResponse(), context);

		genderArr = getResources().getStringArray(R.array.arr_gender);

		// One entry per age: 99 - 16 + 1 = 84 strings, from "16" through "99", so picker index 0
		// means age 16.
		Age = new String[endage - startage + 1];
		for (int i = 0; i < Age.length; i++) {
			Age[i] = "" + (startage + i);
		}

		// Each field is filled only when MMR holds a value; otherwise it keeps the underlined hint
		// from init.
		if (MMR.getUserAge() != null)
			setTextUnderlineView(TextViewAge, MMR.getUserAge());
		if (MMR.getUserCityCode() != null)
			setTextUnderlineView(TextViewCity, MMR.getUserCityCode());
		// Education and profession are gated on their stored codes but show the stored names.
		if (MMR.getUserEduCode() != null)
			setTextUnderlineView(mtxtEducation, MMR.getUserEducation());

		if (MMR.getUserMobile() != null)
			setTextUnderlineView(EditTextMobile, MMR.getUserMobile());
		if (MMR.getUserName() != null)
			setTextUnderlineView(meditName, MMR.getUserName());
		if (MMR.getUserProfCode() != null)
			setTextUnderlineView(mtxtProfession, MMR.getUserProfession());

		// The gender code is stored as text; picker index 0 is saved as "1", so "1" maps back to
		// genderArr[0].
		if (MMR.getUserGender() != null && MMR.UserGender.trim().length() > 0) {
			if (MMR.getUserGender().equalsIgnoreCase("1")) {
				setTextUnderlineView(TextViewGender, genderArr[0]);
			}

		}

	}

	/** A picker or warning closed with Back or a touch outside frees the shared builder too. */
	final DialogInterface.OnCancelListener clearDialog = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			alertDialog = null;
		}
	};

	/**
	 * Builds a fresh builder every time without checking the guard, so a warning replaces any
	 * builder held in alertDialog.
	 */
	void showalertdilog(String title, String msg, String button) {
		alertDialog = new AlertDialog.Builder(context);
		alertDialog.setOnCancelListener(clearDialog);
		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);
		alertDialog.setNegativeButton(button, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clearing the field after the button closes the dialog lets the pickers open
				// again.
				dialog.cancel();
				alertDialog = null;
			}
		});
		alertDialog.show();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

			case KeyEvent.KEYCODE_BACK:
				// When registered, Back does nothing; true is returned in every case, so the key
				// never reaches the default Activity handling.
				if (!MMR.isRegistered) {
					intent = new Intent();
					intent.setAction(getString(R.string.ToWelcome));
					startActivity(intent);
					finish();
				}
				break;
		}
		return true;
	}

	// Receives results from the registration, question and download API threads
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			Bundle bundle = msg.getData();

			// Each worker posts a Bundle whose "msg" int chooses the branch; codes not listed here
			// are ignored.
			switch (bundle.getInt("msg")) {

				case 1000:

					Log.e("hii  ", "hiii1000");

					// Here dialog is the progress dialog created on Next, before API_Register
					// started.
					if (dialog.isShowing()) {
						dialog.dismiss();
					}

					// Marks the user registered and copies the submitted User* values into the U*
					// fields. SaveUserInfo then persists UMobile and UEmail.
					MMR.setRegistered(true);
					MMR.SetAlarm(context);
					MMR.isprofile = false;
					MMR.UGender = MMR.UserGender;
					MMR.UMobile = MMR.UserMobile;
					MMR.UEmail = MMR.UserEmail;
					MMR.UCity = MMR.UserCity;
					// A null age keeps the previous UAge instead of clearing it.
					if (MMR.UserAge != null)
						MMR.UAge = MMR.UserAge;
					SaveUserInfo();

					intent = new Intent();

					// PViewRegister comes first when MMR.isRegPicture or isRegVideo is set; survey
					// handling is then left to it.
					if (MMR.isRegPicture || MMR.isRegVideo) {

						intent = new Intent();
						intent.setClass(context, PViewRegister.class);
						startActivity(intent);
						finish();
					} else {

						DisplayToast(getString(R.string.tregisters));

						MMR.LID = Constantfile.getInstance().getSurveyId();

						// The survey id is parsed as an int. A value above zero starts
						// API_GetQuestion, which replies through this same handler; zero or less
						// goes straight to the item list.
						if (Integer.parseInt(MMR.LID) > 0) {
							API_GetQuestion = new API_GetQuestion(handler, context, MMR.LID);
							API_GetQuestion.start();
						} else {

							intent = new Intent();
							intent.setAction(getString(R.string.ToItemlist));
							startActivity(intent);
							finish();
						}

					}
					break;

				case 1:

					Log.e("hii  ", "hiii   1");

					Utils.getInstance().e("", "On item to Question case 1  -> " + MMR.filecount);
					// A filecount of -1 means there is nothing to download, so the item list opens
					// at once. Otherwise the entry at filecount starts the download chain.
					if (MMR.filecount == -1) {
						MMR.isprofile = false;
						MMR.isRegistered = true;
						MMR.step = 0;
						MMR.FullID = "";

						intent = new Intent();
						intent.putExtra("id", Constantfile.getInstance().getSurveyId());
						intent.putExtra("name", Constantfile.getInstance().getSurveyName());
						intent.setAction(getString(R.string.ToItemlist));
						startActivity(intent);
						finish();
					} else {
						API_Download = new API_Download(handler, context, MMR.DownloadFile[MMR.filecount]);
						API_Download.start();
					}

					break;
				case 3:
					// Codes 3 and 100 close the progress dialog and show a warning, leaving the
					// user on the form to try again.
					Utils.getInstance().closeDialog(dialog);
					showalertdilog(getString(R.string.dwaring), getString(R.string.dregisterd), getString(R.string.dok));
					break;
				case 101:

					// Unlike code 1000, this path checks dialog for null before dismissing it.
					if (dialog != null) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
					intent = new Intent();
					intent.putExtra("id", Constantfile.getInstance().getSurveyId());
					intent.putExtra("name", Constantfile.getInstance().getSurveyName());
					intent.setAction(getString(R.string.ToItemlist));
					startActivity(intent);
					finish();

					break;
				case 100:
					Utils.getInstance().closeDialog(dialog);
					showalertdilog(getString(R.string.dwaring), getString(R.string.derror), getString(R.string.dok));
					break;

				case 2:
					Log.e("hii  ", "hiii   2");
					// Each code 2 advances to the next file. With two files, starting at index 0:
					// the first 2 downloads index 1; the second makes filecount 2, which is not
					// below 2, so the chain ends.
					MMR.filecount++;

					Utils.getInstance().e("", "On item to Question case 2  -> " + MMR.filecount);

					if (MMR.filecount < MMR.DownloadFile.length) {
						API_Download = new API_Download(handler, context, MMR.DownloadFile[MMR.filecount]);
						API_Download.start();
					} else {

						if (dialog.isShowing()) {
							dialog.dismiss();
						}

						// Resets the question step state before the item list opens with the
						// survey id and name as extras.
						MMR.isprofile = false;
						MMR.isRegistered = true;
						MMR.step = 0;
						MMR.FullID = "";

						intent = new Intent();
						intent.putExtra("id", Constantfile.getInstance().getSurveyId());
						intent.putExtra("name", Constantfile.getInstance().getSurveyName());
						intent.setAction(getString(R.string.ToItemlist));
						startActivity(intent);
						finish();
					}
					break;
			}
		}
	};

	void SaveUserInfo() {

		// The preferences file is named by the app_name string; commit writes synchronously before
		// the method returns.
		SharedPreferences settings = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
		SharedPreferences.Editor sharedata = settings.edit();

		sharedata.putString("UserID", MMR.Uid);
		sharedata.putString("UserMobile", MMR.UMobile);
		sharedata.putString("UserEmail", MMR.UEmail);
		sharedata.commit();
	}

	public void DisplayToast(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		toast.show();

	}

	void e(String msg) {
		Log.e("RegisterScreen", msg);
	}

	@Override
	public void onClick(View v) {

		// Taps on the age, gender and education fields open their pickers; the city and mobile
		// fields are typed in directly.
		switch (v.getId()) {

			case R.id.Button_register_back:

				// Back goes to the welcome screen before registration and to the profile screen
				// after it, finishing this screen either way.
				if (!MMR.isRegistered) {
					intent = new Intent();
					intent.setAction(getString(R.string.ToWelcome));
					startActivity(intent);
					finish();
				} else {
					intent = new Intent();
					intent.setAction(getString(R.string.ToMyProfile));
					startActivity(intent);
					finish();
				}

				break;
			case R.id.Button_register_next:

				UserMobile = EditTextMobile.getText().toString().trim();
				UserEmail = EditTextEmail.getText().toString().trim();
				String str_edu = mtxtEducation.getText().toString().trim();
				String str_pro = mtxtProfession.getText().toString().trim();
				String str_name = meditName.getText().toString().trim();
				// Gender is the only value read from MMR rather than from a view. It stays null or
				// empty until it is loaded or picked, and the "fill all" warning shows in that
				// case.
				String str_gender = MMR.getUserGender();
				UserCity = TextViewCity.getText().toString();
				// Values from getText().toString() are non-null, so in practice only the gender
				// from MMR can fail this check.
				if (UserMobile != null && UserEmail != null && UserCity != null && str_edu != null && str_pro != null
						&& str_name != null && str_gender != null) {

					if (UserMobile.trim().equals("") || UserEmail.trim().equals("") || UserCity.trim().equals("")
							|| str_edu.trim().equals("") || str_pro.trim().equals("") || str_name.trim().equals("")
							|| str_gender.trim().equals("")) {
						showalertdilog(getString(R.string.dwaring), getString(R.string.dfall), getString(R.string.dok));
					} else if (!Utils.getInstance().validateEmail(UserEmail)) {
						showalertdilog(getString(R.string.remail), getString(R.string.text_enter_validmail),
								getString(R.string.dok));
					} else {

						// The entered values are copied into MMR before API_Register starts, since
						// the request is built from MMR.
						// An age not picked on this screen keeps the one already held.
						if (UserAge != null)
							MMR.UserAge = UserAge;
						MMR.UserMobile = UserMobile;
						MMR.UserEmail = UserEmail;

						MMR.UserCity = UserCity;

						MMR.setUemail(UserEmail);
						MMR.EmailId = UserEmail;

						MMR.setUserEducation(str_edu);
						MMR.setUserProfession(str_pro);
						MMR.UserProfession = str_pro;
						MMR.setUserName(str_name);

						// The progress dialog cannot be cancelled, so it stays up until a handler
						// branch dismisses it.
						dialog = ProgressDialog.show(RegisterNewScreen.context, getString(R.string.duploading),
								getString(R.string.dwait));
						dialog.setCancelable(false);

						// API_Register is given the handler, so its result returns to the main
						// thread through handleMessage.
						API_Register = new API_Register(handler, context);
						API_Register.start();
					}

				} else {
					showalertdilog(getString(R.string.dwaring), getString(R.string.dfall), getString(R.string.dok));
				}
				break;
			case R.id.mtextage:
				ageDialog();
				break;
			case R.id.mtextgender:

				genderDialog();
				break;
			case R.id.mtexteducation:
				educationDialog();
				break;
			case R.id.mtextProfession:
				professionDialog();
				break;
		}

	}

	/**
	 * EditText extends TextView, so editable fields take the first branch as well and get the
	 * underline paint flag.
	 */
	private void setTextUnderlineView(Object view, String text) {
		if (view != null && text != null) {
			SpannableString content = new SpannableString(text);
			// The span covers the whole string, from 0 to its length.
			content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
			if (view instanceof TextView) {
				((TextView) view).setPaintFlags(((TextView) view).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				((TextView) view).setText(content);
			} else if (view instanceof EditText) {
				((EditText) view).setText(content);
			}
		}
	}

	/**
	 * Same as setTextUnderlineView, but the underlined text goes into the hint, which shows only
	 * while the field is empty.
	 */
	private void setHintUnderlineView(Object view, String text) {
		if (view != null && text != null) {
			SpannableString content = new SpannableString(text);

			content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
			if (view instanceof TextView) {

				Utils.getInstance().e("", "TextView Hint -->" + text);
				((TextView) view).setPaintFlags(((TextView) view).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				((TextView) view).setHint(content);
			} else if (view instanceof EditText) {
				((EditText) view).setHint(content);
			}
		}
	}

	@SuppressLint("InlinedApi")
	private void genderDialog() {

		// While another picker or warning is open, the tap is ignored.
		if (alertDialog == null) {
			alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			alertDialog.setOnCancelListener(clearDialog);

			alertDialog.setTitle(R.string.rgender);
			alertDialog.setItems(genderArr, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					try {
						// Stores the 1-based position as the gender code: the first entry gives
						// "1", the second "2".
						UserSex = String.valueOf(which + 1);
						String gender = genderArr[which];
						MMR.setUserGender(UserSex);
						MMR.UserGender = UserSex;
						setTextUnderlineView(TextViewGender, gender);
					} catch (Exception e) {
						return;
					} finally {
						// The finally block runs even after the catch returns, so the dialog
						// closes and the guard is released on failure too.
						dialog.cancel();
						alertDialog = null;
					}

				}
			});

			alertDialog.create();
			alertDialog.show();
		}
	}

	@SuppressLint("InlinedApi")
	private void ageDialog() {

		if (alertDialog == null) {

			alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			alertDialog.setOnCancelListener(clearDialog);

			alertDialog.setTitle(R.string.rage);
			alertDialog.setItems(Age, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					try {
						// The index maps straight into Age, so which = 0 stores "16".
						UserAge = Age[which];
						MMR.setUserAge(UserAge);
						setTextUnderlineView(TextViewAge, UserAge);
					} catch (Exception e) {
						return;
					} finally {
						dialog.cancel();
						alertDialog = null;
					}

				}
			});

			alertDialog.create();
			alertDialog.show();
		}
	}

	@SuppressLint("InlinedApi")
	private void cityDialog() {

		if (alertDialog == null) {

			alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			alertDialog.setOnCancelListener(clearDialog);

			alertDialog.setTitle(R.string.rcity);
			// The names come from MMR.regCity and the codes from MMR.regCityCode at the same
			// index, so the two arrays must line up.
			alertDialog.setItems(MMR.regCity, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					try {
						String name = MMR.regCity[which];
						UserCity = name;
						MMR.setUserCity(name);
						setTextUnderlineView(TextViewCity, name);
						MMR.setUserCityCode(MMR.regCityCode[which]);
					} catch (Exception e) {
						return;
					} finally {
						dialog.cancel();
						alertDialog = null;
					}

				}
			});

			alertDialog.create();
			alertDialog.show();
		}
	}

	@SuppressLint("InlinedApi")
	private void educationDialog() {

		if (alertDialog == null) {

			alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			alertDialog.setOnCancelListener(clearDialog);

			alertDialog.setTitle(R.string.txt_education);
			alertDialog.setItems(MMR.regEducation, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					try {
						String name = MMR.regEducation[which];
						setTextUnderlineView(mtxtEducation, name);
						// Only the education code is saved to MMR here; the name is shown in the
						// field.
						MMR.setUserEduCode(MMR.regEduCode[which]);
					} catch (Exception e) {
						return;
					} finally {
						dialog.cancel();
						alertDialog = null;
					}

				}
			});

			alertDialog.create();
			alertDialog.show();
		}
	}

	@SuppressLint("InlinedApi")
	private void professionDialog() {

		if (alertDialog == null) {

			alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			alertDialog.setOnCancelListener(clearDialog);

			alertDialog.setTitle(R.string.txt_profession);
			alertDialog.setItems(MMR.regProfession, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					try {
						String name = MMR.regProfession[which];
						setTextUnderlineView(mtxtProfession, name);
						// regProfession and regProfCode are read at the same index, as with
						// education.
						MMR.setUserProfCode(MMR.regProfCode[which]);
					} catch (Exception e) {
						return;
					} finally {
						dialog.cancel();
						alertDialog = null;
					}

				}
			});

			alertDialog.create();
			alertDialog.show();
		}
	}

	/**
	 * Runs after onCreate and on every return to this screen: all fields are emptied each time and
	 * then filled again by initialize() from the values MMR holds.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Utils.RegisterCrashAnalytic is called on each resume, before the fields are reset.
		Utils.RegisterCrashAnalytic(this);
		// Clearing first means fields with no stored value in MMR show their hints, not text left
		// from before.
		TextViewCity.setText("");
		TextViewAge.setText("");
		TextViewGender.setText("");
		mtxtEducation.setText("");
		mtxtProfession.setText("");
		EditTextMobile.setText("");
		EditTextEmail.setText("");
		meditName.setText("");
		// On first launch initialize has already run in onCreate, so it runs twice.
		initialize();
	}

}
