/*
 * Uploads step counts to the stepper endpoint as an AsyncTask, merging them with counts that
 * failed uploads left in shared preferences. start calls execute with the new steps and the uid
 * read at construction. On the worker, doInBackground builds the URL with getRequestUrl, which
 * also fills the steps field, and then issues a GET through getRequest. On the main thread,
 * onPostExecute either stores that merged string under "STEPS" (failure) or clears it (success),
 * then shows a toast and calls the optional listener.
 */
package com.brivevik.mydialogint;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.brivevik.mydialogint.utils.Constantfile;
import com.brivevik.mydialogint.utils.SharedPreferencesHandler;
import com.brivevik.mydialogint.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 上传步数
 */
public class API_UpdataStep extends AsyncTask<String, Integer, Boolean>{

	private String TAG = API_UpdataStep.class.getName();
	private final String FILE_NAME = "MMR";
	private final String FILE_KEY = "STEPS";
	/**
	 * Built once per instance from SERVER_HOST at construction, so a later host change affects
	 * only new instances.
	 */
	private String URL = "http://" + Constantfile.getInstance().SERVER_HOST + ":8600/stepper.ashx";
	private String steps = "";
	private String UUID = "0";
	private Context mContext;

	private HttpClient httpClient;
	private HttpGet httpget;
	public HttpParams httpParameters;
	
	private OnRequestListener mOnRequestListener;

	public API_UpdataStep(Context context) {
		mContext = context;
		MMR mmr = (MMR) mContext.getApplicationContext();
		// The uid is captured here once and passed by start as the second execute parameter.
		UUID = mmr.getUid();
	}

	/**
	 * An AsyncTask instance executes only once, so each upload needs a new object; calling start
	 * again on the same one throws IllegalStateException.
	 */
	public void start(String steps) {
		execute(steps,UUID);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		Boolean aBoolean;
		String step = params[0];
		String UID = params[1];
		// The URL is built before the uid is checked, so the stored and new steps are merged even
		// when no request follows, and onPostExecute then saves that merged string back.
		String url = getRequestUrl(UID,step);
		// An empty uid, or one at or below zero, yields false without any network use.
		if (TextUtils.isEmpty(UID)) {
			aBoolean = false;
		} else if(Integer.valueOf(UID) <= 0){
			aBoolean = false;
		}else {
			String result = getRequest(url);
			Log.e(TAG, "result : " + result);
			// Any non-null body counts as success, even an empty one; null comes only from a
			// non-200 status, no network, or a caught exception.
			if (result == null) {
				aBoolean = false;
			} else {
				aBoolean = true;
			}
		}
		return aBoolean;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		SharedPreferences sp = SharedPreferencesHandler
				.getSharedPreferences(mContext);
		SharedPreferences.Editor editor = sp.edit();
		// On failure the whole merged list replaces the stored value. For example, stored "80"
		// plus new "50" is saved as "80,50", so earlier counts are carried into the next attempt.
		if (!result) {
			Log.e(TAG, "上传失败,保存数据等待下次上传 : " + steps);
			editor.putString(FILE_KEY, steps);
			if (mOnRequestListener != null){
				mOnRequestListener.onFaild("上传失败,steps = " + steps);
			}
			String tripText = "<b><center><font color='#ff0000'>上传失败</font><center></b><br>请求参数:</br><br>UID:"
					+ UUID + "</br><br>steps:[" + steps + "]</br>";
			Toast.makeText(mContext, Html.fromHtml(tripText), Toast.LENGTH_LONG)
					.show();
		} else {
			if (mOnRequestListener != null){
				// The success callback always receives 0.
				mOnRequestListener.onSucess(0);
			}
			Log.e(TAG, "上传成功,清空本地数据!");
			String tripText = "<b><center><font color='#0099cc'>上传成功</font><center></b><br>请求参数:</br><br>UID:"
					+ UUID + "</br><br>steps:[" + steps + "]</br>";
			Toast.makeText(mContext, Html.fromHtml(tripText), Toast.LENGTH_LONG)
					.show();
			editor.putString(FILE_KEY, "");
		}
		// commit writes the preferences synchronously on the main thread.
		editor.commit();
	}

	/**
	 * 获取请求url
	 */
	private String getRequestUrl(String uid, String step) {
		SharedPreferences sp = SharedPreferencesHandler
				.getSharedPreferences(mContext);
		// Stored and new values are comma-joined. Stored "" with step "120" gives "120", and
		// stored "80,95" gives "80,95,120". The result goes into the query unencoded.
		steps = sp.getString(FILE_KEY, "");
		Log.e(TAG, "getRequestUrl 本地stpes : " + steps);
		if (TextUtils.isEmpty(steps)) { // 本地没有数据此时只要发送当前的数据
			steps = step;
		} else { // 本地有数据，那么要发送当前和之前的数据
			steps = steps + "," + step;
		}
		return URL + "?uid=" + uid + "&steps=" + steps;
	}

/**
 * The builder is an instance field and is not reset; it starts empty because each task instance
 * runs getRequest once.
 */
StringBuilder builder = new StringBuilder();
private String getRequest(String url) {
	String result = null;
	try {
		// When there is no network the listener gets onFaild here, and again from onPostExecute
		// because result stays null.
		if (Utils.getInstance().isNetworkAvailable(mContext)) {
			httpParameters = new BasicHttpParams();
			// 设置连接超时和 Socket 超时
			HttpConnectionParams.setConnectionTimeout(httpParameters, 360 * 1000);
			HttpConnectionParams.setSoTimeout(httpParameters, 360 * 1000);
			HttpClientParams.setRedirecting(httpParameters, true);

			httpClient = new DefaultHttpClient(httpParameters);
			httpget = new HttpGet(url);
			Log.e(TAG, "getRequest : url = " + url);
			HttpResponse httpResponse = httpClient.execute(httpget);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						httpResponse.getEntity().getContent()));
				// readLine drops line breaks, so a multi-line body is joined with no separators.
				String strResult = reader.readLine();
				while (strResult != null) {
					builder.append(strResult);
					strResult = reader.readLine();
				}
				reader.close();
			    result = builder.toString();
			} else {
				Log.e(TAG, "getResult : response code not 200");
				if (mOnRequestListener != null) {
					mOnRequestListener.onFaild("网络连接错误 ：code = " +  httpResponse.getStatusLine().getStatusCode());
				}
			}
		} else {
			Log.e(TAG, "getRequest : 当前网络不可用");
			if (mOnRequestListener != null) {
				mOnRequestListener.onFaild("当前网络不可用");
			}
		}
	} catch (Exception e) {
		e.printStackTrace();
	} finally {
		// Shutting down the connection manager in finally releases it after success, a non-200
		// status or an exception; the field stays null when the network check failed.
		if (httpClient != null) httpClient.getConnectionManager().shutdown();
	}
	return result;
}

	public void setOnRequestListener(OnRequestListener onRequestListener) {
		this.mOnRequestListener = onRequestListener;
	}

	public interface OnRequestListener {
		public void onSucess(int code);

		public void onFaild(String msg);
	}

}
