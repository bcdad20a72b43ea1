/*
 * Uploads one answer attachment from the album directory to the File endpoint on a background
 * thread. The query string tags it with answer id, question id, type, format, user id, survey id
 * and survey name. The constructor refreshes MMR.Uid and URL-encodes the survey name. run maps the
 * extension to a type letter, posts the raw bytes and reads the reply with streamToString,
 * reporting under "msg". Each branch taken with all three ids present calls getnewdf, which
 * rebuilds the shared MMR.DF string from the pending-file arrays starting at MMR.fcount.
 */
package com.brivevik.mydialogint;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevik.mydialogint.utils.Constantfile;
import com.brivevik.mydialogint.utils.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.HttpParams;
import org.xml.sax.XMLReader;

public class API_UploadFile extends Thread{
	Context context;
	Handler mHandler;
	MMR MMR;
	String aid,qid,fname;
	HttpURLConnection conn;
	DataOutputStream outStream;
	File f;
	String Filetype;
	String Fileformat;
	private HttpClient httpClient;
	private HttpPost httpPost;
	public HttpParams httpParameters;
	XMLReader reader;
	SAXParser parser;
	SAXParserFactory factory;
	SAX_Welcome handler;
	String surveyID, surveyName;

	public API_UploadFile(Handler h,Context ct,String answerid,String questionid,String filename){
		this.context = ct;
		this.mHandler = h;
		MMR = (MMR) context.getApplicationContext();
		aid = answerid;
		qid = questionid;
		fname = filename;
		MMR.Uid = MMR.getUid();
		// Survey id and name are read once here; encoding the name as UTF-8 lets spaces and
		// non-ASCII text pass in the query, and UTF-8 is supported on every Java platform.
		surveyID=Constantfile.getInstance().getSurveyId();

		 surveyName=Constantfile.getInstance().getSurveyName();
		try {
			surveyName= URLEncoder.encode(surveyName,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}
	String data;
	@SuppressWarnings("unused")
	public void run(){
		Message msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		f = new File(MMR.ALBUM_PATH + fname);
		Log.e("File",MMR.ALBUM_PATH + fname);
		// If any of the three values is empty, nothing is uploaded, getnewdf is not called and
		// 2000 is reported.
		if(!aid.equals("") && !qid.equals("") && !fname.equals("")){
			try{
				if(f.exists()){ //判断档案是否存在
					// The format is lowercased, so "Photo.JPG" gives "jpg" and type "P". Any
					// extension not listed, such as "mp4", is typed "V".
					Fileformat = fname.substring(fname.lastIndexOf(".")+1,fname.length()).toLowerCase();
					if(Fileformat.equals("png") || Fileformat.equals("jpg") || Fileformat.equals("bmp")|| Fileformat.equals("jpeg") )
						Filetype = "P";
					else if(Fileformat.equals("amr"))
						Filetype = "A";
					else if(Fileformat.equals("txt"))
						Filetype = "T";
					else
						Filetype = "V";
					try{
						// Only the survey name was encoded; aid, qid, Uid and surveyId are
						// inserted as they are.
						String path="http://" + Constantfile.getInstance().SERVER_HOST + ":8333/File.ashx?aid=";
						String query = aid+"&qid="+qid+"&type="+Filetype+"&format="+Fileformat+"&Userid="+MMR.Uid+"&surveyId="+surveyID+"&SurveyName="+surveyName;

						path+=query;
						Utils.getInstance().e("","-- upload file ---"+path);
							byte[] data = B64.getFileToByte(f);
							URL url = new URL(path.trim());//建立一HTTP联机
							conn = (HttpURLConnection) url.openConnection(); //定义request方式为post
							// Sets a ten-second connect timeout; no read timeout is set.
							conn.setConnectTimeout(10000);
							conn.setDoOutput(true);
							conn.setUseCaches(false);
							conn.setRequestMethod("POST");
							conn.setRequestProperty("Connection", "Keep-Alive");
							conn.setRequestProperty("Content-Type", "application/octet-stream");
							conn.setRequestProperty("charset", "UTF-8");
							outStream = new DataOutputStream(conn.getOutputStream());
							outStream.write(data, 0, data.length);
							outStream.flush();
							// The body is flushed and closed before the status is requested, which
							// completes the request.
							outStream.close();
							Log.e("aid",":"+aid);
							Log.e("qid",":"+qid);
							Log.e("type",":"+Filetype);
							Log.e("format",":"+Fileformat);
							// The first getResponseCode sends the request and waits; later calls
							// return the same status.
							Log.e("response code ",":"+conn.getResponseCode());
							Log.e("response answer ",":"+conn.getResponseMessage());
							if(conn.getResponseCode() == 200){
								//接受网站传来的资料
								String strResult= streamToString(conn.getInputStream());
								Log.e("strResult",":"+strResult);
								// trim lets a padded reply such as " 12 " parse to 12, which
								// deletes the file and reports 2000; "0" reports 1001, and
								// non-numeric text throws into the catch below, which reports
								// 1001.
								if (Integer.parseInt(strResult.trim())>0){
									f.delete();
									getnewdf();
									b.putInt("msg",2000);
									msg.setData(b);
									mHandler.sendMessage(msg);
								}else{
									getnewdf();
									b.putInt("msg",1001);
									msg.setData(b);
									mHandler.sendMessage(msg);
								}
							}else{
								getnewdf();
								b.putInt("msg",1001);
								msg.setData(b);
								mHandler.sendMessage(msg);
							}

					}catch(Exception e){
						Utils.getInstance().e("", " on Upload exception -- "+e.getMessage());
						getnewdf();
						b.putInt("msg",1001);
						msg.setData(b);
						mHandler.sendMessage(msg);
					}
				}
				else {
					// A missing local file is reported as 2000, the same code as an accepted
					// upload.
					getnewdf();
					b.putInt("msg",2000);
					msg.setData(b);
					mHandler.sendMessage(msg);
				}
		}catch(Exception e){
			Utils.getInstance().e("", " on Upload exception -- "+e.getMessage());
		}finally{
			// disconnect runs on each outcome once a connection was opened.
			if(conn != null) conn.disconnect();
			data=null;
		}
		}

		else{
			b.putInt("msg",2000);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}
	/**
	 * Starts from an empty DF and appends "qid~fname~|" for each index from fcount up to
	 * tpfileinfo.length. For example, fcount 1 with three entries gives "q2~b.jpg~|q3~c.amr~|",
	 * and an fcount at or past the length leaves "". tpqid and tpfname must be at least as long as
	 * tpfileinfo.
	 */
	void getnewdf(){
		MMR.DF="";
		for(int j=MMR.fcount;j<MMR.tpfileinfo.length;j++){
			MMR.DF += MMR.tpqid[j] + "~"+ MMR.tpfname[j] + "~|";
		}

	}

	/**
	 * Copies the stream in 1024-byte chunks and returns what was collected. A read error,
	 * including from a null stream, is logged and swallowed, so partial or empty bytes come back.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception
	{

		if(inStream == null) {
			Utils.getInstance().e("","instream--is null ---");

		}
		ByteArrayOutputStream outStream=null;
		try {
		 outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while( (len = inStream.read(buffer)) != -1){
			Utils.getInstance().e("","len----- "+len);
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		}catch (Exception e){
			Utils.getInstance().e("","Exception "+e.getMessage());
		}
		return outStream.toByteArray();
	}
	/**
	 * Reads with the platform default charset and joins lines without breaks; an IOException
	 * propagates, and run's inner catch turns it into 1001.
	 */
	String streamToString(InputStream is) throws IOException{
		StringBuilder sb = new StringBuilder();
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		String line;
		while ((line = rd.readLine()) != null) {
			sb.append(line);
		}
		rd.close();
		return sb.toString();
	}

}
