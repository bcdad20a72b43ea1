/*
 * Collects a free-text answer, saves it as a UTF-8 text file under MMR.ALBUM_PATH and records it
 * in the shared MMR.DF list. It then either moves to the next question or, when MMR.nxetstep is
 * -1, uploads the whole survey. The upload starts API_UploadAnswer, whose replies arrive in
 * handler. On code 1000 the handler parses MMR.DF and sends the saved files one at a time with
 * API_UploadFile, starting each next upload from the 2000 reply. All progress state lives in the
 * MMR application object, so step, nxetstep and DF must already be set when this screen acts on
 * them.
 */
package com.brivevik.mydialogint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brivevik.mydialogint.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TextActivity extends Activity {
	/**
	 * Set to this activity in onCreate; the dialogs and API objects use it, so it has to be set
	 * before any click is handled.
	 */
	public static Context context;
	MMR MMR;
	Intent intent;
	EditText EditText_Txt;
	Button Button_Next;
	/**
	 * Chosen once per activity instance, so repeated taps of Next rewrite the same file rather
	 * than creating new ones.
	 */
	String filename;
	File file;
	OutputStreamWriter osw;
	SimpleDateFormat dateFormat;
	Date date;
	Dialog dialog;
	AlertDialog.Builder alertDialog;
	API_UploadAnswer API_UploadAnswer;
	API_UploadFile API_UploadFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MMR= (MMR) getApplicationContext();
		context=this;
		setContentView(R.layout.textview);
		MMR.cansave=true;
		EditText_Txt= (EditText) findViewById(R.id.EditText_textview_text);
		Button_Next= (Button) findViewById(R.id.Button_textview_next);
		Button_Next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(EditText_Txt.getText().toString().trim().length()>0){
					if(filename==null){filename=getFileName();}
					file = new File(MMR.ALBUM_PATH,filename);
				    // Removing any earlier file means the new text replaces an earlier save
				    // instead of adding to it.
				    if (file.exists()) {file.delete();}
				    try {
				         file.createNewFile();
				         osw=new OutputStreamWriter(new FileOutputStream(file),"utf-8");
				         try {
				         osw.write(EditText_Txt.getText().toString().trim());
				         } finally {
				         osw.close();
				         }
				       }catch (Exception e) {
				             e.printStackTrace();
				             // Nothing is queued for a file that was not written; the user can try again.
				             showalertdilog(getString(R.string.dwaring), getString(R.string.derror), getString(R.string.dok));
				             return;
				           }
				    // Each saved answer appends "questionID~filename~|" to DF once, e.g. "Q3~a.txt~|";
				    // case 1000 later splits it on '|' and then on '~'.
				    if(!MMR.DF.contains(MMR.QuestionID[MMR.step]+"~"+filename+"~|")){MMR.DF=MMR.DF+MMR.QuestionID[MMR.step]+"~"+filename+"~|";}
				checkgonext();				
				}else{showalertdilog(getString(R.string.dwaring), getString(R.string.danswer), getString(R.string.dok));}
			}
		});
	}
	/**
	 * 檢查下一題為何
	 */
	void checkgonext(){
		// -1 marks that no question follows. The full answer is assembled and uploaded, or without
		// a connection the no-network screen opens instead.
		if(MMR.nxetstep==-1){
			MMR.getFullAnswer();
			if(MMR.checkNetworkInfo()==NetworkInfo.State.CONNECTED){
				dialog= ProgressDialog.show(context,getString(R.string.duploading), getString(R.string.dwait));
				// Not cancelable. It is dismissed only by the handler's 100, 1001 and final 2000
				// branches, and by 1000 when DF is empty.
				dialog.setCancelable(false);
				API_UploadAnswer= new API_UploadAnswer(handler,context,MMR.FullAnswer,MMR.LID,MMR.time,MMR.endstr);
				API_UploadAnswer.start();
			}else{
				intent = new Intent();
				intent.setAction(getString(R.string.ToNoWifi));
				startActivity(intent);
				finish();
			}
		}else{
			// Finishes the old question screen before a new one is started for MMR.step, so the
			// old one does not stay behind it.
			if(QuestionActivity.instance!=null){QuestionActivity.instance.finish();}
			//問下一題
			MMR.step=MMR.nxetstep;
			intent = new Intent();
	    	intent.setAction(getString(R.string.ToQuestion));
			startActivity(intent);
			finish();
		}		
	}
	
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The reply code travels in the message's Bundle under "msg"; codes not listed here
			// are ignored.
			switch (msg.getData().getInt("msg")) {
			case 100:
				dialog.dismiss();
				showalertdilog(getString(R.string.dwaring), getString(R.string.derror), getString(R.string.dok));
				break;
			case 1000:
				if(MMR.DF.equals("")){
					dialog.dismiss();
					intent = new Intent();
			    	intent.setAction(getString(R.string.ToUploadS));
					startActivity(intent);
					finish();
				}else{
				// fcount indexes the parallel arrays tpqid and tpfname. Each piece split on '~'
				// gives the question ID at index 0 and the file name at index 1.
				MMR.tpfileinfo=MMR.format(MMR.DF, '|');
				MMR.fcount=0;
				MMR.tpqid=new String[MMR.tpfileinfo.length];
				MMR.tpfname=new String[MMR.tpfileinfo.length];
				for(int i=0;i<MMR.tpfileinfo.length;i++){
					String[] info=MMR.format(MMR.tpfileinfo[i],	'~');
					MMR.tpqid[i]=info[0];MMR.tpfname[i]=info[1];
				}
				// Only the first file is sent here. Each 2000 reply advances fcount and sends the
				// next one, so the uploads run strictly one after another.
				API_UploadFile= new API_UploadFile(handler,context,MMR.FullID,MMR.tpqid[MMR.fcount],MMR.tpfname[MMR.fcount]);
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
				MMR.fcount++;
				// Once fcount reaches the array length, every file has been sent and the success
				// screen opens. For example, this happens at 2 after both files of a two-entry
				// list.
				if(MMR.fcount==MMR.tpqid.length){
					dialog.dismiss();intent = new Intent();
			    	intent.setAction(getString(R.string.ToUploadS));
					startActivity(intent);
					finish();
				}else{
					API_UploadFile= new API_UploadFile(handler,context,MMR.FullID,MMR.tpqid[MMR.fcount],MMR.tpfname[MMR.fcount]);
					API_UploadFile.start();
				}
				
				break;
			}

		}
	};

	/**
	 * Builds a one-button dialog. The button's listener is empty, so tapping it only closes the
	 * dialog.
	 */
	void showalertdilog(String title, String msg, String button) {
		alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);
		alertDialog.setNegativeButton(button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}

	private String getFileName() {
		date = new Date(System.currentTimeMillis());
		// Dots separate the time fields, giving names shaped like "yyyy-MM-dd HH.mm.ss.txt" from
		// the current local time.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
		return dateFormat.format(date) + ".txt";
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils.RegisterCrashAnalytic(this);
	}
	
}
