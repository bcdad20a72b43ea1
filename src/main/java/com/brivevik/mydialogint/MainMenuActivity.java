/*
 * Shows the main menu. It marks the shared application object as registered, wires each menu
 * button to an action, and shows or hides three badges from flags on that object. The welcome
 * button starts an API_Welcome worker behind a progress dialog. The worker reports back through
 * the handler, which closes the dialog and either opens the welcome detail screen (code 1) or
 * shows an error alert (code 100). The back key and the close button both lead to the same exit
 * confirmation.
 */
package com.brivevik.mydialogint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivevik.mydialogint.utils.Utils;

public class MainMenuActivity extends Activity {
	MMR MMR;
	/**
	 * Static so the anonymous listeners and dialog builders can reach this activity; it is set in
	 * onCreate before any listener can fire.
	 */
	public static Context context;
	Intent intent;
	
	Dialog dialog;
	AlertDialog.Builder alertDialog;
	
	API_Welcome API_Welcome;
	
	Button Button_Welcome,Button_LProect,Button_CProect,Button_Bulletin,Button_Profile,Button_Close;
	TextView TextView_WelcomeNew,TextView_LProjectNew,TextView_BulletinNew;
	
	/**
	 * Runs on the main thread and reads the int stored under "msg" in the message's data bundle.
	 * Any code other than 1 or 100 is ignored and leaves the progress dialog showing. dialog must
	 * already be set by the welcome click before a message arrives.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg){
			int msgid = msg.getData().getInt("msg");
			switch (msgid){
			case 1:
				dialog.dismiss();
				intent = new Intent();
				intent.setAction(getString(R.string.ToWelcomeDetail));
				startActivity(intent);
				break;
			case 100:
				dialog.dismiss();
				showalertdilog(getString(R.string.dwaring),
						getString(R.string.derror),
						getString(R.string.dok));
				break;
			}

		}
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The cast only succeeds when the application object is an MMR; every screen here reads
        // and writes its fields to share state.
        MMR = (MMR) getApplicationContext();
        context = this;
        setContentView(R.layout.mainmenu);
        
        MMR.isRegistered = true;
        
        Button_Welcome = (Button)findViewById(R.id.Button_mainmenu_welcome);
        Button_Welcome.setOnClickListener(new Button.OnClickListener(){
        	public void onClick(View v) {
        		// Not cancelable, so the spinner stays until the worker posts 1 or 100, the only
        		// codes that dismiss it.
        		dialog = ProgressDialog.show(context, getString(R.string.dloading), getString(R.string.dwait));
        		dialog.setCancelable(false);
        		
        		API_Welcome = new API_Welcome(handler, context);
        		API_Welcome.start();
        	}
        });
        
        Button_LProect = (Button)findViewById(R.id.Button_mainmenu_lproject);
        Button_LProect.setOnClickListener(new Button.OnClickListener(){
        	public void onClick(View v) {
        		// step is reset to 0 before the question screen opens. This screen finishes, so
        		// back from there will not return here.
        		MMR.step = 0;
        		
        		intent = new Intent();
 				intent.setAction(getString(R.string.ToQuestion));
 				startActivity(intent);
 				finish();
        	}
        });
        
        Button_CProect = (Button)findViewById(R.id.Button_mainmenu_cproject);
        Button_CProect.setOnClickListener(new Button.OnClickListener(){
        	public void onClick(View v) {
        		
        	}
        });
        
        Button_Bulletin = (Button)findViewById(R.id.Button_mainmenu_bulletins);
        Button_Bulletin.setOnClickListener(new Button.OnClickListener(){
        	public void onClick(View v) {
        		
        	}
        });
        
        Button_Profile = (Button)findViewById(R.id.Button_mainmenu_profile);
        Button_Profile.setOnClickListener(new Button.OnClickListener(){
        	public void onClick(View v) {
        		
        		intent = new Intent();
				intent.setAction(getString(R.string.ToMyProfile));
				startActivity(intent);
				finish();
        	}
        });
        
        Button_Close = (Button)findViewById(R.id.Button_mainmenu_close);
        Button_Close.setOnClickListener(new Button.OnClickListener(){
        	public void onClick(View v) {
        		exitdialog();
        	}
        });
        
        TextView_WelcomeNew = (TextView)findViewById(R.id.TextView_mainmenu_welcome);
        // The badge is hidden only when the flag equals "0" exactly; any other value, empty
        // included, shows it. A null flag would throw here.
        if(MMR.WNew.equals("0")){
        	TextView_WelcomeNew.setVisibility(View.GONE);
        }else{
        	TextView_WelcomeNew.setVisibility(View.VISIBLE);
        }
        
        TextView_LProjectNew = (TextView)findViewById(R.id.TextView_mainmenu_lproject);
        if(MMR.TNew.equals("0")){
        	TextView_LProjectNew.setVisibility(View.GONE);
        }else{
        	TextView_LProjectNew.setVisibility(View.VISIBLE);
        }
        
        TextView_BulletinNew = (TextView)findViewById(R.id.TextView_mainmenu_bulletins);
        if(MMR.BNew.equals("0")){
        	TextView_BulletinNew.setVisibility(View.GONE);
        }else{
        	TextView_BulletinNew.setVisibility(View.VISIBLE);
        }
    }
	
	/**
	 * Returns true for every key, so all keys are consumed; only back has an effect.
	 */
	public boolean onKeyDown(int keyCoder, android.view.KeyEvent event) {
		switch(keyCoder){
	    case KeyEvent.KEYCODE_BACK: exitdialog(); break;
	    default: break;
	    }
	    return true;
	}

	/**
	 * Builds and shows an alert with a single button that only closes it.
	 */
	void showalertdilog(String title,String msg,String button){
		alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);
		alertDialog.setNegativeButton(button, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			return;
			}
			});
		alertDialog.show();
	       		
	}
	
	protected void exitdialog() {
		AlertDialog.Builder build = new AlertDialog.Builder(context);
		build.setMessage(getString(R.string.dexit));
		build.setTitle(getString(R.string.dtipexit));
		build.setPositiveButton(getString(R.string.dyes),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Ends the app's whole process instead of just finishing this activity.
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		});

		build.setNegativeButton(getString(R.string.dno),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});

		build.create().show();
	}
	/**
	 * Registers crash reporting each time this screen comes to the front.
	 */
	protected void onResume() {
		super.onResume();
		Utils.RegisterCrashAnalytic(this);
	}
 }
