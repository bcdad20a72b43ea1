/*
 * Runs on its own thread and posts the profile built by profile() to the Register endpoint,
 * reporting to the caller's Handler through the Bundle int "msg". A positive reply is the new user
 * id; it is kept through keepLogin together with UserEmail, and 1000 is sent. -1 gives 3, and any
 * other number or any exception gives 100. API_InfoUpdate reuses profile(), so registering and
 * updating send the same thirteen fields.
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
 * Registers the user from the staged User* fields and the project code: "msg" 1000 with the new
 * login kept, 3 when the e-mail is registered already, 100 when the request fails.
 */
public class API_Register extends Thread {
	Context context;
	Handler mHandler;
	MMR MMR;

	public API_Register(Handler h, Context ct) {
		this.context = ct;
		this.mHandler = h;
		MMR = (MMR) context.getApplicationContext();
	}

	/** The staged profile as the register and update requests send it. */
	static List<NameValuePair> profile(MMR mmr) {
		// The pairs go out in this fixed order. Partner comes from the static UserPartner and
		// devicetoken from this MMR's GCM_REGID.
		String[][] fields = { { "Email", mmr.UserEmail }, { "Mobile", mmr.UserMobile }, { "Gender", mmr.UserGender },
				{ "Age", mmr.UserAge }, { "City", mmr.UserCity }, { "Name", mmr.getUserName() },
				{ "Education", mmr.getUserEducation() }, { "EduCode", mmr.getUserEduCode() },
				{ "Profession", mmr.UserProfession }, { "ProfCode", mmr.getUserProfCode() }, { "Partner", com.brivevik.mydialogint.MMR.UserPartner },
				{ "devicetoken", mmr.GCM_REGID }, { "DeviceTokenJpush", Constantfile.getInstance().getJpushToken() } };
		// Every call returns a new list, so a caller can append to it (InfoUpdate adds uid)
		// without touching any other request.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (String[] f : fields) {
			// A null field becomes an empty string, so all thirteen parameters are sent even when
			// nothing is staged.
			params.add(new BasicNameValuePair(f[0], f[1] == null ? "" : f[1]));
		}
		return params;
	}

	public void run() {
		Message msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		try {
			String strResult = Utils.getInstance().RunAPI("http://" + Constantfile.getInstance().SERVER_HOST + ":8333/Register.ashx",
					profile(MMR)).trim();
			Log.e("strResult", ":" + strResult);
			// Example: the reply " 57 " trims to "57" and parses to 57, which is greater than 0,
			// so "57" is stored as the login id.
			int uid = Integer.parseInt(strResult);
			if (uid > 0) {
				MMR.keepLogin(context, strResult, MMR.UserEmail);
				b.putInt("msg", 1000);
			} else if (uid == -1) {
				b.putInt("msg", 3);
			} else {
				b.putInt("msg", 100);
			}
		} catch (Exception e) {
			Log.e("Exception", ":" + e.toString());
			b.putInt("msg", 100);
		}
		msg.setData(b);
		mHandler.sendMessage(msg);
	}
}
