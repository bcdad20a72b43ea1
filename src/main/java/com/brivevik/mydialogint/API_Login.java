/*
 * Runs on its own thread and posts the e-mail and device token to the Login endpoint, reporting to
 * the caller's Handler through the Bundle int "msg". A positive integer reply is taken as the user
 * id and stored through MMR.keepLogin before 1 is sent. Zero or a negative number gives 2. A
 * non-numeric reply, a network error or any other exception gives 100.
 */
package com.brivevik.mydialogint;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevik.mydialogint.utils.Constantfile;
import com.brivevik.mydialogint.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Signs a user in by e-mail: "msg" 1 with the login kept, 2 for an e-mail the back end does not
 * know, 100 when the request fails.
 */
public class API_Login extends Thread {
	Context context;
	Handler mHandler;
	MMR MMR;
	String email, gcmRegId;

	public API_Login(Handler h, Context ct, String mail, String regId) {
		this.context = ct;
		this.mHandler = h;
		MMR = (MMR) context.getApplicationContext();
		email = mail;
		gcmRegId = regId;
	}

	public void run() {
		Message msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("email", email));
			// A null registration id is sent as an empty string, so the devicetoken parameter is
			// always present.
			params.add(new BasicNameValuePair("devicetoken", gcmRegId == null ? "" : gcmRegId));
			String strResult = Utils.getInstance().RunAPI("http://" + Constantfile.getInstance().SERVER_HOST + ":8333/Login.ashx", params);
			Log.e("strResult", ":" + strResult);
			// trim() matters here. A reply of "42\r\n" parses as 42 and is kept as the uid "42";
			// without trimming, parseInt would throw and the caller would get 100.
			if (Integer.parseInt(strResult.trim()) > 0) {
				MMR.keepLogin(context, strResult.trim(), email);
				b.putInt("msg", 1);
			} else {
				b.putInt("msg", 2);
			}
		} catch (Exception e) {
			Log.e("Exception", ":" + e.toString());
			b.putInt("msg", 100);
		}
		msg.setData(b);
		mHandler.sendMessage(msg);
	}
}
