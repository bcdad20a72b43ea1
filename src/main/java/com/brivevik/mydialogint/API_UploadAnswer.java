/*
 * Sends a survey answer to the Answer endpoint on a background thread and reports to the caller's
 * Handler with 1000 or 1001 under "msg". run first checks the shared MMR.FullAnswer. Only when it
 * contains "|" is a form POST made with uid, sid, answer, time and halftime; otherwise FullAnswer
 * is copied to FullID and 1000 is reported without contacting the server. On a positive numeric
 * reply every MMR.AlarmPoint entry is saved, then FullAnswer and FullID are both replaced with the
 * reply.
 */
package com.brivevik.mydialogint;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevik.mydialogint.utils.Constantfile;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xml.sax.XMLReader;

public class API_UploadAnswer  extends Thread{
	Context context;
	Handler mHandler;
	MMR MMR;
	String id,ans,time,endtime;
	private HttpClient httpClient;
	private HttpPost httpPost;
	public HttpParams httpParameters;
	XMLReader reader;
	SAXParser parser;
	SAXParserFactory factory;
	SAX_Welcome handler;
	public API_UploadAnswer(Handler h,Context ct,String answser,String mid,String t,String et){
		this.context = ct;
		this.mHandler = h;
		MMR = (MMR) context.getApplicationContext();
		ans = answser;
		id = mid;
		time = t;
		endtime = et;
		// Refreshes the shared Uid that run sends as the "uid" field.
		MMR.Uid = MMR.getUid();
		Log.e("API_UploadAnswer",":"+ans+"/"+id+"/"+time);
	}
	public void run(){
		Message msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		try{
			// The test is on MMR.FullAnswer, not on the answer passed in; a null FullAnswer throws
			// here, and the catch reports 1001.
			if(MMR.FullAnswer.indexOf("|")!=-1){
				// 连接到伺服器
				httpParameters = new BasicHttpParams();
				// 设置连接超时和 Socket 超时
				HttpConnectionParams.setConnectionTimeout(httpParameters, 360*1000);
				HttpConnectionParams.setSoTimeout(httpParameters, 360*1000);
				HttpClientParams.setRedirecting(httpParameters, true);
				httpClient = new DefaultHttpClient(httpParameters);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				//HttpPost連接方式參數配置
				// 设置要提交的参数
				httpPost = new HttpPost("http://" + Constantfile.getInstance().SERVER_HOST + ":8333/Answer.ashx");
				params.add(new BasicNameValuePair("uid",MMR.Uid));
				Log.e("uid",":"+MMR.Uid);
				params.add(new BasicNameValuePair("sid",id));
				Log.e("sid",":"+id);
				params.add(new BasicNameValuePair("answer",ans));
				Log.e("answer",":"+ans);
				params.add(new BasicNameValuePair("time",time));
				Log.e("time",":"+time);
				params.add(new BasicNameValuePair("halftime",endtime));
				// UrlEncodedFormEntity escapes each pair as UTF-8 form data, so these values need
				// no manual encoding.
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				// 建立HttpResponse物件
				HttpResponse httpResponse;
				// 取得HttpRespose
				httpResponse = httpClient.execute(httpPost);
				
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					//接受网站传来的资料
					String strResult= EntityUtils.toString(httpResponse.getEntity()); 
					Log.e("strResult",":"+strResult);
					// The reply must be a bare integer. For example, "42" takes the success path,
					// "0" reports 1001, and non-numeric text makes parseInt throw, so the catch
					// reports 1001.
					if(Integer.parseInt(strResult) > 0){
						// Each alarm point is saved under its index as a string key: "0", "1" and
						// so on.
						for(int i=0;i<MMR.AlarmPoint.length;i++){
							MMR.SaveAlarmPoint(context, ""+i, MMR.AlarmPoint[i]);
						}
						
						
						// A positive integer holds no "|", so a later run with this state
						// unchanged takes the else branch and reports 1000 without posting.
						MMR.FullAnswer = strResult;
						MMR.FullID = MMR.FullAnswer;
						b.putInt("msg", 1000);
						msg.setData(b);
						mHandler.sendMessage(msg);
					}
					else{
						b.putInt("msg",1001);
						msg.setData(b);
						mHandler.sendMessage(msg);
					}
				}
				else
				{
					Log.e("getStatusCode","!200:"+httpResponse.getStatusLine().getStatusCode());
					b.putInt("msg",1001);
					msg.setData(b);
					mHandler.sendMessage(msg);
				}
			}
			else{
				Log.e("FullAnswer",": "+MMR.FullAnswer);
				MMR.FullID = MMR.FullAnswer;
				b.putInt("msg", 1000);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		}
		catch (Exception e) {
			Log.e("Exception",":"+"Exception:"+e.toString());
			b.putInt("msg",1001);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
		
	}
}
