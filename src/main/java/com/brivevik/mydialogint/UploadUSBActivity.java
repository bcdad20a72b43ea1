/*
 * Uploads, one after another, the saved sessions whose keys are in mmr.tpDNA, with acount marking
 * the current one. For each session the answer goes through API_UploadAnswer, then each file
 * listed in mmr.DF goes through API_UploadFile. A finished session is removed from local storage
 * and from the DNA key list, and the next is loaded with Getdata. After the last one, Gotolist
 * runs and its code 1 opens the item list. Save skips uploading and runs Gotolist directly. Codes
 * 2, 1001 and 100 cover the download chain and the error alerts, and every reply arrives through
 * the shared handler.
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

public class UploadUSBActivity extends Activity {
	public static Context context;
	MMR mmr;
	TextView textview;
	API_Download API_Download;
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
	Gotolist Gotolist;
	Dialog dialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object must be an MMR; it holds the session list, the counters and the
        // parsed file info that the handler steps through.
        mmr = (MMR) getApplicationContext();
        context = this;
        setContentView(R.layout.uploadus);
        textview = (TextView) findViewById(R.id.TextView_uploadus_txt);
        Button_Upload = (Button) findViewById(R.id.Button_uploadus_upload);
		Button_Upload.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				dialog = ProgressDialog.show(context, getString(R.string.duploading), getString(R.string.dwait));
				dialog.setCancelable(false);
				API_UploadAnswer = new API_UploadAnswer(handler, context, mmr.FullAnswer, mmr.LID, mmr.time, mmr.endstr);
				API_UploadAnswer.start();
			}
		});
		Button_Save = (Button) findViewById(R.id.Button_uploadus_save);
		Button_Save.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Save uploads nothing; it only runs Gotolist, whose reply code 1 is handled
				// below.
				dialog = ProgressDialog.show(context, getString(R.string.dloading), getString(R.string.dwait));
				dialog.setCancelable(false);
				Gotolist = new Gotolist(handler, context);
				Gotolist.start();
				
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
		alertDialog.setNegativeButton(button,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialog.show();
	}
    /**
     * Created during field initialisation on the main thread, so UI calls in handleMessage run on
     * the UI looper, and it exists before onCreate passes it to workers.
     */
    final Handler handler = new Handler() {
		// Receives the result codes posted by the upload/download worker threads under the "msg" key
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			int vmsg = b.getInt("msg");
			switch (vmsg) {
			case 1000:
				// The answer for the current session is stored under its key before any file work
				// starts.
				mmr.SaveAnswer(context, mmr.tpDNA[mmr.acount]);
				if(mmr.DF.equals("")){
					// With no files, an API_UploadFile with empty arguments is started anyway; the
					// 2000 branch checks DF and then moves to the next session without using
					// fcount.
					API_UploadFile = new API_UploadFile(handler, context, "","","");
					API_UploadFile.start();
					break;
				}else{					
				// The DF entries are split into question id and file name arrays kept in the same
				// index order, and the upload starts at fcount 0.
				mmr.tpfileinfo = mmr.format(mmr.DF, '|');
				mmr.fcount = 0;
				mmr.tpqid = new String[mmr.tpfileinfo.length];
				mmr.tpfname = new String[mmr.tpfileinfo.length];
				String tps[];
				for (int j = 0; j < mmr.tpfileinfo.length; j++) {
					tps = mmr.format(mmr.tpfileinfo[j], '~');
					mmr.tpqid[j] = tps[0];
					mmr.tpfname[j] = tps[1];
				}
				API_UploadFile = new API_UploadFile(handler, context, mmr.FullID, mmr.tpqid[mmr.fcount], mmr.tpfname[mmr.fcount]);
				API_UploadFile.start();
				break;
				}
							
			case 1001:
				// An answer failure stops the whole batch on an alert, and acount is left where it
				// was.
				dialog.dismiss();
				showalertdilog(getString(R.string.dwaring),
						getString(R.string.derror), getString(R.string.dok));
				break;
			case 2000:
				
				if(mmr.DF.equals("")){
					mmr.Savedata(context, mmr.tpDNA[mmr.acount]);
					// The key with its trailing '|' is passed with an empty replacement, which
					// matches the 'key|' form sessions are appended to DNA in.
					mmr.DNA = mmr.replace(mmr.tpDNA[mmr.acount]+"|", "", mmr.DNA);
					mmr.RemoveData(context, mmr.tpDNA[mmr.acount]);
					mmr.SaveDNA(context);
					mmr.acount++;
					// With two queued sessions, finishing the second raises acount to 2, which
					// equals tpDNA.length, so the list is loaded; the progress dialog stays up
					// until code 1 or 100.
					if(mmr.acount==mmr.tpDNA.length){
						Gotolist = new Gotolist(handler, context);
						Gotolist.start();
						break;
					}
					// Getdata loads the next session's fields into mmr before they are read for
					// the upload.
					mmr.Getdata(context, mmr.tpDNA[mmr.acount]);
					API_UploadAnswer = new API_UploadAnswer(handler, context, mmr.FullAnswer, mmr.LID, mmr.time, mmr.endstr);
					API_UploadAnswer.start();
					break;
				}
				
				
				mmr.Savedata(context, mmr.tpDNA[mmr.acount]);
				mmr.fcount++;
				// The session is only removed after its last file, when fcount reaches the number
				// of parsed entries.
				if(mmr.fcount==mmr.tpqid.length){
					mmr.DNA = mmr.replace(mmr.tpDNA[mmr.acount]+"|", "", mmr.DNA);
					mmr.RemoveData(context, mmr.tpDNA[mmr.acount]);
					mmr.SaveDNA(context);
					mmr.acount++;
					if(mmr.acount==mmr.tpDNA.length){
						Gotolist = new Gotolist(handler, context);
						Gotolist.start();
						break;
					}
					mmr.Getdata(context, mmr.tpDNA[mmr.acount]);
					API_UploadAnswer = new API_UploadAnswer(handler, context, mmr.FullAnswer, mmr.LID, mmr.time, mmr.endstr);
					API_UploadAnswer.start();
					break;
				}
				API_UploadFile = new API_UploadFile(handler, context, mmr.FullID, mmr.tpqid[mmr.fcount], mmr.tpfname[mmr.fcount]);
				API_UploadFile.start();
				break;
			case 1:
				dialog.dismiss();
				intent = new Intent();
				intent.setAction(getString(R.string.ToItemlist));
				startActivity(intent);
				finish();
				break;
			case 2:
				// filecount counts up through mmr.DownloadFile, and each reply starts the next
				// download until the array is exhausted.
				mmr.filecount++;
				if (mmr.filecount < mmr.DownloadFile.length) {
					API_Download = new API_Download(handler, context,
							mmr.DownloadFile[mmr.filecount]);
					API_Download.start();
					break;
				}
				dialog.dismiss();				
				// These flags are reset before the ToQuestion screen opens, and FullID is cleared
				// so a new session starts empty.
				mmr.isprofile = false;
				mmr.isRegistered = true;
				mmr.step = 0;
				mmr.FullID = "";
				intent = new Intent();
				intent.setAction(getString(R.string.ToQuestion));
				startActivity(intent);
				finish();
				break;
			case 100:
				dialog.dismiss();
				showalertdilog(getString(R.string.dwaring),
						getString(R.string.derror), getString(R.string.dok));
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
