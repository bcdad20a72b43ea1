/*
 * Shows the survey list held in the shared MMR application object and opens a chosen survey. Work
 * is done by API_GetList, API_GetQuestion and API_Download, which are each given `handler` and
 * report back through it with an int under the key "msg". onCreate either opens one survey, when
 * the intent carries an id, or fetches the whole list. A tapped row goes through callSurveyPage,
 * then the handler runs the file downloads one by one and moves to the question screen. Alongside
 * this, a bell badge tracks unread notifications and each resume fetches the user's language.
 */
package com.brivevik.mydialogint;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivevik.mydialogint.notification.NotificationPage;
import com.brivevik.mydialogint.step.StepUtils;
import com.brivevik.mydialogint.utils.Constantfile;
import com.brivevik.mydialogint.utils.Utils;
import com.readystatesoftware.viewbadger.BadgeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ItemlistActivity extends Activity implements View.OnClickListener {
	/**
	 * Application object cast in onCreate; its fields hold the list arrays, download queue and
	 * registration flags that this screen reads and resets.
	 */
	MMR MMR;
	/**
	 * Static so the handler and the worker objects built here can reach this activity; it keeps
	 * pointing at the last created instance.
	 */
	public static Context context;
	API_GetList API_GetList;
	API_Download API_Download;
	API_GetQuestion API_GetQuestion;
	/**
	 * Progress dialog shared by callSurveyPage, the refresh button and the handler, which
	 * dismisses it when a result arrives.
	 */
	Dialog dialog;
	Intent intent;
	Button Button_Update;
	LinearLayout LinearLayout_Main;
	LayoutInflater inflater;
	View textEntryView, target;
	TextView myTextView,myTextView2,listHeader;
	ImageView image_bell;
	AlertDialog.Builder alertDialog;
	/**
	 * True while a survey opened by a row tap is loading, so case 11 of the handler leaves the
	 * progress dialog up.
	 */
	boolean islistitemClick=false;
	AsyncTask<String, Void, String> mAsync;
	BadgeView badgeView;
	public boolean isIslistitemClick() {
		return islistitemClick;
	}
	public void setIslistitemClick(boolean islistitemClick) {
		this.islistitemClick = islistitemClick;
	}
	/**
	 * Built at field init on the main thread, so every case here runs on that thread and may touch
	 * views and start activities.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int cmd = msg.getData().getInt("msg");
			switch (cmd) {
			case 1: {
				Utils.getInstance().e("", "On item to Question case 1  -> "+MMR.filecount);
				// A filecount of -1 means no files are queued, so the question screen opens at
				// once; otherwise the download at index filecount begins.
				if (MMR.filecount == -1) {
					dialog.dismiss();
					MMR.isprofile=false;
					MMR.isRegistered = true;
					MMR.step = 0;
					MMR.FullID="";
					setIslistitemClick(false);
					intent = new Intent();
					intent.setAction(getString(R.string.ToQuestion));
					startActivity(intent);
					finish();
				} else {
					API_Download = new API_Download(handler, context,MMR.DownloadFile[MMR.filecount]);
					API_Download.start();
				}
			}
				break;
			case 2: {
				// Each case 2 moves on to the next file. With three entries in DownloadFile: case
				// 1 starts index 0, then case 2 moves to 1 and 2, and the third case 2 makes
				// filecount 3, which is not below 3, so the question screen opens.
				MMR.filecount++;
				Utils.getInstance().e("", "On item to Question case 2  -> "+MMR.filecount);
				if (MMR.filecount < MMR.DownloadFile.length) {
					API_Download = new API_Download(handler, context,MMR.DownloadFile[MMR.filecount]);
					API_Download.start();
				} else {
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
					// Registration flags and step are reset before leaving; finish removes this
					// screen from the back stack.
					MMR.isprofile=false;
					MMR.isRegistered = true;
					MMR.step = 0;
					MMR.FullID="";
					setIslistitemClick(false);
					intent = new Intent();
					intent.setAction(getString(R.string.ToQuestion));
					startActivity(intent);
					finish();
				}
			}
				break;

			case 11:
				Utils.getInstance().e("", "On item to Question case 11  -> "+MMR.filecount);
				// Rebuilds the rows from the freshly filled MMR arrays before refreshing
				// notification data.
				reflash();
				NotificationPage.getInstance().getNotification(false,context);
				if (dialog != null && dialog.isShowing()) {
					if(!isIslistitemClick())
					dialog.dismiss();
				}
				break;
			case 100:
				Utils.getInstance().e("", "On item to Question case 100  -> "+MMR.filecount);
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				// The non-cancellable progress dialog is closed first so the error alert can be
				// used.
				showalertdilog(getString(R.string.dwaring),	getString(R.string.derror), getString(R.string.dok));
				break;
			case 101:
				Utils.getInstance().e("val", "no item");
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("CutPasteId")
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MMR = (MMR)getApplicationContext();
		context = this;
		setContentView(R.layout.itemlist);
		LinearLayout_Main = (LinearLayout) findViewById(R.id.LinearLayout_itemlist_main);
		Button_Update = (Button) findViewById(R.id.Btn_itemlist_reflash);
		image_bell=  (ImageView) findViewById(R.id.notification_bell);
		image_bell.setOnClickListener(this);
		listHeader = (TextView)findViewById(R.id.listHeader);
		
		target = findViewById(R.id.notification_bell);
		badgeView = new BadgeView(this, target);
		badgeView.hide();
		
		Button_Update.setVisibility(View.VISIBLE);
		Button_Update.setOnClickListener(this);
		// Draws any cached list at once, before a fresh fetch replaces it.
		if (MMR.ItemListID != null && MMR.ItemListID.length > 0) {
			reflash();
		}

		Intent i = getIntent();
		String surverId = i.getStringExtra("id");
		Utils.getInstance().e("", "Survey name --- get " + surverId);
		// An id extra other than "-1" opens that survey directly, as when JPushBroadcastReceiver
		// passes one from a tapped notification; a missing id fetches the full list.
		if (surverId != null && !surverId.trim().equalsIgnoreCase("-1")) {
			Button_Update.setVisibility(View.VISIBLE);
			String name = i.getStringExtra("name");
			setIslistitemClick(false);
			callSurveyPage(surverId, name);
		} else {
			API_GetList = new API_GetList(handler, context);
			API_GetList.start();
		}
		
		// Paired with unregisterReceiver in onDestroy; each broadcast with this action refreshes
		// the badge.
		registerReceiver(receiver, new IntentFilter(
				"com.tpvMMR.BroadCastNOTIFICATION"));
		
	   StepUtils.useSHealth(this);
	}
	/**
	 * Clears the list and inflates one row per ItemListID entry. ItemNew, ItemListText and
	 * IsDisabled are read at the same index, so each must be at least as long as ItemListID.
	 */
	void reflash() {
		LinearLayout_Main.removeAllViews();
		inflater = LayoutInflater.from(context);
		if (MMR.ItemListID != null) {
			for (int i = 0; i < MMR.ItemListID.length; i++) {
				textEntryView = inflater.inflate(R.layout.itemtext2, null);
				RelativeLayout mRelativelayout=(RelativeLayout)textEntryView.findViewById(R.id.relative_bottom);
				myTextView = (TextView) textEntryView
						.findViewById(R.id.itemtext2_TextView_text);
				myTextView2 = (TextView) textEntryView
						.findViewById(R.id.itemtext2_TextView_new);
				// Only the string "1" shows the new label; null or any other value hides it but
				// keeps its space, since it is INVISIBLE rather than GONE.
				if(MMR.ItemNew[i]!=null && MMR.ItemNew[i].equals("1")){// 1 == new
					myTextView2.setText(getString(R.string.hnew));	
					myTextView2.setVisibility(View.VISIBLE);
				}else{
					myTextView2.setVisibility(View.INVISIBLE);
				}
				
				myTextView.setText(MMR.ItemListText[i]);
				myTextView.setTag(MMR.ItemListText[i]);
				if(MMR.IsDisabled!=null){
					// Disabled rows are only dimmed; their click listener is still attached.
					if(MMR.IsDisabled[i]==true){
						mRelativelayout.setAlpha(0.5f);
					}
				}
				
				// Copied into a final local so each listener keeps its own row index.
				final int tpi=i;
				myTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MMR.LID = MMR.ItemListID[tpi];
						setIslistitemClick(true);
						String name = MMR.ItemListText[tpi];
						callSurveyPage(MMR.LID, name);
					}
				});

				LinearLayout_Main.addView(textEntryView);
				
			}
			
			if(MMR.ItemListID.length>=0){
				if(Button_Update!=null)
				Button_Update.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Shows a non-cancellable progress dialog, then stores the id and name in MMR and Constantfile
	 * before starting the fetch, so the handler and later screens see the chosen survey.
	 */
	private void callSurveyPage(String id, String name){
		dialog = ProgressDialog.show(context,getString(R.string.dloading), getString(R.string.dwait));
		dialog.setCancelable(false);
		MMR.LID = id;
		Constantfile.getInstance().setSurveyId(id);
		Constantfile.getInstance().setSurveyName(name);
		API_GetQuestion = new API_GetQuestion(handler, context,MMR.LID);
		API_GetQuestion.start();
	}
	void showalertdilog(String title, String msg, String button) {
		alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);
		// The listener is empty, so pressing the button only closes the alert.
		alertDialog.setNegativeButton(button,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialog.show();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitdialog();
			break;
		}
		return true;
	}
	protected void exitdialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(getString(R.string.dexit));
		builder.setTitle(getString(R.string.dtipexit));
		builder.setPositiveButton(getString(R.string.dyes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Ends the whole app process rather than just this activity.
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
					}
				});
		builder.setNegativeButton(getString(R.string.dno),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();

	}
	@Override
	public void onClick(View v) {
		int id=v.getId();
		Utils.getInstance().e("", " jpush token -- "+Constantfile.getInstance().getJpushToken());
		if(id==Button_Update.getId()){
			// Clearing the flag lets case 11 dismiss this dialog once the list arrives.
			setIslistitemClick(false);
			dialog = ProgressDialog.show(context,getString(R.string.dloading), getString(R.string.dwait));
			dialog.setCancelable(false);
			API_GetList = new API_GetList(handler, context);
			API_GetList.start();
			
		}else if(id==image_bell.getId()){
			Intent intent=new Intent(this,NotificationPage.class);
			startActivity(intent);
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart(); 
		// Recounts unread messages when the screen comes back from the stopped state.
		setBadgeCount();
	}
	@Override
	protected void onResume() {
		 super.onResume();
        Utils.RegisterCrashAnalytic(this);
        // The stored email is the key for the language lookup, which runs on every resume.
        String udid = MMR.getUemail();
	    GetLanguageAPI(udid);
		
	}
	   
	@Override
	protected void onDestroy() {
		if (receiver != null)
			unregisterReceiver(receiver);
		StepUtils.onDestory();
		super.onDestroy();
	}
	 BroadcastReceiver receiver=new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				setBadgeCount();
			}
	 };
	
    
	/**
	 * Hides the badge first and shows it again only for a count above zero, so a count of 0 leaves
	 * it hidden.
	 */
	private void setBadgeCount() {
		int count= NotificationPage.getInstance().getUnreadMessage();
		Utils.getInstance().e("", "receiver-- count> " +count);
		if(badgeView!=null){
			Utils.getInstance().e("", "badgeView not null " +count);
			badgeView.hide();
			if(count>0){
				badgeView.setText(count + "");
				badgeView.show();
			}
		}	
	}
	
	
	 private Handler mHandler = new Handler(){ 
	        public void handleMessage(Message msg) { 
	            super.handleMessage(msg);  
	            if (msg.what == 1) { 
	                SimpleDateFormat sdf = new SimpleDateFormat("MM:dd HH:mm:ss"); 
	                 
	                Toast.makeText(ItemlistActivity.this, sdf.format(System.currentTimeMillis()), Toast.LENGTH_SHORT).show();  
	            } 
	        } 
	    }; 
	    /**
	     * Posts the email to the language endpoint on a background thread. Back on the main thread
	     * it reads UdidLanguage, lowercases it and falls back to "en" when blank, then applies it
	     * and relabels the refresh button and header. A null, empty or unparseable reply leaves
	     * the language unchanged.
	     */
	    private void  GetLanguageAPI(String udid){
	    	mAsync = new AsyncTask<String, Void, String>() {
	    		
	    		@Override
	    		protected void onPreExecute() {
	    			super.onPreExecute();
	    		}
	    		@Override
	    		protected String doInBackground(String... params) {
	    			String result = null;
	    			try {
	    				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	    				nameValuePairs.add(new BasicNameValuePair("email", udid));

	    				try {
	    					String url = "http://" + Constantfile.getInstance().SERVER_HOST + ":8333/GetUdidLanguage.ashx?";
	    					result = Utils.getInstance().RunAPI(url, nameValuePairs);
	    					
	    				} catch (Exception e) {
	    					// Network errors are logged and leave result null, which onPostExecute
	    					// skips.
	    					Utils.getInstance().e("Language API",
									"Exception : " + e.getMessage());
	    				}
	    				return result;
	    			} finally {
	    			}
	    		}
	    		@Override
	    		protected void onPostExecute(String result) {
	    			super.onPostExecute(result);
	    			Log.e("","result   :"+result);
	    			try {
	    				if (result != null && result.trim().length() > 0) {
	    					JSONObject jsonObject = new JSONObject(result);
	    					String lang= jsonObject.getString("UdidLanguage").trim().toLowerCase();
	    				
	    					if(lang.equals("")){
	    						MMR.Language="en";
	    					}else{
	    						MMR.Language=lang;
	    					}
	    					Utils.getInstance().updateLanguage(MMR.Language);
	    					
	    					 // Read again from resources after updateLanguage has run.
	    					 Button_Update.setText(getResources().getString(R.string.bdlist));
	    					 listHeader.setText(getResources().getString(R.string.listtitle));
	    					
	    				}
	    			} catch (Exception e) {
	    				mAsync = null;
	    			} finally {
	    				// The finally block clears mAsync on every path.
	    				mAsync = null;
	    			}
	    		}
	    	};
	    	Utils.getInstance().runonAsynTask(mAsync);
	    }
}
