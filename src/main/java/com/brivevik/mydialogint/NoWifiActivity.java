/*
 * Offers two choices: upload the current answers now, or save them on the device. Upload shows a
 * progress dialog and starts API_UploadAnswer, then the handler takes over. Code 1001 leads to the
 * failure screen. Code 1000 either finishes at once or starts uploading the files listed in DF one
 * at a time, each 2000 reply moving to the next, until the success screen opens. Save appends a
 * date to DNA, stores the data and DNA, and opens the item list. The fcount, tpqid and tpfname
 * fields on the shared object carry the upload progress between replies.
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
import android.widget.TextView;

import com.brivevik.mydialogint.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NoWifiActivity extends Activity{
	MMR MMR;
	Intent intent;
	TextView textview;
	public static Context context;
	
	Dialog dialog;
	AlertDialog.Builder alertDialog;
	
	SimpleDateFormat dateFormat;
	Date date;
	
	SharedPreferences sharedata;
	SharedPreferences.Editor sharedatab;
	
	API_UploadAnswer API_UploadAnswer;
	API_UploadFile API_UploadFile;
	String UserID;
	String DNA;
	
	Button  Button_Upload,Button_Save;
	
	/**
	 * Codes arrive as the int under "msg" in the data bundle. Codes not matched below are ignored,
	 * and the progress dialog stays up.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg){
			int msgid = msg.getData().getInt("msg");
			switch (msgid){
			case 1000:
				// With DF empty there are no files to send, so the answer upload alone counts as
				// success.
				if(MMR.DF.equals("")){
	            	dialog.dismiss();

					intent = new Intent();
					intent.setAction(getString(R.string.ToUploadS));
					startActivity(intent);
					finish();
				}else {
					// Each '|' piece of DF is passed through format with '~'. Its [0] goes to
					// tpqid and its [1] to tpfname at the same index, so a piece yielding fewer
					// than two parts throws. fcount restarts at 0 for this run.
					MMR.tpfileinfo = MMR.format(MMR.DF, '|');
	            	MMR.fcount = 0;
	            	MMR.tpqid = new String[MMR.tpfileinfo.length];
	        		MMR.tpfname = new String[MMR.tpfileinfo.length];

	        		for(int i = 0; i < MMR.tpfileinfo.length; i++){
	        			String tempstr[] = MMR.format(MMR.tpfileinfo[i],'~');
	        			MMR.tpqid[i] = tempstr[0];
	        			MMR.tpfname[i] = tempstr[1];
	        		}
	        		
	        		// Only the first file is started here; each later one is started from the 2000
	        		// case.
	        		API_UploadFile = new API_UploadFile(handler, context, MMR.FullID, 
							MMR.tpqid[MMR.fcount],MMR.tpfname[MMR.fcount]);
	        		API_UploadFile.start();
				}
				
				break;
			case 1001:
				dialog.dismiss();

				intent = new Intent();
				intent.setAction(getString(R.string.ToUploadUS));
				startActivity(intent);
				finish();
				break;
			case 2000:
				// With three entries, the third 2000 raises fcount to 3, which equals tpqid.length
				// and opens the success screen. Otherwise the file at the new index is sent.
				MMR.fcount++;
				if(MMR.fcount==MMR.tpqid.length){
					dialog.dismiss();

					intent = new Intent();
					intent.setAction(getString(R.string.ToUploadS));
					startActivity(intent);
					finish();
				}else{
					API_UploadFile = new API_UploadFile(handler, context, MMR.FullID, 
							MMR.tpqid[MMR.fcount],MMR.tpfname[MMR.fcount]);
	        		API_UploadFile.start();
				}
				break;
			}

		}
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        MMR = (MMR) getApplicationContext();
        context = this;
        setContentView(R.layout.nowifi);
        
        textview = (TextView)findViewById(R.id.TextView_nowifi_txt);
        
        Button_Upload =(Button)findViewById(R.id.Button_nowifi_upload);
        Button_Upload.setOnClickListener(new Button.OnClickListener(){
    		public void onClick(View v) {
    			// Not cancelable, so it stays up until a 1000-with-empty-DF, 1001, or final 2000
    			// reply dismisses it.
    			dialog = ProgressDialog.show(context, getString(R.string.duploading), getString(R.string.dwait));
    			dialog.setCancelable(false);
    			
    			API_UploadAnswer = new API_UploadAnswer(handler, context, 
    					MMR.FullAnswer, MMR.LID, 
    					MMR.time,MMR.endstr);
    			API_UploadAnswer.start();
    		}
    	});
        
        Button_Save = (Button)findViewById(R.id.Button_nowifi_save);
        Button_Save.setOnClickListener(new Button.OnClickListener(){
    		public void onClick(View v) {
    			
    			// The date is added to DNA with "|" after it, so an empty DNA becomes "<date>|".
    			// The same date goes to Savedata before SaveDNA stores the longer DNA.
    			String newdate = MMR.getDateString();
    			MMR.DNA = MMR.DNA + newdate + "|";
    			
    			MMR.Savedata(context,newdate);
    			MMR.SaveDNA(context);
    			
    			intent = new Intent();
				intent.setAction(getString(R.string.ToItemlist));
				startActivity(intent);
				finish();
    		}
    	});
    }
	
	/**
	 * Back is swallowed along with every other key, so the two buttons are the only ways off this
	 * screen.
	 */
	public boolean onKeyDown(int keyCoder, android.view.KeyEvent event) {
		switch(keyCoder){
	    case KeyEvent.KEYCODE_BACK: break;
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
	
	protected void onResume() {
		super.onResume();
		Utils.RegisterCrashAnalytic(this);
	}
}
