/*
 * Shows the start screen and routes the user from the user data saved in shared preferences. Next
 * either opens a login dialog, loads data on a Gotolist thread, or goes straight to the next
 * screen. Login and list loading run on API_Login and Gotolist threads, which get the shared
 * handler; its message codes dismiss the progress dialog and then warn, save the user and move on,
 * or just move on. The register button asks for a Project ID and checks it with a server call in
 * an AsyncTask. When the ID is accepted, it opens RegisterNewScreen.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivevik.mydialogint.register.RegisterNewScreen;
import com.brivevik.mydialogint.utils.Constantfile;
import com.brivevik.mydialogint.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WelcomeActivity extends Activity 
							 implements View.OnClickListener{
	
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog, so the two values must
	 * stay distinct.
	 */
	public static final int DIALOG_LOGIN = 3;
	public static final int DIALOG_REGISTER = 4;
	Button mbuttonRegister;
	Button Button_Next;
	TextView TextView_Txt;
	Intent intent;
	Gotolist Gotolist;
	API_Login  API_Login;
	Dialog dialog;
	/**
	 * Static so the listeners and the task can reach it; set to this activity in onCreate and used
	 * as the context for the alert and progress dialogs.
	 */
	public static Context mcontext;
	EditText eemail,emobile;
	MMR MMR;
	String errorcode=null;
	AlertDialog.Builder alertDialog;
	SharedPreferences sharedata;
	SharedPreferences.Editor sharedatab;
	/**
	 * Holds the running registration task and is set back to null at the end of its onPostExecute.
	 */
	AsyncTask<String, Void, String> mAsync;
	String UserEmail ,UserMobile;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// MMR must be fetched before GetUserInfo, which writes MMR.Uid. A non-empty stored id
		// calls GetDNA at once, before the layout is set.
		MMR = (MMR)getApplicationContext();
		mcontext = this;
		GetUserInfo();
		if(!MMR.Uid.equals("")){
			MMR.GetDNA(mcontext);
		}
		setContentView(R.layout.welcome);
		
		mbuttonRegister = (Button)findViewById(R.id.Button_newUser);
		Button_Next = (Button)findViewById(R.id.Button_welcome_next);
		TextView_Txt = (TextView)findViewById(R.id.TextView_welcome_txt);
		
		Button_Next.setOnClickListener(this);
		mbuttonRegister.setOnClickListener(this);
		
		String locale = Locale.getDefault().getLanguage();
		
		Utils.getInstance().e("", " Locale -- > "+locale);
		
		// Fills the default locale only while Constantfile has none, lower-cased and trimmed (a
		// language "en" is stored as "en"); later starts keep the stored value.
		if(Constantfile.getInstance().getDefaultlocale() == null){
			
			if(locale!=null){
				Constantfile.getInstance().setDefaultlocale(locale.toLowerCase().trim());
			}
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including a return from another screen, not only after onCreate.
		if(MMR!= null)
				MMR.gcmCall(this);
	}
	/**
	 * Reads the same three keys SaveUserInfo writes. Missing keys become empty strings, and an
	 * empty UserID is what onClick treats as having no user.
	 */
	void GetUserInfo(){
		SharedPreferences sharedata = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
		UserMobile = sharedata.getString("UserMobile", "");
		UserEmail = sharedata.getString("UserEmail", "");
		MMR.Uid = sharedata.getString("UserID", "");
		
	}
	private Dialog buildDialogLogin(Context context) {

		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.alert_dialog_login, null);
		
		
		// This local eemail shadows the field; the button listener reads this view's text when
		// pressed.
		final EditText eemail = (EditText)textEntryView.findViewById(R.id.login_email_edit);
		eemail.setText("");
		AlertDialog.Builder MyDialog = new AlertDialog.Builder(context);
			MyDialog.setView(textEntryView);
			MyDialog.setPositiveButton(getString(R.string.dlogin),
					new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface mdialog, int whichButton) {
						
						 // Blank or whitespace-only input shows a warning and starts no request.
						 // Otherwise the trimmed email goes into UserEmail so the handler can save
						 // it on success.
						 if(eemail.getText().toString().trim().length() ==0){
							 showalertdilog(getString(R.string.dwaring),getString(R.string.denter)+" Email id",getString(R.string.dok));
						 }
						 else {
							UserEmail = eemail.getText().toString().trim();
							// The progress dialog cannot be cancelled by the user; only the
							// handler dismisses it once a result code arrives.
							dialog = ProgressDialog.show(mcontext,getString(R.string.dloading),getString(R.string.dwait));
							dialog.setCancelable(false);
							API_Login = new API_Login(handler,mcontext,UserEmail,MMR.GCM_REGID);
							API_Login.start();
						}
					}
			});
		
		return MyDialog.create();
	}
	
	private Dialog buildDialogRegister(Context context) {

		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.alert_dialog_login, null);
		
		TextView text =(TextView) textEntryView.findViewById(R.id.login_email_txt);
		text.setText("Please enter the Project ID provided");
		
		final EditText eemail = (EditText)textEntryView.findViewById(R.id.login_email_edit);
		eemail.setText("");
		AlertDialog.Builder MyDialog = new AlertDialog.Builder(context);
			MyDialog.setView(textEntryView);
			MyDialog.setPositiveButton(getString(R.string.dregister),
					new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface mdialog, int whichButton) {
						
						 if(eemail.getText().toString().trim().length() ==0){
							 showalertdilog(getString(R.string.dwaring),getString(R.string.denter)+" the Project ID provided",getString(R.string.dok));
						 }
						 else {
							String udid = eemail.getText().toString().trim();
							registerUserAPI(udid);
						}
					}
			});
		
		return MyDialog.create();
	}
	
	
	/**
	 * With managed dialogs, this runs only the first time an id is shown and the same dialog is
	 * reused afterwards, so the input fields are emptied only when first built. Unknown ids yield
	 * null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_LOGIN:
				
				dialog = buildDialogLogin(mcontext);
				break;
			case DIALOG_REGISTER:
				dialog = buildDialogRegister(mcontext);
				break;
			default:
				dialog = null;
				
				break;
		}
		return dialog;
	}
	
	/**
	 * Shared warning builder. Its button re-opens the login dialog only while showlogin is 1,
	 * which handler code 2 sets and code 100 clears.
	 */
	void showalertdilog(String title,String msg,String button){
		alertDialog = new AlertDialog.Builder(mcontext);
		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);
		alertDialog.setNegativeButton(button,
	            new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// After a failed login, offer the login dialog again
					if(showlogin==1){
						showDialog(DIALOG_LOGIN);
					}
				}
			});
		alertDialog.show();
	}
	/**
	 * commit writes synchronously, so the values are stored before the handler starts the next
	 * screen and finishes.
	 */
	void SaveUserInfo(){
		
		SharedPreferences.Editor sharedatab = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE).edit();
		sharedatab.putString("UserMobile", MMR.UMobile);
		sharedatab.putString("UserEmail", MMR.UEmail);
		sharedatab.putString("UserID", MMR.Uid);
		
		sharedatab.commit();
	}
	int showlogin;
	
	
	
	/**
	 * Built in a field initializer, so it binds to the main thread's looper and its messages run
	 * on the UI thread, where dialogs and activities can be started.
	 */
	final Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			
			// Reads the "msg" int from the message data. 100 warns without re-offering login; 1
			// saves the user and opens the item list; 2 warns and re-offers login; 99 opens the
			// ToComeBack screen. Any other value, including a missing key read as 0, does nothing.
			switch (msg.getData().getInt("msg")) {
				case 100:
					showlogin=0;
					dialog.dismiss();
					showalertdilog(getString(R.string.dwaring),getString(R.string.derror),getString(R.string.dok));
					break;
				case 1:
									
					// MMR fields are set first because SaveUserInfo reads them; Uid is saved as
					// MMR holds it at that moment.
					MMR.UEmail = UserEmail;
					MMR.UMobile = UserMobile;
					
					SaveUserInfo();
					
					dialog.dismiss();
					MMR.setRegistered(true);
					intent = new Intent();
					intent.setAction(getString(R.string.ToItemlist));
					intent.putExtra("surveryId", "");
					startActivity(intent);
					finish();
					break;	
				case 2:
					showlogin=1;
					dialog.dismiss();
					showalertdilog(getString(R.string.dwaring),getString(R.string.dlogine),getString(R.string.dok));
					break;
				case 99:
					dialog.dismiss();
					intent = new Intent();
					intent.setAction(getString(R.string.ToComeBack));
					startActivity(intent);
					finish();
					break;
				default:
				break;
				
			}
			
		} 
	};
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	        	
	        	exitdialog();
	          
	            break;
	    }
	    // Returning true for Back consumes the key, so the activity is not finished and only the
	    // exit prompt appears; other keys get default handling.
	    return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	protected void exitdialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
	    builder.setMessage(getString(R.string.dexit));
	    builder.setTitle(getString(R.string.dtipexit));
	    builder.setPositiveButton(getString(R.string.dyes),
	    		new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Yes ends the whole process, not just this activity; No only closes the
					// prompt.
					android.os.Process.killProcess(android.os.Process.myPid());
			    	System.exit(0);
					return;
				}
			});
	    builder.setNegativeButton(getString(R.string.dno),
	    		new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					return;
				}
			});
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.Button_welcome_next:
			
			// No saved user id opens login. A user id with empty DNA loads on a Gotolist thread
			// behind a progress dialog. Otherwise it goes straight to the ToComeBack screen.
			if( MMR.Uid.equals("") ){
				showDialog(DIALOG_LOGIN);
			}else if(MMR.DNA.equals("")){
				
				dialog = ProgressDialog.show(mcontext,getString(R.string.dloading),getString(R.string.dwait));
				dialog.setCancelable(false);
				Gotolist = new Gotolist(handler,mcontext);
				Gotolist.start();
			}else{
				intent = new Intent();
				intent.setAction(getString(R.string.ToComeBack));
				startActivity(intent);
				finish();
			}	
			break;
		case R.id.Button_newUser:
			showDialog(DIALOG_REGISTER);
			break;
		}	
	}
	
	private void registerUserAPI(String udid) {
		mAsync = new AsyncTask<String, Void, String>() {
		
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				try{
					dialog = ProgressDialog.show(mcontext,getString(R.string.dloading),getString(R.string.dwait));
				}catch (Exception e) {
				}
			}
			
			@Override
			protected String doInBackground(String... params) {
				String result = null;
				// Targets port 8333 on Constantfile's SERVER_HOST with the project id as the Udid
				// parameter; any exception leaves result null.
				String URL = "http://" + Constantfile.getInstance().SERVER_HOST + ":8333/GetPrimarySurvey.ashx?";
				try{
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		            nameValuePairs.add(new BasicNameValuePair("Udid", udid));
		            result = Utils.getInstance().RunAPI(URL,nameValuePairs);
		            
				}catch (Exception e) {
					Utils.getInstance().e("Register API", "Exception : " + e.getMessage());
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Log.e("", "result   :"+ result);
				// A null result only closes the progress dialog, and an empty one also closes it
				// with no message. A non-empty result is checked: a rejected ID shows a warning;
				// an accepted one is stored in MMR.UserPartner before RegisterNewScreen opens and
				// this activity finishes.
				if (result != null) {
					try {
						if (result.trim().length() > 0){
							boolean isCorrectUDID = Utils.getInstance().isUDIDcorrect(result, WelcomeActivity.this);
							if(!isCorrectUDID){
								showalertdilog(getString(R.string.dwaring),"Incorrect Project ID ",getString(R.string.dok));
							}else{
								MMR.UserPartner = udid;
					               Intent intent = new Intent(mcontext,RegisterNewScreen.class);
					               startActivity(intent);
					               finish(); 	
							}
				        }
					} catch (Exception e) {
					} finally {
						// The finally block closes the progress dialog even when the check throws.
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
							dialog = null;
						}
					}
				} else {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						dialog = null;
					}
				}
		
				mAsync = null;
			}
		};
		Utils.getInstance().runonAsynTask(mAsync);

	
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume, not just on creation.
		Utils.RegisterCrashAnalytic(this);
	}
}
