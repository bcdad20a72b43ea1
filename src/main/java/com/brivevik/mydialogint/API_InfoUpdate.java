/*
 * Runs on its own thread and posts the staged profile plus the user id to the InfoUpdate endpoint.
 * It reports to the caller's Handler through the Bundle int "msg". The trimmed reply is parsed as
 * an integer: 1 gives 1, -1 gives 2, and any other number or any exception gives 100. Each run
 * sends exactly one message.
 */
package com.brivevik.mydialogint;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevik.mydialogint.utils.Constantfile;
import com.brivevik.mydialogint.utils.Utils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends the staged User* fields as the signed-in user's new details: "msg" 1 when updated, 2 when
 * the e-mail is another user's, 100 when the request fails.
 */
public class API_InfoUpdate extends Thread {
	Context context;
	Handler mHandler;
	MMR MMR;

	public API_InfoUpdate(Handler h, Context ct) {
		this.context = ct;
		this.mHandler = h;
		// The cast needs the application object to be MMR; any other Application class makes this
		// constructor throw, before the thread ever starts.
		MMR = (MMR) context.getApplicationContext();
	}

	public void run() {
		Message msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		try {
			// profile() builds a new list on every call, so the uid added here never appears in a
			// register request.
			List<NameValuePair> params = API_Register.profile(MMR);
			params.add(new BasicNameValuePair("uid", MMR.getUid()));
			String strResult = Utils.getInstance().RunAPI("http://" + Constantfile.getInstance().SERVER_HOST + ":8333/InfoUpdate.ashx",
					params).trim();
			Log.e("strResult", ":" + strResult);
			int result = Integer.parseInt(strResult);
			// Example: a reply of "0" or "7" maps to 100, the same code a network failure gives.
			b.putInt("msg", result == 1 ? 1 : result == -1 ? 2 : 100);
		} catch (Exception e) {
			Log.e("Exception", ":" + e.toString());
			b.putInt("msg", 100);
		}
		msg.setData(b);
		mHandler.sendMessage(msg);
	}
}
