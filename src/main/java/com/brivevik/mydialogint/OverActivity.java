/*
 * Closing screen whose single button opens the main menu by action and finishes this activity.
 * Every key, back included, is consumed with no effect, so that button is the only way out.
 */
package com.brivevik.mydialogint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivevik.mydialogint.utils.Utils;

public class OverActivity extends Activity {
	MMR MMR;
	Intent intent;
	public static Context context;
	
	SharedPreferences sharedata;
	SharedPreferences.Editor sharedatab;
	
	TextView TextView_Txt;
	Button Button_Next;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        MMR = (MMR) getApplicationContext();
        context = this;
        setContentView(R.layout.over);
        
        TextView_Txt = (TextView)this.findViewById(R.id.TextView_over_text);
        
        Button_Next = (Button)findViewById(R.id.Button_over_close);
        Button_Next.setOnClickListener(new Button.OnClickListener(){
        	public void onClick(View v) {
        		intent = new Intent();
 				intent.setAction(getString(R.string.ToMainMenu));
 				startActivity(intent);
 				finish();
        	}
        });
    }
	
	/**
	 * Returns true for all keys, so back does nothing here.
	 */
	public boolean onKeyDown(int keyCoder, android.view.KeyEvent event) {
		switch(keyCoder){
	    case KeyEvent.KEYCODE_BACK: break;
	    default: break;
	    }
	    return true;
	}
	
	/**
	 * Registers crash reporting each time this screen comes to the front.
	 */
	protected void onResume() {
		super.onResume();
		Utils.RegisterCrashAnalytic(this);
	}

}
