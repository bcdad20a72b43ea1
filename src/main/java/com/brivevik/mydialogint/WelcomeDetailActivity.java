/*
 * Shows the welcome detail text taken from MMR.welcomedetail, read once in onCreate. Its back
 * button only finishes the activity, returning to whatever screen started it. Crash reporting is
 * registered on each resume.
 */
package com.brivevik.mydialogint;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivevik.mydialogint.utils.Utils;

public class WelcomeDetailActivity extends Activity {

	Button Button_Back;
	public static Context context;
	MMR MMR;
	TextView TextView_Txt;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MMR = (MMR)getApplicationContext();
		context = this;
		setContentView(R.layout.welcomedetail);
		
		TextView_Txt = (TextView)findViewById(R.id.TextView_welcomedetail_txt);
		
		TextView_Txt.setText(MMR.welcomedetail);
		
		Button_Back  = (Button)findViewById(R.id.Button_welcomedetail_back);
		
		Button_Back.setOnClickListener(new View.OnClickListener() {
			
			
			public void onClick(View v) {
				finish();
				
			}
		});
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		Utils.RegisterCrashAnalytic(this);
	}
	
}
