/*
 * Uploads one file from the album directory to the server's UserFile endpoint on a background
 * thread and reports the outcome to the caller's Handler as an int under the "msg" key. The
 * constructor casts the application context to MMR and refreshes MMR.Uid, which run later puts
 * into the query string. run picks a type letter from the file extension and posts the raw bytes.
 * It reads the reply through readStream and deletes the local file only when the reply parses as
 * an integer above zero, reporting 2000 then and 100 on the other outcomes.
 */
package com.brivevik.mydialogint;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevik.mydialogint.utils.Constantfile;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.HttpParams;

public class API_RegisterFile extends Thread{
	Context context;
	Handler mHandler;
	MMR MMR;
	String fname;
	HttpURLConnection conn;
	DataOutputStream outStream;
	File f;
	String Filetype;
	String Fileformat;
	private HttpClient httpClient;
	private HttpPost httpPost;
	public HttpParams httpParameters;
	
	public API_RegisterFile(Handler h,Context ct,String filename){
		this.context = ct;
		this.mHandler = h;
		// The application object must be an MMR; any other Application class makes this cast throw
		// ClassCastException on the caller's thread, before run is started.
		MMR = (MMR) context.getApplicationContext();
		fname = filename;
		MMR.Uid = MMR.getUid();
	}
	public void run(){
		Message msg = mHandler.obtainMessage();
		Bundle b = new Bundle();

		// ALBUM_PATH is joined to the name with no separator added, so it has to end with one for
		// the file to resolve inside that directory.
		f = new File(MMR.ALBUM_PATH + fname);
		Log.e("strResult","file path :" + f.getPath());
		if(f.exists()){ //判断档案是否存在
			Log.e("strResult","file path :" + f.getPath());
			// The format is the text after the last dot, with its case kept. For example,
			// "clip.MP4" gives "MP4", which matches no branch below and is typed "P". A name with
			// no dot gives lastIndexOf -1, so the whole name becomes the format.
			Fileformat = fname.substring(fname.lastIndexOf(".")+1,fname.length());
			if(Fileformat.equals("3gp") || Fileformat.equals("mp4"))
				Filetype = "V";
			else if(Fileformat.equals("amr"))
				Filetype = "A";
			else if(Fileformat.equals("txt"))
				Filetype = "T";
			else
				Filetype = "P";
			try{
				// Uid, type and format go into the query unencoded; the request body carries only
				// the file bytes.
				String path="http://" + Constantfile.getInstance().SERVER_HOST + ":8333/UserFile.ashx?uid="+MMR.Uid+"&type="+Filetype+"&format="+Fileformat;

				byte[] data = B64.getFileToByte(f);
				URL url = new URL(path);//建立一HTTP联机
				conn = (HttpURLConnection) url.openConnection(); //定义request方式为post
				conn.setDoOutput(true);		
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Content-Type", "application/octet-stream");
				outStream = new DataOutputStream(conn.getOutputStream());
				outStream.write(data, 0, data.length);
				outStream.flush();
				// getResponseCode sends the request and waits for the status; the body is read
				// only on 200.
				if(conn.getResponseCode() == 200){
					//接受网站传来的资料
					byte[] getdata = readStream(conn.getInputStream()); //设为指定的字符
					String strResult= new String(getdata,"UTF-8"); 
					Log.e("strResult",":"+strResult);
					// The reply must be a bare integer. For example, "15" deletes the file and
					// reports 2000, while "0" reports 100 and keeps it. Text that is not a number
					// makes parseInt throw, and the catch then reports 100 with the file kept.
					if (Integer.parseInt(strResult)>0){
						f.delete();
						b.putInt("msg",2000);
						msg.setData(b);
						mHandler.sendMessage(msg);
					}
					else{
						b.putInt("msg",100);
						msg.setData(b);
						mHandler.sendMessage(msg);
					}
				}
				else{
					Log.e("else",":"+"httpResponse not ok");
					b.putInt("msg",100);
					msg.setData(b);
					mHandler.sendMessage(msg);
				}
			}
			catch(Exception e){
				Log.e("catch",":"+e.toString());
				b.putInt("msg",100);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		}
		else {
			Log.e("File",":"+"not exists");
			b.putInt("msg",100);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, closes both streams and returns
	 * the bytes; an empty body gives an empty array, and a read error propagates to the caller.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception
	{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while( (len = inStream.read(buffer)) != -1){
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

}
