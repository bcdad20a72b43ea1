/*
 * Shows the return screen and, when unsent answer entries remain, uploads them one at a time
 * before opening the item list. Progress is kept in the application object: tpDNA holds the
 * pending entries, acount is the entry being sent, and fcount walks that entry's files. Each
 * network step runs on its own thread and reports back through the handler by an integer code.
 * That reply starts the next step, so uploads run strictly in sequence. A Gotolist run finally
 * sends code 1, which dismisses the progress dialog and opens the item list.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivevik.mydialogint.utils.Utils;

public class ComeBackActivity extends Activity{
	/**
	 * The application object, shared with the worker threads, which reach the same instance
	 * through getApplicationContext; the upload counters live here, not in the activity.
	 */
	MMR MMR;
	TextView TextView_Txt;
	/**
	 * Static so the click listeners, the handler and the worker threads all get this activity as
	 * their context; it is reassigned on every onCreate.
	 */
	public static Context context;
	Button Button_Upload,Button_Next,Button_Later;
	Dialog dialog;
	Intent intent;
	Gotolist Gotolist;
	API_UploadAnswer API_UploadAnswer;
	API_UploadFile API_UploadFile;
	API_Download API_Download;
	AlertDialog.Builder alertDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		MMR = (MMR)this.getApplicationContext();
		context = this;
		setContentView(R.layout.comeback);

		TextView_Txt = (TextView) findViewById(R.id.TextView_comeback_text);  
		Button_Next = (Button) findViewById(R.id.Button_comeback_next);  
		Button_Upload = (Button) findViewById(R.id.Button_comeback_upload);
		Button_Later = (Button) findViewById(R.id.Button_comeback_later); 

		Log.e("GetDNA", ":" + MMR.DNA);
		// Restart from the first pending entry, since a previous visit may have left acount
		// part-way.
		MMR.acount = 0;
 		
		if(MMR.checkNetworkInfo() == NetworkInfo.State.CONNECTED){   
			MMR.HaveWifi = true;
		}else{
			MMR.HaveWifi	 = false;  
		} 

		// An empty DNA means nothing is waiting to be sent, so only the Next button is offered and
		// it goes straight to loading the list.
		if(MMR.DNA.equals("")){
			TextView_Txt.setText(getString(R.string.backtext));
			Button_Upload.setVisibility(View.INVISIBLE);
			Button_Later.setVisibility(View.INVISIBLE);
			Button_Next.setVisibility(View.VISIBLE);
			Button_Next.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					dialog = ProgressDialog.show(context, getString(R.string.dloading), getString(R.string.dwait));
					dialog.setCancelable(false);
					Gotolist = new Gotolist(handler, context);
					Gotolist.start();
				}
			});
		}else{
			if(MMR.HaveWifi){
				TextView_Txt.setText(getString(R.string.backtext)+"\n"+getString(R.string.unsenttext));
			}else{
				TextView_Txt.setText(getString(R.string.backtext)+"\n"+getString(R.string.unsenttext)+"\n"+getString(R.string.unsenttext2));
			}
			// DNA is used as a '|'-separated list; tpDNA holds its entries, indexed by acount
			// during the upload.
			MMR.tpDNA = MMR.format(MMR.DNA, '|');
			Button_Upload.setVisibility(View.VISIBLE); 
			Button_Upload.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Getdata must run first because it fills FullAnswer, LID, time and endstr,
					// which the upload thread is built from.
					MMR.Getdata(context, MMR.tpDNA[MMR.acount]);
					dialog = ProgressDialog.show(context, getString(R.string.duploading), getString(R.string.dwait));
					dialog.setCancelable(false);
					API_UploadAnswer = new API_UploadAnswer(handler, context, MMR.FullAnswer , MMR.LID, MMR.time, MMR.endstr);
					API_UploadAnswer.start();
				}
			});
			Button_Later.setVisibility(View.VISIBLE);
			Button_Later.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					dialog = ProgressDialog.show(context, getString(R.string.dloading), getString(R.string.dwait));
					dialog.setCancelable(false);
					Gotolist = new Gotolist(handler, context);
					Gotolist.start();
				}
			});
			Button_Next.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Created during construction on the main thread, so every reply is handled there and may
	 * touch views and dialogs; replies are told apart by the int stored under "msg".
	 */
	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.getData().getInt("msg")){ 
			case 1000:												
				// Code 1000 (answer accepted): save it, then upload this entry's files; with no
				// files one empty upload still runs, so the flow always continues through code
				// 2000.
				MMR.SaveAnswer(context, MMR.tpDNA[MMR.acount]);										
				if(MMR.DF.equals("")){
					API_UploadFile = new API_UploadFile(handler, context,  "" , "", "");
					API_UploadFile.start();
				}else{
					MMR.tpfileinfo = MMR.format(MMR.DF, '|');
					MMR.fcount = 0;
					// DF entries are pairs joined by '~': a question id then a file name; tpqid
					// and tpfname are parallel arrays over them.
					MMR.tpqid = new String[MMR.tpfileinfo.length];
					MMR.tpfname = new String[MMR.tpfileinfo.length];
					for(int j = 0; j < MMR.tpfileinfo.length; j++){
						String[] tps = MMR.format(MMR.tpfileinfo[j], '~');		
						MMR.tpqid[j] = tps[0];
						MMR.tpfname[j] = tps[1];
					}
					API_UploadFile = new API_UploadFile(handler, context,  MMR.FullID , MMR.tpqid[MMR.fcount], MMR.tpfname[MMR.fcount]);
					API_UploadFile.start();
				}	
				break;
			case 2000:
				// Code 2000 with no files means the entry is complete: it is removed from DNA and
				// storage, and the shrunken DNA is saved before moving on.
				if(MMR.DF.equals("")){
					MMR.Savedata(context, MMR.tpDNA[MMR.acount]);																
					MMR.DNA = MMR.replace(MMR.tpDNA[MMR.acount]+"|","" ,MMR.DNA);											
					MMR.RemoveData(context, MMR.tpDNA[MMR.acount]);
					MMR.SaveDNA(context);																												
					MMR.acount++;	
					// With three entries acount goes 0, 1, 2; at 3 all are sent and the list loads
					// instead of another upload.
					if(MMR.acount == MMR.tpDNA.length){																
						Gotolist = new Gotolist(handler, context);
						Gotolist.start();
					}else{																	
						MMR.Getdata(context, MMR.tpDNA[MMR.acount]);										
						API_UploadAnswer = new API_UploadAnswer(handler, context, MMR.FullAnswer , MMR.LID, MMR.time, MMR.endstr);
						API_UploadAnswer.start();
					}
				}else{
					MMR.Savedata(context, MMR.tpDNA[MMR.acount]);
					// Each file reply advances fcount; only after the last file is the entry
					// removed and acount advanced.
					MMR.fcount++;															
					if(MMR.fcount == MMR.tpqid.length){
						MMR.DNA = MMR.replace(MMR.tpDNA[MMR.acount]+"|","" ,MMR.DNA);													
						MMR.RemoveData(context, MMR.tpDNA[MMR.acount]);
						MMR.SaveDNA(context);													
						MMR.acount++;
						if(MMR.acount == MMR.tpDNA.length){																
							Gotolist = new Gotolist(handler, context);
							Gotolist.start();
						}else{																	
							MMR.Getdata(context, MMR.tpDNA[MMR.acount]);										
							API_UploadAnswer = new API_UploadAnswer(handler, context, MMR.FullAnswer , MMR.LID, MMR.time, MMR.endstr);
							API_UploadAnswer.start();	
						}		
					}else{
						API_UploadFile = new API_UploadFile(handler, context,  MMR.FullID , MMR.tpqid[MMR.fcount], MMR.tpfname[MMR.fcount]);
						API_UploadFile.start();	
					}
				}					
				break;
			case 1001:
				// Codes 1001 and 1 leave this screen, so the progress dialog is closed before the
				// new activity starts.
				dialog.dismiss();
				intent = new Intent();
				intent.setAction(getString(R.string.ToUploadUSB));
				startActivity(intent);
				finish();
				break;
			case 100:
				dialog.dismiss();
				showalertdilog(getString(R.string.dwaring), getString(R.string.derror), getString(R.string.dok));			
				break;							
			case 1:
				dialog.dismiss();
				intent = new Intent();
				intent.setAction(getString(R.string.ToItemlist));
				startActivity(intent);
				finish();
				break;
			}
		}};	
		/**
		 * Shows a one-button alert; the empty listener relies on the button closing the dialog by
		 * default.
		 */
		void showalertdilog(String title , String message , String button){
			alertDialog = new AlertDialog.Builder(context);
			alertDialog.setTitle(title);
			alertDialog.setMessage(message);
			alertDialog.setNegativeButton(button,new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog,int which){

				}
			});
			alertDialog.show();
		} 
		@Override
		protected void onResume() {
			super.onResume();
			// Runs on every resume, not only on first creation.
			Utils.RegisterCrashAnalytic(this);
		}
}
