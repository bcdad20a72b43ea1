/*
 * Shows the user's notifications from a local database, refreshes them from a server, and opens
 * the survey a notification points to. Loading has two stages. getNotification posts the user id
 * to the server, resultParsing writes each returned item into the database, and the task then
 * sends the BroadCastNOTIFICATION broadcast. The receiver for that broadcast rebuilds
 * notification_list from the database through getNotificationList. Every database step is wrapped
 * in onOpenDb and onCloseDb, which create and then discard a DB_Class. Tapping an item that has a
 * survey id starts API_GetQuestion, and the handler then chains API_Download calls through
 * MMR.filecount before moving to the question screen.
 */
package com.brivevik.mydialogint.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivevik.mydialogint.API_Download;
import com.brivevik.mydialogint.API_GetQuestion;
import com.brivevik.mydialogint.MMR;
import com.brivevik.mydialogint.R;
import com.brivevik.mydialogint.database.DB_Class;
import com.brivevik.mydialogint.model.NotificationModel;
import com.brivevik.mydialogint.myadapter.NotificationAdapter;
import com.brivevik.mydialogint.utils.Constantfile;
import com.brivevik.mydialogint.utils.SharedPreferencesHandler;
import com.brivevik.mydialogint.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * ClassName           :  NotificationPage
 * 
 * Description         :  This class is used to display the list of notifications
 * 
 */
public class NotificationPage extends Activity implements NotificationAdapter.Notificationlistener,
		View.OnClickListener, DB_Class.Notification_table, AdapterView.OnItemClickListener {
	/**
	 * Action name of the broadcast sent when each server refresh ends and heard by receiver; any
	 * sender of this action makes the page reload its list from the database.
	 */
	public static final String BroadCastNOTIFICATION = "com.tpvMMR.BroadCastNOTIFICATION";
	API_Download API_Download;
	API_GetQuestion API_GetQuestion;
	TextView tvNoNotification;
	MMR MMR;
	Dialog dialog;
	AlertDialog.Builder alertDialog;
	private HttpClient httpClient;
	private HttpPost httpPost;
	public HttpParams httpParameters;
	String[] dogTweets;
	SwipeRefreshLayout mSwipeRefreshLayout;
	List<String> doglist = null;
	List<String> catlist = null;
	NotificationAdapter notificationAdapter;
	static NotificationPage notificationPage;
	ListView mListView;
	List<NotificationModel> notification_list = null;
	DB_Class dbc = null;
	Cursor cursor = null;
	Context context = this;
	AsyncTask<String, Void, String> notificationAsync = null;
	Intent intent;
	Button mbackbtn, mdeleteAll;
	RelativeLayout relative_bottom_deleteAll;

	/**
	 * Builds a NotificationPage with its plain constructor, outside the activity lifecycle, so
	 * that object never runs onCreate or init and its views and MMR field stay null; here it only
	 * carries uid between the refresh task's steps.
	 */
	public static NotificationPage getInstance() {
		if (notificationPage == null) {
			notificationPage = new NotificationPage();
		}
		return notificationPage;
	}

	/**
	 * Receives results from API_GetQuestion and API_Download, with the code read from the bundle
	 * key "msg": 1 starts the download chain, 2 reports one finished file, 100 reports a failure.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int id = msg.getData().getInt("msg");
			switch (id) {
			case 1:
				Utils.getInstance().e("",
						"On item to Question case 1  -> " + MMR.filecount);

				// A filecount of -1 means nothing to download, so the page goes straight to the
				// question screen; dismiss has no null check here and relies on callSurveyPage
				// having shown the dialog.
				if (MMR.filecount == -1) {
					dialog.dismiss();
					MMR.isprofile = false;
					MMR.isRegistered = true;
					MMR.step = 0;
					// Before the question screen opens, the shared MMR state is reset: the profile
					// flag is turned off, registered is set on, step goes to 0 and FullID is
					// emptied.
					MMR.FullID = "";
					intent = new Intent();
					intent.setAction(getString(R.string.ToQuestion));
					startActivity(intent);
					finish();
				} else {
					API_Download = new API_Download(handler, context,
							MMR.DownloadFile[MMR.filecount]);

					API_Download.start();
				}
				break;

			case 2:
				// Worked trace with three entries in DownloadFile and filecount 0: code 1 fetches
				// index 0, then code 2 moves to 1 and fetches it, then to 2, then to 3, which is
				// not below 3, so the dialog closes and the question screen opens.
				MMR.filecount++;
				Utils.getInstance().e("",
						"On item to Question case 2  -> " + MMR.filecount);
				if (MMR.filecount < MMR.DownloadFile.length) {
					API_Download = new API_Download(handler, context,
							MMR.DownloadFile[MMR.filecount]);

					API_Download.start();
				} else {
					dialog.dismiss();
					MMR.isprofile = false;
					MMR.isRegistered = true;
					MMR.step = 0;
					MMR.FullID = "";
					intent = new Intent();
					intent.setAction(getString(R.string.ToQuestion));
					startActivity(intent);
					finish();
				}
				break;

			case 100:
				Utils.getInstance().e("",
						"On item to Question case 100  -> " + MMR.filecount);
				// The dialog is dismissed only if it exists and is showing, and then the warning
				// alert is shown.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Utils.getInstance()
						.showalertdilog(
								getString(R.string.dwaring),
								getString(R.string.derror),
								getString(R.string.dok), context, alertDialog);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MMR = ((MMR) getApplicationContext());
		setContentView(R.layout.notification_layout);
		init();
		// Runs dbc.setReadStatus once on creation; onStart then loads the list.
		setReadStatus();
		// Registered here and removed in onDestroy, so the list reloads on every broadcast for the
		// whole life of the activity, including while it is stopped.
		registerReceiver(receiver, new IntentFilter(BroadCastNOTIFICATION));
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Reloads from the database only; no network call happens here.
			getNotificationList();

		}
	};

	void init() {
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
		mListView = (ListView) findViewById(R.id.activity_main_listview);
		mbackbtn = (Button) findViewById(R.id.image_back);
		mdeleteAll = (Button) findViewById(R.id.image_deleteAll);
		tvNoNotification = (TextView) findViewById(R.id.noNotification);
		relative_bottom_deleteAll=(RelativeLayout) findViewById(R.id.relative_bottom_deleteAll);

		mListView.setOnItemClickListener(this);
		mbackbtn.setOnClickListener(this);
		mdeleteAll.setOnClickListener(this);

		mSwipeRefreshLayout.setColorSchemeResources(R.color.bright_blue,
				R.color.green, R.color.orange);

		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refreshContent();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each time the page becomes visible it reloads from the local database; only
		// swipe-to-refresh contacts the server.
		getNotificationList();
	}

	private void refreshContent() {
		// The post runs on a later looper pass. setRefreshing(false) runs right after the task
		// starts, not when it ends, so the spinner stops before the server answers.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				Utils.getInstance().e("", "ON refresh page");
				getNotification(false, NotificationPage.this);
				mSwipeRefreshLayout.setRefreshing(false);
			}
		});
	}

	@Override
	public void removeItem(int position, Object obj) {
		if (obj != null) {
			// The database row is marked deleted only when obj and the model the adapter returns
			// are both non-null, but the view is refreshed in every case.
			NotificationModel model = notificationAdapter.removeItem(position);
			if (model != null) {
				addDeleteId(model);
			}
		}
		notifyAdapter();
	}

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			onBackPressed();
			break;

		case R.id.image_deleteAll:
			deleteAll();
			break;

		default:
			break;
		}

	}

	String uid = null;

	/*
	 * methodname : AsyncTask invoke notification Api
	 * 
	 * Description : AsyncTask invoke notification Api
	 */
	public void getNotification(final boolean isShowDialog, final Context context) {

		notificationAsync = new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Only callers passing true get a modal, non-cancelable progress dialog; the swipe
				// refresh passes false.
				if (isShowDialog) {
					dialog = ProgressDialog.show(context,
							getString(R.string.dloading),
							getString(R.string.dwait));
					dialog.setCancelable(false);
				}
				// The user id is kept on the getInstance object, and doInBackground reads it back
				// from there as the userid form field.
				NotificationPage.getInstance().uid = SharedPreferencesHandler
						.getStringValues(MMR.getAppContext(),
								Constantfile.getInstance().KEY_USERID);

				Utils.getInstance().e("",
						" NotificationApi onPreExecute -- " + uid);

			}

			@Override
			protected String doInBackground(String... params) {
				HttpResponse response = null;
				String responseString = null;
				List<NameValuePair> keyValPairs = new ArrayList<NameValuePair>();
				try {
					// Connect and read timeouts are each 360000 ms, that is six minutes, so a
					// stalled server keeps the task alive that long.
					httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							360000);
					HttpConnectionParams.setSoTimeout(httpParameters, 360000);

					// Setting the parameters for redirecting
					HttpClientParams.setRedirecting(httpParameters, true);
					httpClient = new DefaultHttpClient(httpParameters);

					httpPost = new HttpPost("http://" + Constantfile.getInstance().SERVER_HOST + ":8333/NotificationApi.ashx?");

					NameValuePair pair = new BasicNameValuePair("userid",
							getInstance().uid);
					keyValPairs.add(pair);
					httpPost.setEntity(new UrlEncodedFormEntity(keyValPairs,
							"UTF-8"));

					// Any failure, a timeout included, is only logged and leaves responseString
					// null.
					response = httpClient.execute(httpPost);
					responseString = EntityUtils.toString(response.getEntity());
				} catch (Exception ex) {
					Utils.getInstance().e("",
							" Exception -- " + ex.getMessage());
				}
				return responseString;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					Utils.getInstance().e("",
							"Notificaton result -- " + result);
					// A null result skips parsing, but finally still broadcasts, so the list
					// reloads from the database and shows what was stored before.
					if (result != null) {
						resultParsing(result);
					}
				} catch (Exception e) {

				} finally {
					Intent intent = new Intent(BroadCastNOTIFICATION);
					context.sendBroadcast(intent);

					// Only the dialog this refresh showed is closed; one shown for an opened survey stays.
					if (isShowDialog && dialog != null) {
						dialog.cancel();
						dialog = null;
					}
					notificationAsync = null;
				}

			}
		};
		// Without a network the task is never run: the error is shown and nothing is broadcast, so
		// the list stays as it was.
		if (Utils.getInstance().isNetworkAvailable(context)) {
			Utils.getInstance().runonAsynTask(notificationAsync);
		} else {
			Utils.getInstance().showNetworkError();
		}

	}

	/*
	 * methodname : resultParsing
	 * 
	 * Description : resultParsing
	 */
	private void resultParsing(String result) {

		try {
			// The database opens before parsing, and finally closes it even when the JSON is
			// invalid.
			onOpenDb();

			JSONObject jsonObject = new JSONObject(result);
			// Expects an object holding a "listNotification" array whose items each carry five
			// string fields. A missing field throws and ends the loop, while rows inserted before
			// it stay stored.
			JSONArray jArr = jsonObject.getJSONArray("listNotification");
			JSONObject obj;
			int size = jArr.length();
			for (int i = 0; i < size; i++) {
				obj = jArr.getJSONObject(i);
				String ids = obj.getString("Id");
				String date = obj.getString("NotificationTime");
				String mesg = obj.getString("NotificationMessage");
				
				String sid = obj.getString("SurveyId");
				String sname = obj.getString("SurveyName");

				// Single quotes are stripped before storing, so "Don't miss" is stored as "Dont
				// miss".
				mesg = mesg.replace("'", "");
				Utils.getInstance().e("--" + date,
						ids + " insert value " + mesg);

				dbc.addNewNotification(ids, mesg, date, sid, sname);
			}
		} catch (Exception e) {
		} finally {
			onCloseDb(null);
		}
	}

	/*
	 * methodname : getNotificationList
	 * 
	 * Description : getNotificationList
	 */
	private void getNotificationList() {

		// Cleared in place rather than replaced, so the list object given to the adapter on first
		// load is the same one refilled later.
		if (notification_list == null) {
			notification_list = new ArrayList<NotificationModel>();
		} else {
			notification_list.clear();
		}
		// dbc.setReadStatus runs before every reload, each broadcast included, not only at
		// onCreate.
		setReadStatus();
		try {
			onOpenDb();
			cursor = dbc.getNotificationlist();
			// The do-while reads the current row before any moveToNext, so it needs
			// getNotificationlist to return a cursor already on its first row; a null or empty
			// cursor leaves the list empty.
			if (cursor != null && cursor.getCount() > 0) {

				do {
					String ids = cursor.getString(cursor
							.getColumnIndex("notify_id"));
					String date = cursor.getString(cursor
							.getColumnIndex("date"));
					String message = cursor
							.getString(cursor
									.getColumnIndex("message"));
					String read = cursor
							.getString(cursor
									.getColumnIndex("read_status"));
					
					
					String sid = cursor.getString(cursor.getColumnIndex("survey_id"));
					String sname = cursor.getString(cursor.getColumnIndex("survey_name"));
					

					NotificationModel notify = new NotificationModel();
					notify.setDate(date);
					notify.setId(ids);
					notify.setTitle(message);
					notify.setReadStatus(read);
					notify.setSurveyId(sid);
					notify.setSurveyName(sname);

					Utils.getInstance().e("--" + date,
							ids + " GET value value " + message);

					notification_list.add(notify);

				} while (cursor.moveToNext());

			}

		} catch (Exception e) {
		} finally {
			// Closes the cursor and database even after a failure partway through reading, then
			// shows whatever rows were added. The adapter is built only once, and it is attached
			// only when init has set mListView.
			onCloseDb(cursor);
			if (notificationAdapter == null) {
				notificationAdapter = new NotificationAdapter(notification_list,
						context);
			}
			if (mListView != null) {
				mListView.setAdapter(notificationAdapter);
				notifyAdapter();
			}
		}
		Utils.getInstance().e("",
				"--- >> list size-- > " + notification_list.size());
	}

	private void onOpenDb() {

		// onCloseDb nulls dbc, so each open builds a new DB_Class and calls CreateDataBase before
		// open; every open must be followed by onCloseDb in a finally block.
		if (dbc == null) {
			dbc = new DB_Class(MMR.getAppContext());
		}
		dbc.CreateDataBase();
		dbc.open();
	}

	private void onCloseDb(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
		// The cursor field is cleared whatever cursor is passed in, null included.
		this.cursor = null;
		if (dbc != null) {
			dbc.close();
		}
		dbc = null;
	}

	private void addDeleteId(NotificationModel model) {
		if (model == null) {
			return;
		}
		// Opening sits outside the try, so a failure to open reaches the caller, while a failure
		// in setDeleteNotification is swallowed.
		onOpenDb();
		try {
			dbc.setDeleteNotification(model.getId());
		} catch (Exception e) {
		} finally {
			onCloseDb(null);
		}
	}

	private void setReadStatus() {
		onOpenDb();
		try {
			dbc.setReadStatus();
		} catch (Exception e) {

		} finally {
			onCloseDb(null);
		}
	}

	/**
	 * Returns 0 when the count lookup throws, so an error reads the same as having no unread
	 * messages.
	 */
	public int getUnreadMessage() {
		int isunreadStatus = 0;
		try {
			isunreadStatus = DB_Class.getNoticationCount(MMR.getAppContext());
		} catch (Exception e) {

		}

		return isunreadStatus;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
				if (notification_list != null) {
					String sid, sname;
					// The click position indexes notification_list directly, the same list object
					// that was given to the adapter.
					NotificationModel model = notification_list.get(position);
					sid = model.getSurveyId();

					// A null survey id, or one that is "-1" after trimming (such as " -1 "), marks
					// a plain notification, and tapping it does nothing.
					if (sid == null
							|| sid.trim().equalsIgnoreCase("-1")) {
						return;
					}
					sname = model.getSurveyName();
					callSurveyPage(sid, sname);
				}				
	}

	private void callSurveyPage(String sid, String sname) {
		// The dialog cannot be cancelled by the user; only the handler closes it, on code 1 with
		// no files, at the end of code 2, or on code 100. The survey id goes to MMR.LID and
		// Constantfile before the request starts.
		dialog = ProgressDialog.show(context, getString(R.string.dloading),
				getString(R.string.dwait));
		dialog.setCancelable(false);
		MMR.LID = sid;
		Constantfile.getInstance().setSurveyId(sid);
		Constantfile.getInstance().setSurveyName(sname);
		API_GetQuestion = new API_GetQuestion(
				handler, context, MMR.LID);
		API_GetQuestion.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returns true for every key, so all key events stop here; only back does anything,
		// through onBackPressed.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			break;
		}
		return true;
	}

	/*
	 * methodname : exitdialog
	 * 
	 * Description : exitdialog
	 */
	protected void exitdialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(getString(R.string.dexit));
		builder.setTitle(getString(R.string.dtipexit));
		builder.setPositiveButton(getString(R.string.dyes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Ends the app's own process; System.exit(0) is reached only if
						// killProcess returns.
						android.os.Process.killProcess(android.os.Process
								.myPid());
						System.exit(0);

					}
				});
		builder.setNegativeButton(getString(R.string.dno),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/*
	 * methodname : deleteAll
	 * 
	 * Description : deleteAll
	 */
	protected void deleteAll() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("Do you want to delete all the notifications?");
		builder.setPositiveButton(getString(R.string.dyes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Marks deleted only the ids now in notification_list, not other database
						// rows. A failure partway leaves earlier ids marked while the list keeps
						// all its items.
						onOpenDb();
						try {
							for (int i = 0; i < notification_list.size(); i++) {

								dbc.setDeleteNotification(notification_list.get(
										i).getId());

							}
							notification_list.clear();
							notifyAdapter();
							// Hides the delete-all bar; nothing in this class shows it again.
							relative_bottom_deleteAll.setVisibility(View.GONE);
						} catch (Exception e) {
						} finally {
							onCloseDb(null);
						}

					}
				});
		builder.setNegativeButton(getString(R.string.dno),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * An empty list hides the swipe layout along with the list, so pull-to-refresh cannot be used
	 * until onStart or a broadcast loads rows again.
	 */
	private void notifyAdapter() {
		notificationAdapter.notifyDataSetChanged();
		if (notification_list.size() > 0) {
			tvNoNotification.setVisibility(View.GONE);
			mSwipeRefreshLayout.setVisibility(View.VISIBLE);
		} else {
			tvNoNotification.setVisibility(View.VISIBLE);
			mSwipeRefreshLayout.setVisibility(View.GONE);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registration is repeated on every resume, not just once at creation.
		Utils.RegisterCrashAnalytic(this);
	}

}
