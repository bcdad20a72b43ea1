/*
 * Shows one survey question whose answers are each timed in turn, using the question index from
 * the "currentstep" intent extra and the question and answer texts held in the shared MMR
 * application object. Start and Stop drive a chronometer. Each stop writes the shown time into the
 * next list row and records an answer code with that time. Once every row is timed, only Next
 * stays active. Next joins the recorded answers with "~" into MMR.Answer for the current step. It
 * then opens the next question, or, when MMR.nxetstep is -1, uploads the full answers and any
 * listed files through a chain of API threads that report to a handler, whose result codes choose
 * the next screen.
 */
package com.brivevik.mydialogint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivevik.mydialogint.utils.Constantfile;
import com.brivevik.mydialogint.utils.Utils;
import com.brivevik.mydialogint.widget.Chronometer;

public class TimerSurvey extends Activity  implements View.OnClickListener{

	RelativeLayout mrelativeBottom;
	TextView mtextviewQuestion;
	Chronometer mChronometer;
	Button mbuttonStart,mbuttonStop,mbuttonNext;
	ListView listview;
	String[] arr_labels; 
	String[] arr_timer;
	String[] MAnswer;
	Intent intent;
	/**
	 * Stays -1 when no step was passed, in which case getParam leaves the question and list empty.
	 */
	int currentSTep=-1;
	/**
	 * Index of the next row to time; it only grows, from 0 up to lenghtArr.
	 */
	int currentCount = 0;
	int lenghtArr = 0;
	Handler mhandler = null;	
	Dialog dialog;
	AlertDialog.Builder alertDialog;
	public static Context context;
	MMR MMR;
	API_UploadAnswer API_UploadAnswer;
	API_UploadFile API_UploadFile;
	API_RegisterFile API_RegisterFile;
	TimerAdapter timerAdapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		MMR = (MMR) getApplicationContext();
		setContentView(R.layout.timer_layout);
		// Set before init so the adapter, dialogs and API threads can use this activity as their
		// context.
		context=this;
		init();
	}
	private void init(){
		listview = (ListView) findViewById(R.id.listview);
		mtextviewQuestion=(TextView)findViewById(R.id.TextView_question_txt);
		mChronometer =(Chronometer)findViewById(R.id.chronometerId);
		mbuttonStart=(Button)findViewById(R.id.Button_start);
		mbuttonStop=(Button)findViewById(R.id.Button_stop);
		mbuttonNext=(Button)findViewById(R.id.Button_question_next);
		mrelativeBottom=(RelativeLayout)findViewById(R.id.relative_bottom);	
		mbuttonStart.setOnClickListener(this);
		mbuttonStop.setOnClickListener(this);
		// Next and Stop start inactive, and only Start gets a listener here; Next has no listener
		// until enableDisableButton turns it on.
		enableDisableButton(mbuttonNext, false);
		enableDisableButton(mbuttonStop, false);
		getParam();

	}
	private void getParam(){
		Intent intent = getIntent();
		if(intent!=null){
			currentSTep=intent.getIntExtra("currentstep", -1);
			if(currentSTep!=-1){
				// With an empty ID the question text shows alone; otherwise, for example, ID "Q3"
				// and text "How long?" show as "Q3: How long?".
				if(MMR.DQuestionID[currentSTep].equals("")){
					mtextviewQuestion.setText(MMR.Questionstext[currentSTep]);
				}else{
					mtextviewQuestion.setText(MMR.DQuestionID[currentSTep]+": "+MMR.Questionstext[currentSTep]);
				}

				// One row per answer of this step; labels, times and recorded answers share this
				// length, so index i means the same answer in all three.
				lenghtArr=MMR.Answertext[currentSTep].length;	
				arr_labels= new String[lenghtArr];
				arr_timer=new String[lenghtArr];
				MAnswer=new String[lenghtArr];
				for(int i=0;i<lenghtArr;i++){
					arr_labels[i]=MMR.Answertext[currentSTep][i];
					// Every row starts at zero time, which getView shows with the clock icon and
					// darker background.
					arr_timer[i]="00:00:00";      
				}

				// The adapter keeps this same arr_timer array, so updateItem changes what this
				// list shows.
				if(timerAdapter==null){
					timerAdapter = new TimerAdapter(context, arr_timer);
				}
				listview.setAdapter(timerAdapter);	
			}
		}

	}
	class TimerAdapter extends BaseAdapter{
		final Context context;
		final String[] arrTimer;		
		TextView mtext_label,mtext_timer;
		ImageView mImageView;
		RelativeLayout mRelativelayout;
		public TimerAdapter(Context mcontext,String[] temp){
			this.context=mcontext;
			this.arrTimer=temp;
		}
		@Override
		public int getCount() {			
			return arrTimer==null?0:arrTimer.length;

		}
		@Override
		public Object getItem(int arg0) { 
			return arrTimer[arg0];

		}
		/**
		 * Writes a stopped time into a row and records "answerCode^time" at the same position in
		 * MAnswer, then redraws; a null item changes nothing. For example, code "A2" and time
		 * "00:01:05" give "A2^00:01:05".
		 */
		public void updateItem(String item,int position){
			if(arrTimer!=null  && item!=null){

				arrTimer[position]=item;					
				String answerStr = MMR.AnswerCode[MMR.step][position]+"^"+item;
				e("Thermometer :: "+answerStr);
				MAnswer[position]=answerStr;	
				notifyDataSetChanged();
			}

		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {			
			// Rows are recycled: a view is inflated only when the list has none to reuse, so every
			// field below is set again for each position.
			if(convertView==null){
				convertView = LayoutInflater.from(context).inflate(R.layout.timer_item_layout, null);
			}
			mtext_label=(TextView)convertView.findViewById(R.id.textview_title);	
			mtext_timer=(TextView)convertView.findViewById(R.id.textview_timerview);	
			mImageView=(ImageView)convertView.findViewById(R.id.ImageView_pview);
			mRelativelayout=(RelativeLayout)convertView.findViewById(R.id.mRelative_section);
			mtext_label.setText(arr_labels[position]);
			mtext_timer.setText(arrTimer[position]);
			// Rows whose time ends in "00:00", such as the initial "00:00:00", get the clock icon;
			// others get the stopwatch icon and a lighter background.
			if(arrTimer[position].trim().endsWith("00:00")){
				mImageView.setImageResource(R.drawable.timerclock_icon);
				mRelativelayout.setBackgroundColor(Color.parseColor("#8990A4"));
			}else{
				mImageView.setImageResource(R.drawable.stopwatch_icon);
				mRelativelayout.setBackgroundColor(Color.parseColor("#d3d3d3"));
			}
			return convertView;


		}

	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.Button_start:
			// Start works only while untimed rows remain, and resets the base to now so each row
			// is timed from zero.
			if(currentCount<=lenghtArr-1){
				mChronometer.setBase(SystemClock.elapsedRealtime());
				mChronometer.start();
				e("Start button call");
				enableDisableButton(mbuttonStart, false);
				enableDisableButton(mbuttonStop, true);
			}

			break;
		case R.id.Button_stop:
			mChronometer.stop();
			// The text the chronometer shows after stopping becomes the recorded time for the row.
			String value = mChronometer.getText().toString().trim();	
			e("Stop button call  "+value);
			// Once all rows are timed, Stop still halts the chronometer but records nothing.
			if(currentCount<=lenghtArr-1){
				if(timerAdapter!=null){
					timerAdapter.updateItem(value, currentCount);
					currentCount++;
				}				
				enableDisableButton(mbuttonStart, true);
				enableDisableButton(mbuttonStop, false);

			} 
			// When the count reaches the row total, for example 3 of 3, Start and Stop go inactive
			// and Next becomes active.
			if(currentCount==lenghtArr){
				enableDisableButton(mbuttonStart, false);
				enableDisableButton(mbuttonStop, false);
				enableDisableButton(mbuttonNext, true);
			}

			break;
		case R.id.Button_question_next:
			// Each answer is followed by "~", so two rows give "A1^00:00:05~A2^00:00:09~"; with no
			// rows the answer is an empty string.
			String sanswer="";			
			if(MAnswer!=null){
				int len = MAnswer.length;
				for(int count=0;count<len;count++){
					sanswer=sanswer+MAnswer[count]+"~";  
				}
				e("--- >Answer -- > "+sanswer);		
			}
			MMR.Answer[MMR.step] =sanswer;
			moveToNext();
			break;
		}
	}
	/**
	 * Buttons are turned off by removing their listener and dimming them to 30% opacity, not by
	 * disabling the view, so taps on an off button do nothing.
	 */
	private void enableDisableButton(Button bt,boolean isenable){
		if(bt!=null){
			if(isenable){
				bt.setOnClickListener(this);
				bt.setAlpha(1.0f);
			}else{
				bt.setOnClickListener(null);
				bt.setAlpha(0.3f);
			}

		}

	}
	private void moveToNext(){
			// A next step of -1 ends the survey: the full answer is built and uploaded if the
			// network is connected.
			if(MMR.nxetstep==-1){
				MMR.getFullAnswer();
				if(MMR.checkNetworkInfo() == NetworkInfo.State.CONNECTED){
					// An existing progress dialog is reused; dismissDialog clears the field so a
					// later call makes a new one.
					if(dialog==null){
						dialog= ProgressDialog.show(TimerSurvey.context, TimerSurvey.this.getString(R.string.duploading), TimerSurvey.this.getString(R.string.dwait));
					}							
					dialog.setCancelable(false);
					// The upload thread reports back through handler, which drives all later
					// steps.
					API_UploadAnswer= new API_UploadAnswer(handler, TimerSurvey.context, MMR.FullAnswer,MMR.LID,MMR.time,MMR.endstr);
					API_UploadAnswer.start();
				}else{
					/*-------- finish Question page -----------*/
					if(QuestionActivity.instance!=null){
						QuestionActivity.instance.finish();
					}
					// MMR.from picks which media screen is also closed: 1 audio, 2 video, 3 photo.
					switch(MMR.from){
					case 1:
						if(AudioActivity.instance!=null){
							AudioActivity.instance.finish();
						}
						break;
					case 2:
						if(VideoActivity.instance!=null){
							VideoActivity.instance.finish();
						}
						break;
					case 3:
						if(PhotoActivity.instance!=null){
							PhotoActivity.instance.finish();
						}
						break;

					}
					intent = new Intent();
					intent.setAction(getString(R.string.ToNoWifi));
					startActivity(intent);
					finish();
				}
			}else{
				/*-------- finish Question page -----------*/
				if(QuestionActivity.instance!=null){
					QuestionActivity.instance.finish();
				}
				// The step must advance before the question screen starts, so that screen shows
				// the next question.
				MMR.step=MMR.nxetstep;
				intent = new Intent();
				intent.setAction(getString(R.string.ToQuestion));
				startActivity(intent); // Next question screen
				finish();
			}		
	}
	/**
	 * Receives results from the API threads as an int stored under "msg"; each code picks the next
	 * action, and codes not listed are ignored.
	 */
	final Handler handler= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int key= msg.getData().getInt("msg");
			switch(key){
			case 1:
				dismissDialog();
				intent = new Intent();
				// Unregistered users go to the video screen and registered users to their profile,
				// each with a matching toast.
				if(!MMR.isRegistered){
					intent.setAction(getString(R.string.ToVideo));
					Utils.getInstance().showToast(getString(R.string.tuploads)+" " +getString(R.string.tyv));
				}else{
					intent.setAction(getString(R.string.ToMyProfile));
					Utils.getInstance().showToast(getString(R.string.tupdates));
				}
				startActivity(intent);
				finish();
				break;
			case 10:
				dismissDialog();

				intent = new Intent();
				if(!MMR.isRegistered){
					intent.setAction(getString(R.string.ToComeBack));
					Utils.getInstance().showToast(getString(R.string.tregisters));
				}else{
					intent.setAction(getString(R.string.ToMyProfile));
					Utils.getInstance().showToast(getString(R.string.tupdates));
				}
				startActivity(intent);
				finish();
				break;
			case 2:
				dismissDialog();
				// Failure codes 2 and 100 only show a warning, leaving the user on this screen.
				showalertdilog(getString(R.string.dwaring), getString(R.string.dupdatee), getString(R.string.dok));
				break;
			case 1000:
				// An empty MMR.DF means no files to send, so the flow goes straight to the upload
				// success screen.
				if(MMR.DF.equals("")){


					if(QuestionActivity.instance!=null){
						QuestionActivity.instance.finish();
					}
					dismissDialog();
					intent = new Intent();
					intent.setAction(getString(R.string.ToUploadS));
					startActivity(intent);
					finish();
				}else{			
					// MMR.DF is broken up by MMR.format at '|', and each piece at '~'. Each
					// piece's first two parts give the question ID and file name for one upload.
					// Uploads then run one at a time, starting at index 0.
					MMR.tpfileinfo=MMR.format(MMR.DF,'|');
					MMR.fcount=0;
					MMR.tpqid = new String[MMR.tpfileinfo.length];
					MMR.tpfname= new String[MMR.tpfileinfo.length];
					for(int j=0;j<MMR.tpfileinfo.length;j++){
						String[] tps=MMR.format(MMR.tpfileinfo[j],'~');
						MMR.tpqid[j] = tps[0];
						MMR.tpfname[j] = tps[1];
					}
					API_UploadFile = new API_UploadFile(handler, TimerSurvey.context, MMR.FullID, MMR.tpqid[MMR.fcount], MMR.tpfname[MMR.fcount]);
					API_UploadFile.start();
				}
				break;
			case 1001:
				dismissDialog();
				intent = new Intent();
				intent.setAction(getString(R.string.ToUploadUS));
				startActivity(intent);
				finish();
				break;
			case 100:
				dismissDialog();
				showalertdilog(getString(R.string.dwaring), getString(R.string.derror), getString(R.string.dok));
				break;
			case 2000:
				// Each 2000 means one file finished. With 3 files, the third raises fcount to 3,
				// which equals the length, so the screens close and success opens. Otherwise the
				// next file's upload starts.
				MMR.fcount=MMR.fcount+1;
				if(MMR.fcount == MMR.tpqid.length){
					if(QuestionActivity.instance!=null){
						QuestionActivity.instance.finish();
					}
					if(AudioActivity.instance!=null){
						AudioActivity.instance.finish();
						// Clearing the static references keeps later checks from finishing these
						// screens again.
						AudioActivity.instance=null;
					}
					if(VideoActivity.instance!=null){
						VideoActivity.instance.finish();
						VideoActivity.instance=null;
					}
					if(PhotoActivity.instance!=null){
						PhotoActivity.instance.finish();
						PhotoActivity.instance=null;					
					}				

					dismissDialog();
					intent = new Intent();

					intent.setAction(getString(R.string.ToUploadS));
					startActivity(intent);
					finish();
				}else{
					API_UploadFile = new API_UploadFile(handler, TimerSurvey.context, MMR.FullID, MMR.tpqid[MMR.fcount], MMR.tpfname[MMR.fcount]);
					API_UploadFile.start();
				}				
				break;


			}
		}
	};
	/**
	 * Nulling the field lets moveToNext create a fresh progress dialog next time.
	 */
	private void dismissDialog(){
		if(dialog!=null){
			dialog.dismiss();
			dialog=null;
		}
	}
	/**
	 * A new builder is made on each call; its single button just closes the alert.
	 */
	void showalertdilog(String title,String msg,String button){
		if(alertDialog!=null){
			alertDialog=null;
		}
		alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);
		alertDialog.setNegativeButton(button, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alertDialog.show();
	}

	// Logging is disabled.
	private void e(String str){
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back opens the exit prompt instead of leaving, and because true is returned for every
		// key, all other keys are consumed too.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitdialog();
			break;
		}
		return true;
	}

	/*---- Show the Exit Alert Dialog -- */
	protected void exitdialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(getString(R.string.dexit))
		.setTitle(getString(R.string.dtipqe));

		// Confirming exit restores the default locale and returns to the item list, dropping the
		// current survey screen.
		builder.setPositiveButton(getString(R.string.dyes),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {					
				String lang= Constantfile.getInstance().getDefaultlocale();
				Utils.getInstance().updateLanguage(lang);					
				intent = new Intent();
				intent.setAction(getString(R.string.ToItemlist));
				startActivity(intent); // Next screen
				finish();
			}
		});
		builder.setNegativeButton(getString(R.string.dno),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {				
				//Do nothing.
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Crash reporting is registered on every resume, not only on first start.
		Utils.RegisterCrashAnalytic(this);
	}
}
