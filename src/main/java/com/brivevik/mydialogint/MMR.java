/*
 * The application object holds the state that screens and API workers share: the user id and
 * staged profile, the open survey's questions and answers, offline answer sets and reminder
 * points. Parts of this state are kept in SharedPreferences. onCreate seeds the user id, e-mail,
 * mobile and the DNA key list from preferences, and keepLogin writes the id and e-mail back. Each
 * answer set is five prefixed entries under its key, handled by Savedata, Getdata and RemoveData.
 * Reminder points live in their own preference file under the keys "0", "1" and so on; SetAlarm
 * and GetAlarmPoint scan them in order until the first missing index.
 */
package com.brivevik.mydialogint;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Environment;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.brivevik.mydialogint.myadapter.PhotoItem;
import com.brivevik.mydialogint.utils.Constantfile;
import com.brivevik.mydialogint.utils.SharedPreferencesHandler;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The application object: the state one survey run, the user and the uploads share, and its
 * storage in the app's preferences.
 */
public class MMR extends Application {

	/**
	 * Set in onCreate; getAppContext returns null until then.
	 */
	private static Context context;
	private static final String GCM_SENDER_ID = "mydialogint";
	/**
	 * A separate preference file, so the numbered points and the "shown" time stay apart from the
	 * main preferences.
	 */
	private static final String ALARM_FILE = "AlarmPoint";

	// user and profile
	public String Uid = "";
	/**
	 * Cached e-mail. getUemail refills it from UEmail or the stored "UserEmail", but only while it
	 * is empty.
	 */
	public String Uemail = "";
	public String UEmail, UMobile, UCity, UPartner;
	public String UAge = "16";
	public String UGender = "1";
	/**
	 * Staged profile values. API_Register.profile sends each one that is null as an empty string.
	 */
	public String UserGender, UserAge, UserMobile, UserEmail, UserCity, UserProfession, EmailId;
	/**
	 * Static, so it is shared beyond this instance; profile() reads it through the class.
	 */
	public static String UserPartner;
	public boolean isRegistered = false;
	public boolean isprofile = false;
	public boolean isRegPicture = false;
	public boolean isRegVideo = false;
	public String GCM_REGID;
	private String UserName, UserCityCode, UserEduCode, UserEducation, UserProfCode;
	private String regResponse = "";
	public String[] regCity = new String[0], regCityCode = new String[0], regEducation = new String[0],
			regEduCode = new String[0], regProfession = new String[0], regProfCode = new String[0];
	public boolean HaveWifi = false;

	// survey list
	public String[] ItemListID, ItemListText, ItemNew;
	public boolean[] IsDisabled;
	public String LID, Language;
	public String WNew = "0", TNew = "0", BNew = "0";
	public String welcomedetail;

	// the questions of the open survey, one slot per question
	public String[] DQuestionID, TpvaVideoType, QuestionID, Questionstext, Questionskind, AnswerRandom, AnswerSort,
			AnswerDefaultOpen, MinMultiValue, MaxMultiValue, IsLargeVideo, BVDMinValue, ThermoMeterLeftValue,
			ThermoMeterRightValue, SliderScaleLeftValue, SliderScaleRightValue, SliderScaleHighestNumber,
			PhotoMultipleCount;
	public String[][] AnswerGroup, AnswerGroupOpen, Answertext, AnswerCode, AnswerUrl, AnswerOption, AnswerOptionID,
			ThermoMeterDynamicLeft, ThermoMeterDynamicRight, ThermoDynamicCount, SliderScaleDynamicLeft,
			SliderScaleDynamicRight, SliderScaleDynamicHighestNumber, EnterAnswerText;
	public boolean[] IsPhotoMultiple, BvdReplay;

	// one survey run
	public int step, nxetstep, from, PVA;
	public int[] QuestionsSt;
	/**
	 * Answer[i] belongs to QuestionID[i]; getFullAnswer skips entries that are null or empty.
	 */
	public String[] Answer, AnswerC;
	public Date begin, begin1, end1;
	public String AnswerDate, DT = "", tptxt;
	public boolean cansave = false;
	/**
	 * Either built by getFullAnswer or restored by Getdata; Savedata writes them per key.
	 */
	public String FullAnswer = "", FullID = "", time = "", endstr = "";

	// files and offline answer sets
	public String DF = "", DNA = "", tpfilename;
	public String[] tpfileinfo, tpqid, tpfname, tpDNA, fileNameArr, DownloadFile;
	public ArrayList<PhotoItem> mfilelist;
	public int fcount, acount, filecount = -1;
	public String[] AlarmPoint = new String[0];
	public String[] arrayphoto = { "Take photo", "Choose from album" };
	public String[] arrayvideo = { "Record video", "Choose from album" };

	// Answer media live in ALBUM_PATH; downloaded survey content in ALBUM_PATH2, which a list
	// refresh purges as ALBUM_PATH3.
	public String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/TPV_PLUS_Data/";
	/**
	 * Computed from ALBUM_PATH when the object is built, so a later change to ALBUM_PATH does not
	 * move it.
	 */
	public String ALBUM_PATH2 = ALBUM_PATH + "survey/";
	/**
	 * Starts as the same path string as ALBUM_PATH2.
	 */
	public String ALBUM_PATH3 = ALBUM_PATH2;

	@Override
	public void onCreate() {
		super.onCreate();
		// getAppContext returns this static value.
		context = getApplicationContext();
		JPushInterface.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// mkdirs creates ALBUM_PATH and its survey folder in one call. Its result is ignored, so
		// startup goes on even when external storage cannot be written.
		new File(ALBUM_PATH2).mkdirs();
		GetUserId(this);
		// UEmail has to be read before the getUemail call below, because getUemail prefers it over
		// the stored value.
		UEmail = prefs(this).getString("UserEmail", "");
		UMobile = prefs(this).getString("UserMobile", "");
		GetDNA(this);
		// Called only to fill the Uemail cache; the returned value is not used.
		getUemail();
	}

	public static Context getAppContext() {
		return context;
	}

	private SharedPreferences prefs(Context c) {
		return SharedPreferencesHandler.getSharedPreferences(c);
	}

	public boolean isRegistered() {
		return isRegistered;
	}

	public void setRegistered(boolean registered) {
		isRegistered = registered;
	}

	public void GetUserId(Context c) {
		Uid = prefs(c).getString("UserID", "");
	}

	/**
	 * Re-reads preferences only when the id is empty, and still returns "" if no login was ever
	 * kept.
	 */
	public String getUid() {
		if (Uid == null || Uid.equals("")) {
			GetUserId(this);
		}
		return Uid;
	}

	public String getUemail() {
		if (Uemail == null || Uemail.equals("")) {
			// Once Uemail is set, later changes to UEmail are not picked up here.
			Uemail = UEmail != null && !UEmail.equals("") ? UEmail : prefs(this).getString("UserEmail", "");
		}
		return Uemail;
	}

	public void setUemail(String email) {
		Uemail = email;
	}

	/** Keeps a login: the user id and e-mail every request and a later start read. */
	public void keepLogin(Context c, String uid, String email) {
		Uid = uid;
		setUemail(email);
		// KEY_USERID is "UserID", the same key GetUserId reads. commit writes synchronously, so
		// the id is on disk before the caller's message is sent.
		prefs(c).edit().putString(Constantfile.getInstance().KEY_USERID, uid).putString("UserEmail", email).commit();
	}

	public String getRegResponse() {
		return regResponse;
	}

	public void setRegResponse(String response) {
		regResponse = response;
	}

	public String getUserGender() {
		return UserGender;
	}

	public void setUserGender(String gender) {
		UserGender = gender;
	}

	public String getUserAge() {
		return UserAge;
	}

	public void setUserAge(String age) {
		UserAge = age;
	}

	public String getUserMobile() {
		return UserMobile;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String name) {
		UserName = name;
	}

	public void setUserCity(String city) {
		UserCity = city;
	}

	public String getUserCityCode() {
		return UserCityCode;
	}

	public void setUserCityCode(String code) {
		UserCityCode = code;
	}

	public String getUserEduCode() {
		return UserEduCode;
	}

	public void setUserEduCode(String code) {
		UserEduCode = code;
	}

	public String getUserEducation() {
		return UserEducation;
	}

	public void setUserEducation(String education) {
		UserEducation = education;
	}

	public String getUserProfCode() {
		return UserProfCode;
	}

	public void setUserProfCode(String code) {
		UserProfCode = code;
	}

	public String getUserProfession() {
		return UserProfession;
	}

	public void setUserProfession(String profession) {
		UserProfession = profession;
	}

	/** Splits on the literal separator; trailing empty parts are dropped. */
	public String[] format(String s, char sep) {
		// Example: format("a,,b,,", ',') gives ["a", "", "b"]; empty parts in the middle stay and
		// trailing ones go. Both null and "" give an empty array.
		ArrayList<String> parts = new ArrayList<String>();
		if (s != null) {
			int start = 0, pos;
			while ((pos = s.indexOf(sep, start)) != -1) {
				parts.add(s.substring(start, pos));
				start = pos + 1;
			}
			parts.add(s.substring(start));
		}
		while (!parts.isEmpty() && parts.get(parts.size() - 1).equals("")) {
			parts.remove(parts.size() - 1);
		}
		return parts.toArray(new String[parts.size()]);
	}

	/** Literal, not regular-expression, replacement. */
	public String replace(String target, String repl, String src) {
		// A null src gives null instead of throwing.
		return src == null ? null : src.replace(target, repl);
	}

	public void renameSDFile(String dir, String oldName, String newName) {
		File target = new File(dir, newName);
		// Any existing file with the new name is deleted first, because renameTo can fail onto an
		// existing file. The results of delete and renameTo are ignored, so a failed rename makes
		// no sound.
		if (target.exists()) {
			target.delete();
		}
		new File(dir, oldName).renameTo(target);
	}

	public void DeleteRecursive(File file) {
		// listFiles returns null for a plain file, which ends the recursion. Children are removed
		// before their directory, because a directory that is not empty cannot be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				DeleteRecursive(child);
			}
		}
		file.delete();
	}

	public String getDateString() {
		// Locale.US keeps the digits ASCII whatever the device locale is; getFullAnswer uses this
		// as the run's end time.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	public State checkNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the Wi-Fi network is checked. A missing service or a device without Wi-Fi both
		// count as DISCONNECTED.
		NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info == null ? State.DISCONNECTED : info.getState();
	}

	public Drawable loadImageFromSD(String path) {
		Bitmap bm = BitmapFactory.decodeFile(path);
		// Null when the file is missing or cannot be decoded.
		return bm == null ? null : new BitmapDrawable(getResources(), bm);
	}

	/**
	 * Joins this run's answers as "questionId:answer|" for every answered question into FullAnswer;
	 * time is the run's start and endstr now.
	 */
	public void getFullAnswer() {
		StringBuilder sb = new StringBuilder();
		// A null Answer array leaves FullAnswer empty. Example: QuestionID {"7", "8"} and Answer
		// {"2", ""} give "7:2|".
		for (int i = 0; Answer != null && i < Answer.length; i++) {
			if (Answer[i] != null && !Answer[i].equals("")) {
				sb.append(QuestionID[i]).append(':').append(Answer[i]).append('|');
			}
		}
		FullAnswer = sb.toString();
		// A null AnswerDate is stored as an empty time.
		time = AnswerDate == null ? "" : AnswerDate;
		endstr = getDateString();
	}

	// answer sets kept for a later upload, each under its key in DNA
	public void GetDNA(Context c) {
		// DNA is "" when no answer set has been kept.
		DNA = prefs(c).getString("DNA", "");
	}

	public void SaveDNA(Context c) {
		prefs(c).edit().putString("DNA", DNA).commit();
	}

	public void Savedata(Context c, String key) {
		// Writes the same five suffixes that Getdata reads and RemoveData deletes, so a new field
		// has to be added to all three.
		prefs(c).edit().putString(key + "_FullAnswer", FullAnswer).putString(key + "_LID", LID)
				.putString(key + "_time", time).putString(key + "_endstr", endstr).putString(key + "_DF", DF).commit();
	}

	public void Getdata(Context c, String key) {
		SharedPreferences sp = prefs(c);
		FullAnswer = sp.getString(key + "_FullAnswer", "");
		LID = sp.getString(key + "_LID", "");
		time = sp.getString(key + "_time", "");
		endstr = sp.getString(key + "_endstr", "");
		DF = sp.getString(key + "_DF", "");
	}

	/** Keeps the answer id the upload returned, so a resumed set sends only its files. */
	public void SaveAnswer(Context c, String key) {
		// Rewrites only the _FullAnswer entry; the other four stay as Savedata left them.
		prefs(c).edit().putString(key + "_FullAnswer", FullAnswer).commit();
	}

	public void RemoveData(Context c, String key) {
		prefs(c).edit().remove(key + "_FullAnswer").remove(key + "_LID").remove(key + "_time")
				.remove(key + "_endstr").remove(key + "_DF").commit();
	}

	// Reminders: each point is "yyyy-MM-dd HH:mm^text", stored under its index.
	public void SaveAlarmPoint(Context c, String key, String value) {
		c.getSharedPreferences(ALARM_FILE, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	private long alarmTime(String point) {
		try {
			// The part before '^' is read as local time in milliseconds. With no '^', substring(0,
			// -1) throws, and a bad date fails to parse; both give -1, which is never later than
			// now or than "shown", so such a point is never scheduled or returned.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(point.substring(0, point.indexOf('^')))
					.getTime();
		} catch (ParseException e) {
			return -1;
		} catch (IndexOutOfBoundsException e) {
			return -1;
		}
	}

	/** Schedules MyReceiver at the first stored point still to come. */
	public void SetAlarm(Context c) {
		SharedPreferences sp = c.getSharedPreferences(ALARM_FILE, Context.MODE_PRIVATE);
		long now = System.currentTimeMillis(), next = Long.MAX_VALUE;
		String point;
		// Scanning stops at the first missing index, so any point stored after a gap is ignored.
		for (int i = 0; (point = sp.getString("" + i, null)) != null; i++) {
			long t = alarmTime(point);
			// Keeps the earliest point that is still in the future.
			if (t > now && t < next) {
				next = t;
			}
		}
		AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
		// The request code and intent are the same each time, so one PendingIntent is reused: set
		// replaces any earlier alarm, and cancel clears it when nothing is ahead.
		PendingIntent pi = PendingIntent.getBroadcast(c, 0, new Intent(c, MyReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		if (next == Long.MAX_VALUE) {
			am.cancel(pi);
		} else {
			am.set(AlarmManager.RTC_WAKEUP, next, pi);
		}
	}

	/** Text of the newest point due since the last one shown, or "$" when none is. */
	public String GetAlarmPoint(Context c) {
		SharedPreferences sp = c.getSharedPreferences(ALARM_FILE, Context.MODE_PRIVATE);
		// "shown" is the time of the last call that found a due point, and 0 before that.
		long now = System.currentTimeMillis(), shown = sp.getLong("shown", 0), due = -1;
		String text = "$", point;
		for (int i = 0; (point = sp.getString("" + i, null)) != null; i++) {
			long t = alarmTime(point);
			// Takes the latest point in (shown, now]. Example: shown 100, now 500, points at 200
			// and 400: the text of 400 is returned, shown becomes 500, and the point at 200 is
			// never returned.
			if (t > shown && t <= now && t > due) {
				due = t;
				text = point.substring(point.indexOf('^') + 1);
			}
		}
		if (due != -1) {
			// Updated only when a point was due, so a call that returns "$" leaves shown
			// unchanged.
			sp.edit().putLong("shown", now).commit();
		}
		return text;
	}

	/** Registers with GCM off the UI thread and keeps the id where the list request reads it. */
	public void gcmCall(Activity activity) {
		new Thread() {
			public void run() {
				try {
					// This register call blocks, so it runs on its own thread. If it throws,
					// GCM_REGID keeps its old value and only a log line is written.
					GCM_REGID = GoogleCloudMessaging.getInstance(MMR.this).register(GCM_SENDER_ID);
					// Stored under the GCM_REGISTER_ID key from Constantfile.
					prefs(MMR.this).edit().putString(Constantfile.getInstance().GCM_REGISTER_ID, GCM_REGID).commit();
				} catch (Exception e) {
					Log.e("gcmCall", ":" + e.toString());
				}
			}
		}.start();
	}
}
