/*
 * Fetches the item list from the server and applies it to the MMR application object. The
 * constructor builds the query URL into sb from the stored user id, the encoded email, the
 * optional push tokens and platform "A". It also clears ALBUM_PATH3. run performs the GET, buffers
 * the body, writes it to the temp file and parses it. readdata then fills the parallel item
 * arrays, saves and schedules the alarm points, and swaps the temp file in as List.txt. The
 * results are shared through fields on MMR, and the Handler learns the outcome from a single
 * message.
 */
package com.brivevik.mydialogint;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevik.mydialogint.utils.Constantfile;
import com.brivevik.mydialogint.utils.SharedPreferencesHandler;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Thread that fetches the list as JSON, stores the body in List.txt through the temp List.txttp,
 * fills the MMR item arrays and alarms, then sends "msg" 11; a failed request or reply sends 100.
 */
public class API_GetList extends Thread {

	Handler mHandler;
	Context context;
	MMR MMR ;
	
	
    JSONObject jsonObject,tpjsonObj;
    JSONArray jsonArray,jsonArray1;
    
    private HttpClient httpClient;
    private HttpGet httpget;
    /**
     * readLine strips line breaks, so the stored and parsed body is the response lines joined with
     * no separators.
     */
    StringBuilder builder = new StringBuilder();
    
    public HttpParams httpParameters;
    
    Bundle b;
    Message msg;
    File dirfile;
    
    String retSrc, id,readedStr = "",oname = "List.txttp",nname = "List.txt" ;
    
    File file,file2;
	
	public API_GetList(Handler h,Context ct) {
		context = ct;
		mHandler = h;
		MMR = (MMR)context.getApplicationContext();
		// The user id is reloaded from shared preferences on each construction and becomes the id
		// query parameter.
		MMR.Uid = SharedPreferencesHandler.getStringValues(context, Constantfile.getInstance().KEY_USERID);
				
		dirfile = new File(MMR.ALBUM_PATH3);
		// ALBUM_PATH3 is cleared recursively when the object is built, before any request is made.
		MMR.DeleteRecursive(dirfile);
		
		MMR.GCM_REGID = SharedPreferencesHandler.getStringValues(context, Constantfile.getInstance().GCM_REGISTER_ID);  	
		 sb.append("http://" + Constantfile.getInstance().SERVER_HOST + ":8333/").append("GetList.ashx?id=").append(MMR.Uid);
		 try {
			sb.append("&email=").append(URLEncoder.encode(MMR.getUemail(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			 e.printStackTrace();
		}
	    	// id, email and platform are always sent; the two push token parameters are added only
	    	// when the stored tokens are non-null.
	    	if (MMR.GCM_REGID!=null) { sb.append("&devicetoken=").append(MMR.GCM_REGID);	}
	    	if(Constantfile.getInstance().getJpushToken() != null) {
	    		sb.append("&DeviceTokenJpush=").append(Constantfile.getInstance().getJpushToken());
	    	}
	    	sb.append("&platform=").append("A");
	}	
	
	/**
	 * Field initializers run before the constructor body, so sb already exists when the
	 * constructor appends to it, even though it is declared below.
	 */
	StringBuilder sb = new StringBuilder();
	@Override
	public void run() {
				
		// A single Message serves each run, and every outcome path sends it exactly once: 11 on
		// success, otherwise 100.
		msg = mHandler.obtainMessage();
		b = new Bundle();
		
		file = new File(MMR.ALBUM_PATH, nname);
        file2 = new File( MMR.ALBUM_PATH, oname);
		
        if (file2.exists()){	file2.delete();	}
	    
		try {
			
			// The connect and socket timeouts are both 360000 ms, which is six minutes.
			httpParameters = new BasicHttpParams();	
			HttpConnectionParams.setConnectionTimeout(httpParameters,360000);
			HttpConnectionParams.setSoTimeout(httpParameters,360000);   
			HttpClientParams.setRedirecting(httpParameters, true);
			httpClient = new DefaultHttpClient(httpParameters);
			
			Log.e("uid",":"+MMR.Uid);
			httpget = new HttpGet(sb.toString());		 
			Log.e("uid","Get list api  -- >" + sb.toString());
			HttpResponse httpResponse = httpClient.execute(httpget);
		 
			// Any status other than 200 is logged and sends 100.
			if (httpResponse.getStatusLine() .getStatusCode() == 200) {
		    
				BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
				String line = reader.readLine();
				while (line != null) {	builder.append(line);	line = reader.readLine();	}
				reader.close();
		        file2.createNewFile();
			    OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file2),"utf-8");
			    try {	osw.write(builder.toString());	} finally {	osw.close();	}
		        
				// Parsing happens after the temp file is written. A body that is not JSON throws,
				// is caught, sends 100 and leaves List.txt untouched.
				jsonObject = new JSONObject(builder.toString());							
			    readdata();				    
				}
			else {	Log.e("Exception", "not 200");	b.putInt("msg", 100);	msg.setData(b);	mHandler.sendMessage(msg);	}
		} catch (Exception e) {	Log.e("Exception", ":" + e.toString());	b.putInt("msg", 100);	msg.setData(b);	mHandler.sendMessage(msg);	}
	}
	
	void readdata(){
		
      Log.e("readdata", "getlist -- > " +jsonObject.toString());
      
      try {
		  jsonArray = jsonObject.getJSONArray("List");		  
				
		  // The four arrays share the list length and an index, so entry i of each array describes
		  // list item i.
		  MMR.ItemListID = new String[jsonArray.length()];		  
          MMR.ItemListText = new String[jsonArray.length()];
          MMR.ItemNew = new String[jsonArray.length()];
          MMR.IsDisabled = new boolean[jsonArray.length()];
          
			for (int i = 0; i < jsonArray.length(); i++) {
				
				// A missing key or a wrong type throws and is caught below. The arrays stay partly
				// filled and message 100 is sent instead of 11.
				tpjsonObj = (JSONObject) jsonArray.opt(i);	
				
				MMR.ItemListID[i] = tpjsonObj.getString("ID");	
				MMR.ItemListText[i] = tpjsonObj.getString("Title");	
				MMR.ItemNew[i] = tpjsonObj.getString("New");
				MMR.IsDisabled[i] = tpjsonObj.getBoolean("IsDisabled");				

			 }
			
			String almstr = jsonObject.getString("alarm");
			// The alarm string and the '|' separator are passed to MMR.format. Each resulting
			// entry is saved under its index as the key ("0", "1", …) before SetAlarm is called.
			MMR.AlarmPoint=MMR.format(almstr, '|');
			 
			for(int i=0;i<MMR.AlarmPoint.length;i++){				
				MMR.SaveAlarmPoint(context,""+i, MMR.AlarmPoint[i]);
			}
			 MMR.SetAlarm(context);
				
			 // The old List.txt is deleted only after the list and alarms have been applied, which
			 // frees its name for the rename.
			 if (file.exists()){ file.delete();	    
			  }
          
              MMR.renameSDFile(MMR.ALBUM_PATH,oname,nname);
			
             b.putInt("msg", 11);
             msg.setData(b);
             mHandler.sendMessage(msg);
             
	        }catch (Exception e1) {  e1.printStackTrace();	b.putInt("msg", 100);	msg.setData(b);	mHandler.sendMessage(msg);	}
		  
	  }
	
	/**
	 * Reads the stream to its end in 1024-byte chunks, closes the input and returns all the bytes
	 * as one array.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		
		 ByteArrayOutputStream outstream = new ByteArrayOutputStream();
		 byte[] buffer = new byte[1024];
		 int len = 0;
		 
		 while ((len = inStream.read(buffer)) != -1) {
			 outstream.write(buffer, 0, len);
		 }
		 outstream.close();
		 inStream.close();
		 return outstream.toByteArray();	
		}
}
