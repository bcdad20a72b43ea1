/*
 * Shows the screen that follows a finished upload. Its close button restores the default locale,
 * opens the item list action and finishes this activity. Because every key press is consumed, the
 * button is the only way out.
 */
package com.brivevik.mydialogint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivevik.mydialogint.utils.Constantfile;
import com.brivevik.mydialogint.utils.Utils;

public class UploadSActivity extends Activity {
	Button button;
	TextView textview;
	Intent intent;
	public static Context context;
	MMR MMR;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		MMR = (MMR) getApplicationContext();
		setContentView(R.layout.uploads);
		textview=(TextView)findViewById(R.id.TextView_uploads_txt);
		button=(Button)findViewById(R.id.Button_uploads_close);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String lang= Constantfile.getInstance().getDefaultlocale();
				Utils.getInstance().updateLanguage(lang);
				intent = new Intent();
				intent.setAction(getString(R.string.ToItemlist));
				startActivity(intent);
				finish();
			}
		});

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// All keys, including back, are consumed.
		return true;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Crash reporting is registered on every resume, as in the survey screen.
		Utils.RegisterCrashAnalytic(this);
	}

}
