/*
 * Sets MMR.welcomedetail to a fixed text on a background thread, then sends the caller's Handler a
 * message with 1 under "msg"; no request is made. The constructor only stores the Handler and
 * casts the application context to MMR.
 */
package com.brivevik.mydialogint;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.HttpParams;
import org.xml.sax.XMLReader;

public class API_Welcome extends Thread{
	Context context;
	Handler mHandler;
	MMR MMR;
	XMLReader reader;
	SAXParser parser;
	SAXParserFactory factory;
	SAX_Welcome handler;
	private HttpClient httpClient;
	private HttpPost httpPost;
	public HttpParams httpParameters;
	public API_Welcome(Handler h,Context ct){
		this.context = ct;
		this.mHandler = h;
		MMR = (MMR) context.getApplicationContext();
	}
	public void run(){
		Message msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		
		// The text is set before the message is sent, so the Handler sees the new value when it
		// receives 1.
		MMR.welcomedetail = "welcome detail";
		b.putInt("msg",1);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}
}
