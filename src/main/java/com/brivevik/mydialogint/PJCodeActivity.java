/*
 * Collects a partner code and submits the user's details, either as a new registration or as an
 * update depending on MMR.isRegistered. A click stores the trimmed code in MMR.UserPartner, shows
 * a progress dialog that cannot be cancelled, and starts API_Register or API_InfoUpdate with
 * handler. The handler ends the flow: on success it copies the User* fields into the U* fields and
 * opens the photo or profile screen, and on a failure code it shows a warning and keeps the form
 * open.
 */
package com.brivevik.mydialogint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brivevik.mydialogint.utils.Utils;

public class PJCodeActivity extends Activity {
	MMR MMR;
	Intent intent;
	API_InfoUpdate API_InfoUpdate;
	Dialog dialog;
	AlertDialog.Builder alertDialog;
	API_Register API_Register;
	Button Button_Next;
	EditText EditTextCode;
	/**
	 * Static, set in onCreate, and passed to the progress dialogs, the alert dialogs and the API
	 * objects.
	 */
	public static Context context;
	String UserPartner;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MMR = (MMR) this.getApplicationContext();
		context = this;
		setContentView(R.layout.pjcode);

		EditTextCode = (EditText) findViewById(R.id.EditText_pjcode_code);
				
		UserPartner = MMR.UPartner;
		EditTextCode.setText(UserPartner);
		Button_Next = (Button) findViewById(R.id.Button_pjcode_next);
		if(MMR.isRegistered == false)
		{
			Button_Next.setText(getString(R.string.bnext));
		} else {
			// Update mode seeds the User* fields from the stored U* fields.
			MMR.UserGender = MMR.UGender;
			MMR.UserAge = MMR.UAge;
			MMR.UserMobile = MMR.UMobile;
			MMR.UserEmail = MMR.UEmail;
			MMR.UserCity = MMR.UCity;
			MMR.UserPartner = MMR.UPartner;

			Button_Next.setText(getString(R.string.bupdate));
		}
		Button_Next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A code of only spaces counts as empty, because the length is checked after
				// trimming and the trimmed text is what gets stored.
				if (EditTextCode.getText().toString()
						.trim().length() == 0) {
					showalertdilog(getString(R.string.dwaring),
							getString(R.string.denter),
							getString(R.string.dok));
				} else {
					if (MMR.isRegistered == false) {
						MMR.UserPartner = EditTextCode.getText().toString()
								.trim();
						dialog = ProgressDialog.show(
								context,
								getString(R.string.duploading),
								getString(R.string.dwait));
						// The dialog cannot be cancelled, so it stays up until the handler gets
						// result 1 (1000), 2 (3) or 100.
						dialog.setCancelable(false);
						// handler is passed in so the API object can report its result, and only
						// the handler dismisses the progress dialog.
						API_Register = new API_Register(handler,
								context);
						API_Register.start();
					} else {
						MMR.UserPartner = EditTextCode.getText().toString()
								.trim();
						dialog = ProgressDialog.show(
								context,
								getString(R.string.duploading),
								getString(R.string.dwait));
						dialog.setCancelable(false);
						API_InfoUpdate = new API_InfoUpdate(handler,
								context);
						API_InfoUpdate.start();
						
					}
				}
			}
		});

	}
	/**
	 * Created by the no-argument constructor while the activity is being built, so it uses the
	 * main thread's looper and may touch views and start activities. It reads the int under key
	 * "msg"; any other id leaves the progress dialog showing.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int msgid = msg.getData().getInt("msg");
			switch (msgid) {
			case 1: case 1000:
				dialog.dismiss();
				
				// The User* values just sent become the stored U* values, and this must happen
				// before SaveUserInfo, which writes UMobile and UEmail.
				MMR.UGender =MMR.UserGender;
				MMR.UAge =MMR.UserAge ;
				MMR.UMobile =MMR.UserMobile;
				MMR.UEmail =MMR.UserEmail;
				MMR.UCity = MMR.UserCity;
				MMR.UPartner = MMR.UserPartner;

				if (MMR.isRegistered == false) {
					
					//保存用户信息
					SaveUserInfo();					
					// A new registration goes on to the photo screen with isprofile false, and the
					// registration screen is finished as well.
					MMR.isprofile = false;
					intent = new Intent();
					intent.setAction(getString(R.string.ToPhoto));
					startActivity(intent);
					if (RegisterActivity.instance != null)
					{
						RegisterActivity.instance.finish();
					}
				} 
				else 
				{						
					intent = new Intent();
					intent.setAction(getString(R.string.ToMyProfile));
					startActivity(intent);
					DisplayToast(getString(R.string.tupdates));
				}
				finish();
				break;
			// Both ids show the dregisterd message, and the form stays open with the typed code
			// for another try.
			case 2: case 3:
				dialog.dismiss();
				
				showalertdilog(getString(R.string.dwaring),
						getString(R.string.dregisterd),
						getString(R.string.dok));

				break;
			case 100:
				dialog.dismiss();
								
				showalertdilog(getString(R.string.dwaring),
						getString(R.string.derror), getString(R.string.dok));

				break;
			}			
		}
	};
	/**
	 * Writes mobile and email to the private preferences file named by the app_name string; commit
	 * writes synchronously before it returns.
	 */
	void SaveUserInfo()
	{
		String PrefName = getString(R.string.app_name);
		SharedPreferences shareprefecont = getSharedPreferences(PrefName,
				Context.MODE_PRIVATE);

		SharedPreferences.Editor sharedata = shareprefecont.edit();
		sharedata.putString("UserMobile", MMR.UMobile);
		sharedata.putString("UserEmail", MMR.UEmail);
		sharedata.commit();			

	}
	/**
	 * The label goes on the negative button, whose listener does nothing; the dialog closes on the
	 * click itself.
	 */
	void showalertdilog(String title, String str_msg, String positivestr) {

		alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(title);
		alertDialog.setMessage(str_msg);

		alertDialog.setNegativeButton(positivestr,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						return;
					}

				});
		alertDialog.show();

	}
	/**
	 * Returns true for every key, so no key gets the default handling; in update mode Back opens
	 * the profile screen before closing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:	
			if(MMR.isRegistered == false)
			{
				this.finish();
			} else {
				intent = new Intent();
				intent.setAction(getString(R.string.ToMyProfile));
				startActivity(intent);
				this.finish();
			}
			break;
		}

		return true;
	}
	public void DisplayToast(String str) {
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_LONG);
		toast.show();
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		Utils.RegisterCrashAnalytic(this);
	}

}
