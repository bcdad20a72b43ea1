/*
 * Loads the saved item list on a background thread and reports back through the caller's handler.
 * It reads List.txt under the album path as UTF-8, parses it as JSON, and copies the "List"
 * entries into three parallel arrays on the application object. It then splits "alarm" into alarm
 * points and saves each one under its index. Every path, success, missing file or any parse
 * failure, sends exactly one message with code 1, so the caller always moves on.
 */
package com.brivevik.mydialogint;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class Gotolist extends Thread{
	String retSrc,id;
	private HttpClient httpClient;
	private HttpGet httpget;
	public HttpParams httpParameters;
	JSONArray jsonArray,jsonArray1;
	JSONObject jsonObject,tpjsonObj;
	File file;
	MMR MMR; 
	Handler mHandler;
	Message msg; 
	Bundle b;
	Context context;
	StringBuilder builder = new StringBuilder();
	String readedStr = "";
	public Gotolist(Handler h,Context ct){  
		context = ct;
		mHandler =  h; 
		MMR = ((MMR)ct.getApplicationContext());  
	}
	public void run(){
		msg = mHandler.obtainMessage();
		b = new Bundle(); 	 	    
		// No message is obtained elsewhere; msg and b are shared by run and readdata, which fills
		// them in before sending.
		file = new File(MMR.ALBUM_PATH,  "List.txt");
		if(file.exists()){
			try{
				InputStream in = new BufferedInputStream(new FileInputStream(file));
				BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				String tmp;
				while ((tmp = br.readLine()) != null) {	 	
					// Lines are joined with no separator, so the JSON must not depend on line
					// breaks.
					readedStr += tmp;
				}br.close();
				in.close();			
				jsonObject = new JSONObject(readedStr);
				readdata();
			}catch(Exception e){
				e.printStackTrace();
				b.putInt("msg",1);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		}else{	
			b.putInt("msg",1);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}
	void readdata(){
		try{	
			jsonArray = jsonObject.getJSONArray("List");
			// The arrays are replaced before filling; a failure part-way leaves null entries past
			// the failed item, yet code 1 is still sent.
			MMR.ItemListID = new String[jsonArray.length()]; 
			MMR.ItemListText = new String[jsonArray.length()];
			MMR.ItemNew= new String[jsonArray.length()];
			for(int i=0;i<jsonArray.length();i++){
				tpjsonObj = (JSONObject)jsonArray.opt(i);	
				MMR.ItemListID[i] =tpjsonObj.getString("ID"); 
				MMR.ItemListText[i] =tpjsonObj.getString("Title"); 
				MMR.ItemNew[i] =tpjsonObj.getString("New");
			}
			String almstr = jsonObject.getString("alarm");   
			Log.e("almstr", ":"+almstr);
			MMR.AlarmPoint = MMR.format(almstr, '|');
			for(int i=0;i<MMR.AlarmPoint.length;i++){
				Log.e("SaveAlarmPoint", i+":"+MMR.AlarmPoint[i]);
				// Keys are the string indexes "0", "1", and so on, in alarm order.
				MMR.SaveAlarmPoint(context, ""+i, MMR.AlarmPoint[i]);
			}
			b.putInt("msg",1);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}catch(Exception e){
			e.printStackTrace();
			b.putInt("msg",1);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}	

	/**
	 * Copies a stream into a byte array in 1024-byte chunks until read returns -1, then closes
	 * both streams.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
			outSteam.write(buffer, 0, len);
		}
		outSteam.close();
		inStream.close();
		return outSteam.toByteArray();
	}
}
