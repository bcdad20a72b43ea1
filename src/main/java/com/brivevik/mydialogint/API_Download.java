/*
 * Downloads one file from a URL on a background thread into MMR.ALBUM_PATH2. It writes to a temp
 * file ending in "tp" and then renames it to the name taken from the URL. The caller supplies a
 * Handler, and run posts one message to it. The message's "msg" int is 2 when the file already
 * exists or the download completes, and 100 when an exception is thrown.
 */
package com.brivevik.mydialogint;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevik.mydialogint.utils.Constantfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class API_Download extends Thread {

	Handler mHandler;
	Message msg;
	Bundle b;
	Context context;
	MMR MMR ;
	String downloadUrl,filename,nname,oname;

	
	public API_Download(Handler h,Context ct, String durl) {
		context = ct;
		mHandler = h;
		MMR = (MMR)context.getApplicationContext();
		this.downloadUrl = durl;
		this.filename = downloadUrl.substring(downloadUrl.lastIndexOf("/")+1);
		Log.e("durl",":"+durl);
		Log.e("filename",":"+this.filename);
	}
	
	File file,file2,dirfile;
	
	@Override
	public void run() {
		
		msg = mHandler.obtainMessage();
		b = new Bundle();

		// the download goes to a temporary "tp" file that is renamed once complete
		nname = this.filename;
		oname = this.filename+"tp";
		
		file = new File( MMR.ALBUM_PATH2, nname);
	    file2 = new File( MMR.ALBUM_PATH2, oname);
	     
	    // A temp file left by an earlier failed run is removed before a new copy starts.
	    if (file2.exists()){	    file2.delete();	}
	    
	    // An existing final file counts as already downloaded, so no request is made and 2 is sent
	    // as for a finished download.
	    if (file.exists()){	    
	    	b.putInt("msg", 2);				msg.setData(b);				mHandler.sendMessage(msg);		
	    }else{
	    	    	
	     try {	     
	    	 
	    	 Log.e("download","0");
	      URL myurl = new URL(this.downloadUrl);
	        	Log.e("download",":"+this.downloadUrl);
	      InputStream inputStream = null;	      
	        	Log.e("download","1");
	      HttpURLConnection urlcon = (HttpURLConnection) myurl.openConnection();
	    
	      urlcon.setConnectTimeout(360000);
	      urlcon.setReadTimeout(Constantfile.getInstance().DOWNLOAD_TIMEOUT*2);
	      	Log.e("download","2");
	      inputStream = urlcon.getInputStream();
	      	Log.e("download","3");
	      file2.createNewFile();
	      	Log.e("download","4");
	 
	      OutputStream output = new FileOutputStream(file2);
	      	Log.e("download","5");
	      byte[] buffer = new byte[2048];
	      int len;
	      // The body is copied in chunks of up to 2048 bytes until read returns -1 at end of
	      // stream.
	      while ((len = inputStream.read(buffer)) != -1) {
	       output.write(buffer, 0, len);
	      }
	          	Log.e("download","6");
	      output.flush(); 
	          	Log.e("download","7");
	      output.close();
	      inputStream.close();
	      
	     // The final name appears only after the full body is written and the streams are closed.
	     // An exception before this point leaves a partial temp file, which the next run deletes.
	     MMR.renameSDFile(MMR.ALBUM_PATH2, oname, nname);
	     Log.e("MMR.ALBUM_PATH2",":"+MMR.ALBUM_PATH2);
	     	b.putInt("msg", 2);
			msg.setData(b);
			mHandler.sendMessage(msg);
	      
	     } catch (Exception e) {
	    	 b.putInt("msg", 100);		msg.setData(b);		mHandler.sendMessage(msg);
	     }
	    }	   
	}
 
}
