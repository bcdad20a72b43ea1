/*
 * Shows the current step's text from the shared application object and, on Next, records that text
 * as the answer for the step and moves on. If another step follows, it finishes the question
 * screen and reopens it at the new step. On the last step it builds the full answer and, when
 * connected, uploads it on a background thread. The handler then uploads any listed files one at a
 * time, with each success starting the next, and routes to an outcome screen; the step, the file
 * lists and the upload counter all live in the application object.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivevik.mydialogint.utils.Utils;

import java.io.File;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SRActivity extends Activity {

	/**
	 * This field shares its class's name, and Java resolves MMR.x to the field, so both instance
	 * and static members are reached through the application object fetched in onCreate.
	 */
	MMR MMR;
	Intent intent;
	
	// Context
	public static Context context;
	
	// UI
	Button Button_Next;
	TextView TextView_sr;
	
	API_UploadAnswer API_UploadAnswer;
	API_UploadFile API_UploadFile;
	
	// AlertDialog
	AlertDialog.Builder alertDialog;
	
	Dialog dialog;
	SimpleDateFormat dateFormat;
	Date date;
	File file;
	OutputStreamWriter osw;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Get Global Resources
		MMR = ((MMR) this.getApplicationContext());
				
		context = this;

        setContentView(R.layout.srview);

        TextView_sr = (TextView)findViewById(R.id.TextView_srview_text);
        TextView_sr.setText(MMR.tptxt);
		
		Button_Next = (Button)findViewById(R.id.Button_srview_next);
		Button_Next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Stores the displayed text as this step's answer before checkgonext decides where
				// to go.
				MMR.Answer[MMR.step] = MMR.tptxt;
				checkgonext();

			}
		});
		
     }
	
	
	 /**
	  * The no-argument Handler binds to the constructing thread's Looper, so results from the API
	  * threads are handled there. Code 1000 ends the answer upload and 2000 ends one file upload,
	  * while 1001 and 100 end the process; other codes are ignored.
	  */
	 final Handler handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	Bundle bundle = msg.getData();
				int what = bundle.getInt("msg");
	        	switch(what) {
				   case 1000:
					   // An empty DF means there are no files to send, so the flow ends here.
					   // Otherwise the progress dialog stays up through the file uploads.
					   if(MMR.DF.equals("")){
										   
                             dialog.dismiss();
							 intent = new Intent();
			 		     	 intent.setAction(getString(R.string.ToUploadS));
			 		     	 startActivity(intent);
			 		     	
			 		     	 finish();
				   }else{
						   // Each entry of DF is split again on '~'. Element 0 is kept as the
						   // question id and element 1 as the file name, in parallel arrays
						   // indexed by fcount.
						   MMR.tpfileinfo = MMR.format(MMR.DF, '|');
						   MMR.fcount = 0;
						   MMR.tpqid = new String[MMR.tpfileinfo.length];
						   MMR.tpfname = new String[MMR.tpfileinfo.length];
						   
						   for(int n=0;n < MMR.tpfileinfo.length;n++){
							   String[] tps = MMR.format(MMR.tpfileinfo[n], '~');
							   MMR.tpqid[n] = tps[0];
							   MMR.tpfname[n] = tps[1];					   
						   }
						   
						   // Only the first file starts here; the remaining files are chained from
						   // case 2000.
						   API_UploadFile = new API_UploadFile(handler,context,MMR.FullID,MMR.tpqid[MMR.fcount],MMR.tpfname[MMR.fcount]);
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
					   
					   // Counts completed uploads. With three files, the third 2000 makes fcount
					   // 3, which equals the array length and ends the flow; each earlier 2000
					   // starts the file at the new index.
					   MMR.fcount++;
					   
					   if(MMR.fcount == MMR.tpqid.length){
							 dialog.dismiss();
						     intent = new Intent();
		 		     		 intent.setAction(getString(R.string.ToUploadS));
		 		     		 startActivity(intent);
		 		     		
		 		     		 finish();
					   }else{
						     API_UploadFile = new API_UploadFile(handler,context,MMR.FullID,MMR.tpqid[MMR.fcount],MMR.tpfname[MMR.fcount]);
						     API_UploadFile.start();
					   }
					   
				   break;
				   
				   case 100:
					   // On error the activity stays open, so pressing Next again reruns
					   // checkgonext.
					   dialog.dismiss();
					   showalertdilog(getString(R.string.dwaring),getString(R.string.derror),getString(R.string.dok)); 		  
				   break;
				   default:
					   break;	   
				   
	        	}
	        }
	 };
	
void showalertdilog(String title,String msg,String button){
		
		alertDialog = new AlertDialog.Builder(context);
	    alertDialog.setTitle(title);  
	    alertDialog.setMessage(msg);  
	    alertDialog.setNegativeButton(button,new DialogInterface.OnClickListener(){
	    	 public void onClick(DialogInterface dialog, int which) {
	    	 }
	    	 
	   });
	   
	   alertDialog.show();
	}

void checkgonext(){
	
	// A value of -1 in nxetstep marks the last step.
	if(MMR.nxetstep == -1){
		
		MMR.getFullAnswer();
		// Without a connection the answers are not sent, and the user goes to the no-network
		// action.
		if(MMR.checkNetworkInfo() == NetworkInfo.State.CONNECTED){
			dialog = ProgressDialog.show(context, getString(R.string.duploading),
		              getString(R.string.dwait));
			
			dialog.setCancelable (false);
			
			API_UploadAnswer = new API_UploadAnswer(handler,context,MMR.FullAnswer,MMR.LID,MMR.time,MMR.endstr);
			API_UploadAnswer.start();
		}else{
			intent = new Intent();
	        intent.setAction(getString(R.string.ToNoWifi));
	        startActivity(intent);
	        finish();
		}
		
		
	}else{
		// The question activity is finished through its static reference and reopened through the
		// ToQuestion action with step moved forward, rather than reusing the old instance.
		if(QuestionActivity.instance != null){
			QuestionActivity.instance.finish();
	    }
		
		MMR.step = MMR.nxetstep;
		intent = new Intent();
		intent.setAction(getString(R.string.ToQuestion));
		startActivity(intent);
		finish();
	}
	
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	switch (keyCode) {
	case KeyEvent.KEYCODE_BACK:
		// Back returns to the question action without changing step. Returning true consumes every
		// key press.
		intent = new Intent();
		intent.setAction(getString(R.string.ToQuestion));
		startActivity(intent);
		finish();
		break;
	default:
		
		break;
	}
	return true;
}
@Override
protected void onResume() {
  super.onResume();
  Utils.RegisterCrashAnalytic(this);
 }
}
