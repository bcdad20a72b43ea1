/*
 * Collects the helpers the app's screens and workers share, reached through one lazily created
 * instance from getInstance. They cover network checks and form posts to the back end, array
 * lookups, the locale switch, dialogs and toasts. isUDIDcorrect turns the project check's JSON
 * reply into fields on the MMR application object and the survey on Constantfile, using pickList
 * for each code/name list. doPickPhotoAction ties a chooser dialog to the registration's photo and
 * video screens.
 */
package com.brivevik.mydialogint.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Patterns;
import android.view.ContextThemeWrapper;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.brivevik.mydialogint.MMR;
import com.brivevik.mydialogint.R;
import com.brivevik.mydialogint.register.PhotoActivityRegister;
import com.brivevik.mydialogint.register.PhotoAlbumFileRegister;
import com.brivevik.mydialogint.register.VideoActivityRegister;
import com.brivevik.mydialogint.register.VideoAlbumFileRegister;

import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers the screens and workers share; safe to call from any thread.
 */
public class Utils {

	/**
	 * Created on the first getInstance call; the synchronized getter keeps two threads from each
	 * making their own.
	 */
	private static Utils instance;

	public static synchronized Utils getInstance() {
		if (instance == null) {
			instance = new Utils();
		}
		return instance;
	}

	/** No crash reporter is configured. */
	public static void RegisterCrashAnalytic(Activity activity) {
	}

	public void e(String tag, String msg) {
		// Prefixing "" turns a null msg into the text "null", so Log.e always gets a string.
		Log.e(tag, "" + msg);
	}

	/**
	 * Gives false when the connectivity service or an active network is missing, and when the
	 * active network is not connected.
	 */
	public boolean isNetworkAvailable(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Switches the app's locale; null or "" leaves it as it is. */
	public void updateLanguage(String lang) {
		// The trim also ignores blank input such as "  ", and "en " is used as "en".
		if (lang == null || lang.trim().equals("")) {
			return;
		}
		Locale locale = new Locale(lang.trim());
		Locale.setDefault(locale);
		Resources res = MMR.getAppContext().getResources();
		// The current configuration is copied, then only its locale is changed and applied to the
		// app's resources.
		Configuration config = new Configuration(res.getConfiguration());
		config.locale = locale;
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	/**
	 * Counts every match rather than the first; ["a","b","a"] with "a" gives 2. A null array gives
	 * 0, and value must not be null because equals is called on it.
	 */
	public int getNumberOfPositionFromArray(String[] arr, String value) {
		int count = 0;
		for (int i = 0; arr != null && i < arr.length; i++) {
			if (value.equals(arr[i])) {
				count++;
			}
		}
		return count;
	}

	/**
	 * The first match wins, so ["a","b","a"] with "a" gives 0; with no match or a null array it
	 * gives -1.
	 */
	public int getPositionFromArray(String[] arr, String value) {
		for (int i = 0; arr != null && i < arr.length; i++) {
			if (value.equals(arr[i])) {
				return i;
			}
		}
		return -1;
	}

	/** The item at pos moves to the end; the ones after it shift left. */
	public String[] MoveItemToLast(String[] arr, int pos) {
		// A null array or an out-of-range pos returns the input untouched.
		if (arr == null || pos < 0 || pos >= arr.length) {
			return arr;
		}
		String item = arr[pos];
		// The array is changed in place. For ["a","b","c","d"] and pos 1, c and d shift to indexes
		// 1 and 2 and b goes last, giving ["a","c","d","b"].
		System.arraycopy(arr, pos + 1, arr, pos, arr.length - pos - 1);
		arr[arr.length - 1] = item;
		return arr;
	}

	public void showNetworkError() {
		Toast.makeText(MMR.getAppContext(), R.string.dnonetwork, Toast.LENGTH_LONG).show();
	}

	public void showalertdilog(String title, String msg, String button, Context ctx, AlertDialog.Builder builder) {
		// A passed-in builder keeps whatever it already had; only the title, message and negative
		// button are set here.
		if (builder == null) {
			builder = new AlertDialog.Builder(ctx);
		}
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setNegativeButton(button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	public void runonAsynTask(AsyncTask<String, Void, String> task) {
		if (task != null) {
			// THREAD_POOL_EXECUTOR lets several tasks run at once instead of one after another; a
			// null task is ignored.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/** Posts the parameters as a form; the reply body, or null when the call fails. */
	public String RunAPI(String url, List<NameValuePair> params) throws Exception {
		HttpParams httpParameters = new BasicHttpParams();
		// 360000 ms is six minutes, both for connecting and for waiting on data.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 360000);
		HttpConnectionParams.setSoTimeout(httpParameters, 360000);
		HttpClientParams.setRedirecting(httpParameters, true);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		HttpResponse response = httpClient.execute(httpPost);
		// Any status other than 200 gives null. Errors from building the form or from the
		// connection are thrown to the caller instead.
		if (response.getStatusLine().getStatusCode() != 200) {
			return null;
		}
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}

	/** A push message "text~surveyId~surveyName" in its parts. */
	public String[] getStringSplit(String msg) {
		// "hi~12~Daily" gives ["hi","12","Daily"]. Trailing empty parts are dropped by split, and
		// null gives an empty array.
		return msg == null ? new String[0] : msg.split("~");
	}

	public void showToast(String text) {
		Toast.makeText(MMR.getAppContext(), text, Toast.LENGTH_LONG).show();
	}

	public void closeDialog(Dialog d) {
		// An exception while dismissing, such as one from a window that has gone away, is ignored.
		try {
			if (d != null && d.isShowing()) {
				d.dismiss();
			}
		} catch (Exception e) {
		}
	}

	public boolean isContain(String[] arr, String value) {
		return getPositionFromArray(arr, value) != -1;
	}

	public boolean validateEmail(String email) {
		// matches() needs the whole string to fit the pattern, not just a part of it.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Reads the project check's reply; for a valid project keeps it, its pick lists, the media
	 * registration asks for, and its first survey.
	 */
	public boolean isUDIDcorrect(String response, Context c) {
		// Any missing key or bad JSON returns false. Fields already written before the failing key
		// stay set.
		try {
			JSONObject o = new JSONObject(response);
			if (!o.getBoolean("Valid")) {
				return false;
			}
			// The application context must be MMR; if it is not, the cast fails and the catch
			// returns false.
			MMR mmr = (MMR) c.getApplicationContext();
			mmr.setRegResponse(response);
			mmr.isRegPicture = o.getBoolean("IsRegPicture");
			mmr.isRegVideo = o.getBoolean("IsRegVideo");
			// Each list becomes parallel arrays, so code i and name i belong together.
			String[][] edu = pickList(o.getJSONArray("Education")), prof = pickList(o.getJSONArray("Profession")),
					city = pickList(o.getJSONArray("City"));
			mmr.regEduCode = edu[0];
			mmr.regEducation = edu[1];
			mmr.regProfCode = prof[0];
			mmr.regProfession = prof[1];
			mmr.regCityCode = city[0];
			mmr.regCity = city[1];
			Constantfile.getInstance().setSurveyId(o.getString("SurveyId"));
			Constantfile.getInstance().setSurveyName(o.getString("SurveyName"));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** [{"Code","Name"}] as the codes and the names. */
	private String[][] pickList(JSONArray a) throws Exception {
		// Row 0 holds the codes and row 1 the names. [{"Code":"3","Name":"University"}] gives
		// [["3"],["University"]], and an empty array gives two empty rows.
		String[][] codesAndNames = new String[2][a.length()];
		for (int i = 0; i < a.length(); i++) {
			codesAndNames[0][i] = a.getJSONObject(i).getString("Code");
			codesAndNames[1][i] = a.getJSONObject(i).getString("Name");
		}
		return codesAndNames;
	}

	/** The registration's capture (0) or album (1) screen for a photo (type 1) or a video (type 2). */
	public void doPickPhotoAction(String[] items, final int type, final Activity act) {
		Context dialogContext = new ContextThemeWrapper(act, android.R.style.Theme_Light);
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		// -1 leaves no item preselected, so any tap is a real choice.
		builder.setSingleChoiceItems(new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, items), -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The chooser is dismissed before the next screen starts.
						dialog.dismiss();
						// Type 1 means photo and any other type means video; which 0 means capture
						// and any other row means album. For example, type 2 with row 1 opens
						// VideoAlbumFileRegister.
						Class<?> target = type == 1 ? (which == 0 ? PhotoActivityRegister.class : PhotoAlbumFileRegister.class)
								: (which == 0 ? VideoActivityRegister.class : VideoAlbumFileRegister.class);
						act.startActivity(new Intent(act, target));
					}
				});
		builder.setNegativeButton(act.getString(R.string.bcancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
}
