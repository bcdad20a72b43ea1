/*
 * Lets the user enter or edit age, gender, mobile, email and city, prefilled from the application
 * object's U-prefixed fields, then sends them on a background API thread. The Next click checks
 * the input and copies it into the app's User-prefixed staging fields. It then shows a
 * non-cancelable progress dialog and starts API_Register or API_InfoUpdate, depending on
 * app.isRegistered. Results come back as bundle messages to the handler, which copies the staged
 * values into the U-prefixed fields only on success and then routes to the photo step or the
 * profile screen. The back paths go to the welcome or profile screen, chosen by the same flag.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brivevik.mydialogint.utils.Utils;

import java.util.List;

public class RegisterActivity extends Activity{
	Intent intent;
	/**
	 * Set in onCreate. The handler later uses instance to finish this activity, and context backs
	 * the dialogs and adapters.
	 */
	public static Context context;
	public static RegisterActivity instance = null; 
	// MMR
	MMR app;
	
	// API
	API_Register API_Register;
	API_InfoUpdate API_InfoUpdate;
	
	
	// UI
	Button Button_Back,Button_Next;
	TextView TextViewAge,TextViewGender,TextViewCity;
	EditText EditTextMobile,EditTextEmail,EditTextCity;
	Spinner SpinnerAge,SpinnerGender;
	/**
	 * agei and sexi hold the initial spinner positions computed in onCreate from the stored age
	 * and gender.
	 */
	int agei,sexi,cityi;
	
	// Adapter
	ArrayAdapter<String> adapter;
	private static String[] Age;
	/**
	 * Row 0 holds the labels shown in the gender spinner and row 1 holds the code stored for the
	 * same position, so position 1 shows Female and yields "2".
	 */
	private static String[][] Sex = {{"Male", "Female"},{
	"1","2"
	}};
	
	// AlertDialog
	AlertDialog.Builder alertDialog;
	
	/**
	 * Inclusive age range: 99 - 16 + 1 = 84 spinner entries, with "16" at position 0 through "99"
	 * at position 83.
	 */
	int startage = 16,endage = 99; 
	/**
	 * Working values for the form. The spinners write UserAge and UserSex when an item is
	 * selected, and the text fields are read into the rest on Next.
	 */
	String UserAge = "", UserSex = "", UserMobile = "", UserEmail = "", UserCity = ""; 
	List<String> allnum;
	
	Dialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Get Global Resources
		app = ((MMR) this.getApplicationContext());
		context = this;
		instance = this;

		
		setContentView(R.layout.register);

		SpinnerAge = (Spinner)findViewById(R.id.Spinner_register_age);
		adapter = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		Age = new String[endage - startage + 1];
				
		for(int i=0;i < Age.length;i++){
			Age[i] = String.valueOf(startage + i);
			adapter.add(Age[i]);
		}

		UserAge = app.UAge;
		// Maps the stored age to a spinner position, e.g. "30" - 16 = 14. Integer.parseInt throws
		// NumberFormatException if app.UAge is not numeric, and an age outside 16..99 gives an
		// index outside 0..83.
		agei = Integer.parseInt(app.UAge)-startage;
		
		
		SpinnerAge.setAdapter(adapter);
		SpinnerAge.setSelection(agei);
		
		SpinnerAge.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the label itself, since each label is the age number as text.
				UserAge = Age[position];
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}
        });
		
		
		SpinnerGender = (Spinner)findViewById(R.id.Spinner_register_gender);
		adapter = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		for(int i=0;i < Sex[0].length;i++){
			adapter.add(Sex[0][i]);
		}


		UserSex = app.UGender;
		SpinnerGender.setAdapter(adapter);
		// Gender codes are 1-based while spinner positions are 0-based, so code "1" selects Male
		// at position 0.
		sexi = Integer.parseInt(app.UGender)-1;
		SpinnerGender.setSelection(sexi);
		
		SpinnerGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the code from row 1 rather than the label, so UserSex keeps the same form
				// as app.UGender.
				UserSex = Sex[1][position];
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}
        });
		

		adapter = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		UserCity = app.UCity;
		
		EditTextMobile = (EditText)findViewById(R.id.EditText_register_mobile);
		EditTextMobile.setText(app.UMobile);
		EditTextEmail = (EditText)findViewById(R.id.EditText_register_email);
		EditTextEmail.setText(app.UEmail);
		EditTextCity = (EditText)findViewById(R.id.EditText_register_city);
		EditTextCity.setText(app.UCity);
		
		Button_Back = (Button)findViewById(R.id.Button_register_back);
		Button_Back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
			   // Unregistered users are sent to the welcome action and registered ones to the
			   // profile action. This activity finishes in both cases.
			   if(!app.isRegistered){
	               intent = new Intent();
	               intent.setAction(getString(R.string.ToWelcome));
	               startActivity(intent);
	               finish();
			   }else{
				  
				   intent = new Intent();
	               intent.setAction(getString(R.string.ToMyProfile));
	               startActivity(intent);
	               finish();
				   
			   }
			}
	    });
		
		Button_Next = (Button)findViewById(R.id.Button_register_next);
		
		// The same button serves both sign-up and profile edit, so its label follows the
		// registration flag.
		if(!app.isRegistered){
			Button_Next.setText(getString(R.string.bnext));
		}else{
			Button_Next.setText(getString(R.string.bupdate));
		}
		
		Button_Next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UserMobile = EditTextMobile.getText().toString().trim(); 
				UserEmail = EditTextEmail.getText().toString().trim();
				UserCity = EditTextCity.getText().toString().trim();
				
				// Mobile and email are required after trimming. City may be left blank.
				if(UserMobile.equals("")||UserEmail.equals("")){
					showalertdilog(getString(R.string.dwaring),getString(R.string.dfall),getString(R.string.dok)); 	
				}else{
					// Values go into the User-prefixed staging fields, not the U-prefixed ones, so
					// a failed request leaves the prefill values unchanged until the handler
					// reports success.
					app.UserGender = UserSex;
					app.UserAge = UserAge;
					app.UserMobile = UserMobile;
					app.UserEmail = UserEmail;
					app.UserCity = UserCity;
					MMR.UserPartner = app.UPartner;
					
					if(!app.isRegistered){										

						dialog = ProgressDialog.show(context, getString(R.string.duploading),
				                getString(R.string.dwait));
						
						// Non-cancelable, so the form stays blocked until the handler receives a
						// result and dismisses the dialog.
						dialog.setCancelable(false);
						
						// The thread is given the handler so it can post its result code back. The
						// dialog field must already be set at this point because the handled
						// result cases dismiss it.
						API_Register = new API_Register(handler,context);
				   	    API_Register.start();
																	    
					}else{
						dialog = ProgressDialog.show(context, getString(R.string.duploading),
				                getString(R.string.dwait));
						
						dialog.setCancelable(false);
						
						API_InfoUpdate = new API_InfoUpdate(handler,context);
				   	    API_InfoUpdate.start();
						
					}
				}
											
				
			}
	    });
    
	}
	
	 /**
	  * Reads the int under "msg" in the message bundle: 1 (1000 from API_Register) is success, 2 (3) shows the
	  * already-registered warning and 100 the generic error. Any other value is ignored and leaves
	  * the progress dialog showing.
	  */
	 final Handler handler = new Handler() {
	        // The no-argument Handler is built during field initialization, so it binds to the
	        // Looper of the thread constructing the activity. handleMessage therefore runs on that
	        // thread, where dialogs and activities can be touched.
	        @Override
	        public void handleMessage(Message msg) {
	        	
	        	Bundle bundle = msg.getData();
				int what = bundle.getInt("msg");
	        	switch(what) {
				   case 1: case 1000:
					   dialog.dismiss();
					   // Success commits the staged values to the fields the form prefills from,
					   // so reopening the screen shows what the request sent.
					   app.UGender = app.UserGender;
					   
					   app.UAge = app.UserAge;
					   app.UMobile = app.UserMobile;
					   app.UEmail = app.UserEmail;
					   app.UCity = app.UserCity;
					   app.UPartner = MMR.UserPartner;
					   
					   if(!app.isRegistered){
						   // Runs after the copy above, so the stored mobile and email are the new
						   // values.
						   SaveUserInfo();
						   app.isprofile = false;
						   intent = new Intent();
				           intent.setAction(getString(R.string.ToPhoto));
				           startActivity(intent);
				           
				           // Finishes the activity held in the static reference, which onCreate
				           // sets to the most recently created RegisterActivity.
				           if (RegisterActivity.instance != null){
				        	   RegisterActivity.instance.finish();
				           }
	
					   }else{
						   intent = new Intent();
				           intent.setAction(getString(R.string.ToMyProfile));
				           startActivity(intent);
				           DisplayToast(getString(R.string.tupdates));
					   }
					   
					   finish();
				   break;
				   
				   case 2: case 3:
					   dialog.dismiss();
					   showalertdilog(getString(R.string.dwaring),getString(R.string.dregisterd),getString(R.string.dok)); 
				   break;
	                
				   case 100:
					   dialog.dismiss();
					   showalertdilog(getString(R.string.dwaring),getString(R.string.derror),getString(R.string.dok)); 
				   break;
				   
				   default:
				   break;  
	        	}
	        }
	 };
	
	/**
	 * Shows a one-button alert. The button's listener is empty, so clicking it only closes the
	 * dialog.
	 */
	void showalertdilog(String title,String msg,String button){
		
		alertDialog = new AlertDialog.Builder(context);
	    alertDialog.setTitle(title);  
	    alertDialog.setMessage(msg);  
	    alertDialog.setNegativeButton(button,new DialogInterface.OnClickListener(){
	    	 public void onClick(DialogInterface dialog, int which) {
	    	 }
	    	 
	   });
	   
	   alertDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	// The back key follows the same routing as the Back button. Returning true for every key code
	// marks all key presses as consumed, so no key gets its default handling.
	switch (keyCode) {
	case KeyEvent.KEYCODE_BACK:
		     if(!app.isRegistered){
               intent = new Intent();
               intent.setAction(getString(R.string.ToWelcome));
               startActivity(intent);
               finish();
			   }else{
				   intent = new Intent();
	               intent.setAction(getString(R.string.ToMyProfile));
	               startActivity(intent);
	               finish();
			   }
		     break;
	default:
			break;
	}
	return true;
	}
	
	void SaveUserInfo() {
		  // Writes to a private preferences file named after the app_name string. commit() writes
		  // synchronously before returning.
		  SharedPreferences sd = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
		  SharedPreferences.Editor sharedata = sd.edit();
		  sharedata.putString("UserID", app.Uid);
		  sharedata.putString("UserMobile", app.UMobile);
		  sharedata.putString("UserEmail", app.UEmail);
		  sharedata.commit();	
	}

	public void DisplayToast(String message){
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
	}
	
	@Override
	protected void onResume() {
	  super.onResume();
	  Utils.RegisterCrashAnalytic(this);
	 }
	
}
