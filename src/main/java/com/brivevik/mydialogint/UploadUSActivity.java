/*
 * Finishes a recorded session by either uploading it or saving it on the device. Upload sends the
 * answer fields held in the shared MMR application object through API_UploadAnswer. If MMR.DF is
 * non-empty, its files then go up one at a time through API_UploadFile, with each worker reporting
 * back to handler by a result code. The chain ends on the ToUploadS action, and an answer failure
 * (1001) reopens this screen through ToUploadUS. Save instead stores the session under a new date
 * key and opens the item list.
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

public class UploadUSActivity extends Activity {
	/**
	 * Static so the click listeners, dialogs and worker threads can all reach this activity; it is
	 * reassigned on every onCreate.
	 */
	public static Context context;
	MMR MMR;
	TextView textview;
	API_UploadAnswer API_UploadAnswer;
	API_UploadFile API_UploadFile;
	Button Button_Upload,Button_Save;
	Intent intent;
	String  UserID,DNA;
	SharedPreferences sharedata;
	SharedPreferences.Editor sharedatab;
	Date date;
	SimpleDateFormat dateFormat;
	AlertDialog.Builder alertDialog;
	Dialog dialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object must be an MMR, or this cast throws; MMR carries all session
        // state between screens and workers.
        MMR = (MMR) getApplicationContext();
        context = this;
        setContentView(R.layout.uploadus);
        textview = (TextView) findViewById(R.id.TextView_uploadus_txt);
        Button_Upload = (Button) findViewById(R.id.Button_uploadus_upload);
		Button_Upload.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Not cancelable, so the dialog stays up until a handler branch dismisses it on a
				// finishing code.
				dialog = ProgressDialog.show(context, getString(R.string.duploading), getString(R.string.dwait));
				dialog.setCancelable(false);
				API_UploadAnswer = new API_UploadAnswer(handler, context, MMR.FullAnswer, MMR.LID, MMR.time, MMR.endstr);
				API_UploadAnswer.start();
			}
		});
		Button_Save = (Button) findViewById(R.id.Button_uploadus_save);
		Button_Save.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				String newdate = MMR.getDateString();
				// Each saved session adds its date key plus a '|' separator, so DNA is a
				// '|'-separated list of keys that SaveDNA persists after Savedata stores the
				// session.
				MMR.DNA += newdate+"|";
				MMR.Savedata(context, newdate);
				MMR.SaveDNA(context);
				intent = new Intent();
				intent.setAction(getString(R.string.ToItemlist));
				startActivity(intent);
				// Finishing removes this screen from the back stack, since it only makes sense for
				// the session just recorded.
				finish();
			}
		});
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// All keys are swallowed while on this screen
		return true;
	}

	void showalertdilog(String title, String msg, String button) {
		alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);
		// The listener is empty because an AlertDialog button click already closes the dialog.
		alertDialog.setNegativeButton(button,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialog.show();
	}
    /**
     * Built during field initialisation, before onCreate, on the main thread, so its messages run
     * on the UI looper and it already exists when the buttons hand it to workers.
     */
    final Handler handler = new Handler() {
		// Receives the result codes posted by the upload worker threads under the "msg" key
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			int vmsg = b.getInt("msg");

			switch (vmsg) {
			case 1000:
				// An empty DF means the answer had no files, so success goes straight to the next
				// screen.
				if(MMR.DF.equals("")){
					dialog.dismiss();
					intent = new Intent();
					intent.setAction(getString(R.string.ToUploadS));
					startActivity(intent);
					finish();
					break;
				}
				// Each '|' piece of DF is formatted again on '~'; its first part is the question
				// id and its second the file name, kept in matching index order.
				MMR.tpfileinfo = MMR.format(MMR.DF, '|');
				MMR.fcount = 0;
				MMR.tpqid = new String[MMR.tpfileinfo.length];
				MMR.tpfname = new String[MMR.tpfileinfo.length];
				String tps[];
				for (int j = 0; j < MMR.tpfileinfo.length; j++) {
					tps = MMR.format(MMR.tpfileinfo[j], '~');
					MMR.tpqid[j] = tps[0];
					MMR.tpfname[j] = tps[1];
				}
				// Only the first file is started here; each later one is started from the 2000
				// branch.
				API_UploadFile = new API_UploadFile(handler, context, MMR.FullID, MMR.tpqid[MMR.fcount], MMR.tpfname[MMR.fcount]);
				API_UploadFile.start();
				break;
			case 1001:
				dialog.dismiss();
				intent = new Intent();
				intent.setAction(getString(R.string.ToUploadUS));
				startActivity(intent);
				finish();
				break;
			case 2000:
				// With three files, the third 2000 raises fcount to 3, which equals tpqid.length,
				// so the chain ends.
				MMR.fcount++;
				if(MMR.fcount==MMR.tpqid.length){
					dialog.dismiss();
					intent = new Intent();
					intent.setAction(getString(R.string.ToUploadS));
					startActivity(intent);
					finish();
					break;
				}
				API_UploadFile = new API_UploadFile(handler, context, MMR.FullID, MMR.tpqid[MMR.fcount], MMR.tpfname[MMR.fcount]);
				API_UploadFile.start();
				break;
			default:
				break;

			}

		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		Utils.RegisterCrashAnalytic(this);
	}

}
