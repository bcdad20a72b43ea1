/*
 * Profile menu screen. It sets isprofile on the shared application object, and each of its five
 * buttons opens another screen by an action string from resources, then finishes this one. The
 * back key acts like the back button and starts the main menu again, since no earlier screen is
 * kept to return to.
 */
package com.brivevik.mydialogint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.brivevik.mydialogint.utils.Utils;

public class MyProfileActivity extends Activity {
	MMR MMR;
	Intent intent;
	/**
	 * Static so the button listeners can reach this activity; it is set before any of them can
	 * run.
	 */
	public static Context context;
	
	Button Button_Info,Button_Partener,Button_Photo,Button_Video,Button_Back;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        MMR = (MMR) getApplicationContext();
        // Set to true on every creation; nothing in this screen resets it.
        MMR.isprofile = true;
        context = this;
        setContentView(R.layout.myprofile);
        
        Button_Info = (Button)findViewById(R.id.Button_myprofile_info);
        Button_Info.setOnClickListener(new Button.OnClickListener(){
        	public void onClick(View v) {
				intent = new Intent();
				intent.setAction(getString(R.string.ToRegister));
				startActivity(intent);
				// Finishing keeps this screen off the back stack, so leaving the next screen does
				// not land here.
				finish();
        	}
        });
        
        Button_Partener = (Button)findViewById(R.id.Button_myprofile_partner);
        Button_Partener.setOnClickListener(new Button.OnClickListener(){
        	public void onClick(View v) {
        		intent = new Intent();
				intent.setAction(getString(R.string.ToPJCode));
				startActivity(intent);
				finish();
        	}
        });
        
        Button_Photo = (Button)findViewById(R.id.Button_myprofile_photo);
        Button_Photo.setOnClickListener(new Button.OnClickListener(){
        	public void onClick(View v) {
				intent = new Intent();
				intent.setAction(getString(R.string.ToPhoto));
				startActivity(intent);
				finish();
        	}
        });
        
        Button_Video = (Button)findViewById(R.id.Button_myprofile_video);
        Button_Video.setOnClickListener(new Button.OnClickListener(){
        	public void onClick(View v) {
        		intent = new Intent();
				intent.setAction(getString(R.string.ToVideo));
				startActivity(intent);
				finish();
        	}
        });
        
        Button_Back = (Button)findViewById(R.id.Button_myprofile_back);
        Button_Back.setOnClickListener(new Button.OnClickListener(){
        	public void onClick(View v) {
        		intent = new Intent();
				intent.setAction(getString(R.string.ToMainMenu));
				startActivity(intent);
				finish();
        	}
        });
        
    }
	
	/**
	 * MainMenuActivity finishes itself when it opens this screen, so back starts the main menu
	 * again by its action rather than popping the stack. Returning true swallows every other key.
	 */
	public boolean onKeyDown(int keyCoder, android.view.KeyEvent event) {
		switch(keyCoder){
	    case KeyEvent.KEYCODE_BACK: 
	    	intent = new Intent();
			intent.setAction(getString(R.string.ToMainMenu));
			startActivity(intent);
			finish();
	    	break;
	    default: break;
	    }
	    return true;
	}
	
	protected void onResume() {
		super.onResume();
		Utils.RegisterCrashAnalytic(this);
	}

}
