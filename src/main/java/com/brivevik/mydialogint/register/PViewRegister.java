/*
 * Previews the photo or video just captured during registration and records each accepted file as
 * a "1~<name>~|" entry in the shared MMR.DF string. MMR.PVA, read in onCreate, chooses the preview
 * mode and the Next handler. checkgonext then either restarts this screen for the video step or
 * splits MMR.DF into MMR.tpfname and starts the first API_RegisterFile. From there the handler
 * moves the chain along by message code: it registers each remaining file, starts API_GetQuestion,
 * downloads the entries of MMR.DownloadFile one by one and finally opens the item list. All of
 * this state lives in the MMR application object and the static context field.
 */
package com.brivevik.mydialogint.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivevik.mydialogint.API_Download;
import com.brivevik.mydialogint.API_GetQuestion;
import com.brivevik.mydialogint.API_Register;
import com.brivevik.mydialogint.API_RegisterFile;
import com.brivevik.mydialogint.API_UploadAnswer;
import com.brivevik.mydialogint.API_UploadFile;
import com.brivevik.mydialogint.AudioActivity;
import com.brivevik.mydialogint.MMR;
import com.brivevik.mydialogint.R;
import com.brivevik.mydialogint.utils.Constantfile;
import com.brivevik.mydialogint.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class PViewRegister extends Activity {
	/**
	 * Created with the activity on the main thread, so handleMessage runs on the UI thread. Every
	 * API worker is constructed with this handler, and the handler reacts to the int stored under
	 * "msg" in each message's data. Unknown codes are ignored.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.getData().getInt("msg")) {
			case 10:
				dialog.dismiss();
				intent = new Intent();
				intent.setAction(getString(R.string.ToComeBack));
				DisplayToast(getString(R.string.tregisters));
				startActivity(intent);
				finish();
				break;
			case 100:
				Utils.getInstance().closeDialog(dialog);
				showalertdilog(getString(R.string.dwaring),
						getString(R.string.derror), getString(R.string.dok));
				break;

			// Marks the user as registered and starts registering the file at MMR.fcount, which
			// checkgonext has reset to 0.
			case 1000:
				e("case 1000--> " + MMR.DF);
				MMR.setRegistered(true);
				MMR.SetAlarm(context);
				MMR.isprofile = false;
				API_RegisterFile = new API_RegisterFile(handler, PViewRegister.context, MMR.tpfname[MMR.fcount]);
				API_RegisterFile.start();
				break;
			case 1001:
				Utils.getInstance().closeDialog(dialog);
				intent = new Intent();
				intent.setAction(getString(R.string.ToUploadUS));
				startActivity(intent);finish();
				break;
			// Advances through MMR.tpfname one file per 2000 message. With two entries, the first
			// 2000 makes fcount 1 and registers the second file; the next makes fcount 2, which
			// equals tpqid.length, so questions are fetched instead.
			case 2000:
				MMR.fcount++;
				if(MMR.fcount == MMR.tpqid.length || MMR.fcount == 0){
					DisplayToast(getString(R.string.tregisters));
					MMR.LID = Constantfile.getInstance().getSurveyId();
					API_GetQuestion = new API_GetQuestion(handler, PViewRegister.context ,  MMR.LID);
					API_GetQuestion.start();
				}else{
					Utils.getInstance().e("","file name --- > "+MMR.tpfname[MMR.fcount]);
					API_RegisterFile = new API_RegisterFile(handler, PViewRegister.context, MMR.tpfname[MMR.fcount]);
					API_RegisterFile.start();
				}
				break;				
			// Each finished download moves filecount on by one. Once it reaches
			// DownloadFile.length, the registration state is reset and the item list opens.
			case 2:
				MMR.filecount++;	
				Utils.getInstance().e("", "On item to Question case 2  -> "+MMR.filecount);
				if(MMR.filecount < MMR.DownloadFile.length){
					API_Download = new API_Download(handler ,  PViewRegister.context , MMR.DownloadFile[MMR.filecount]);
					API_Download.start();
				}else{
					Utils.getInstance().closeDialog(dialog);
					MMR.isprofile = false;
					MMR.isRegistered = true;
					MMR.step = 0;
					MMR.FullID = "";
					MMR.DF ="";	
					clearActivity();
					intent = new Intent();
					intent.putExtra("id", Constantfile.getInstance().getSurveyId());
					intent.putExtra("name", Constantfile.getInstance().getSurveyName());
					intent.setAction(getString(R.string.ToItemlist));
					startActivity(intent);
					finish();
				}
				break;
			case 3:
				Utils.getInstance().closeDialog(dialog);
				showalertdilog(getString(R.string.dwaring),getString(R.string.dregisterd), getString(R.string.dok));
				break;
			case 101:
				if(dialog != null && dialog.isShowing())
					dialog.dismiss();
				intent = new Intent();
				intent.putExtra("id", Constantfile.getInstance().getSurveyId());
				intent.putExtra("name", Constantfile.getInstance().getSurveyName());
				intent.setAction(getString(R.string.ToItemlist));
				startActivity(intent);
				finish();
				break;
			case 1:
				Utils.getInstance().e("", "On item to Question case 1  -> "+MMR.filecount);
				// A filecount of -1 means there is nothing to download, so this case finishes the
				// flow directly; otherwise it downloads the entry at filecount.
				if(MMR.filecount == -1){
					Utils.getInstance().closeDialog(dialog);
					MMR.isprofile = false;
					MMR.isRegistered = true;
					MMR.step = 0;
					MMR.FullID = "";
					MMR.DF ="";
					clearActivity();
					intent = new Intent();
					intent.setAction(getString(R.string.ToItemlist));
					intent.putExtra("id", Constantfile.getInstance().getSurveyId());
					intent.putExtra("name", Constantfile.getInstance().getSurveyName());
					startActivity(intent);
					finish();
				}else{
					API_Download = new API_Download(handler ,PViewRegister.context, MMR.DownloadFile[MMR.filecount]);
					API_Download.start();
				}
				break;
			}
		}
	};
	/**
	 * Finishes and forgets the static instances of the earlier registration screens, so they do
	 * not stay under the item list.
	 */
	void clearActivity(){
    	if (AudioActivity.instance != null) {
			AudioActivity.instance.finish();
			AudioActivity.instance = null;
		}  
    	if (VideoActivityRegister.instance != null) {
    		VideoActivityRegister.instance.finish();
    		VideoActivityRegister.instance = null;
		}
    	if (PhotoActivityRegister.instance != null) {
    		PhotoActivityRegister.instance.finish();
    		PhotoActivityRegister.instance = null;
		}
    	if(RegisterNewScreen.instance!=null)
    	{
    		RegisterNewScreen.instance.finish();
    		RegisterNewScreen.instance=null;
    	}
    }
	/* API */
	API_Register api_Register;
	API_GetQuestion API_GetQuestion;
	API_UploadFile API_UploadFile;
	API_UploadAnswer API_UploadAnswer;
	API_Download API_Download;
	API_RegisterFile API_RegisterFile;
	/* Context */
	public static Context context;
	/* Utils */

	MMR MMR;
	
	/**
	 * Number of album images shown by createImageGallery.
	 */
	int mcountImagefile = 0;
	Button Button_Back , Button_Next;
	ImageView ImageView_Photo, ImageView_Play;
	Uri name;
	Intent intent;
	File file;
	BitmapFactory.Options options;
	Bitmap bm;
	Dialog dialog;
	AlertDialog.Builder alertDialog;
	TextView txtheaderview;
	HorizontalScrollView mHscrollview;
	RelativeLayout mRelativelayout;
	String filename;
	/**
	 * Copy of MMR.PVA taken in onCreate; it decides the header text and Back label.
	 */
	int currentPVA = -1;
	LinearLayout mlinearAddview;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		MMR = (MMR)getApplicationContext();		
		// Stored statically so the handler, the dialogs and the API workers can reach the current
		// instance.
		context = this;		
		setContentView(R.layout.pview);
		MMR.cansave = true;
		ImageView_Photo 	= (ImageView) findViewById(R.id.ImageView_pview);
		ImageView_Play 		= (ImageView) findViewById(R.id.ImageView_pview_play);
		
		Button_Next 		= (Button) 	  findViewById(R.id.Button_pview_next);
		Button_Back 		= (Button) 	  findViewById(R.id.Button_pview_back);
		
		mRelativelayout 	= (RelativeLayout) findViewById(R.id.relative_top);	
		mHscrollview 		= (HorizontalScrollView) findViewById(R.id.horizontalscroll);
		mlinearAddview 		= (LinearLayout)findViewById(R.id.LinearLayout_itemlist_main);
		txtheaderview 		= (TextView) findViewById(R.id.headertxtview);
		
		txtheaderview.setVisibility(View.VISIBLE);			
		Button_Back.setVisibility(View.GONE);
		setVisibilty(View.VISIBLE, mRelativelayout);		
		ImageView_Photo.setVisibility(View.VISIBLE);
		ImageView_Photo.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(MMR.isRegPicture){
					Utils.getInstance().doPickPhotoAction(MMR.arrayphoto,1,PViewRegister.this);	
				}else{
					Utils.getInstance().doPickPhotoAction(MMR.arrayvideo,2,PViewRegister.this);	
				}
			}});
		setVisibilty(View.GONE, mHscrollview);
		filename = MMR.tpfilename;
		file = new File(MMR.ALBUM_PATH+filename);
		
		currentPVA = MMR.PVA;
		
		// Modes 0 and 3 are photos; every other mode is treated as a video and gets a thumbnail of
		// filename.
		if(currentPVA == 3 || currentPVA == 0) {
			setTextUnderlineView(txtheaderview, "Please share a photo of yourself");
		}
		else{
			if(filename != null && filename.length() > 0){
				try {
					Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(MMR.ALBUM_PATH+filename,MediaStore.Images.Thumbnails.MINI_KIND);
					ImageView_Photo.setImageBitmap(bitmap);
				} catch (Exception e) {
				}
			}
			setTextUnderlineView(txtheaderview, "Please share a video of yourself");
		}
		
		if (currentPVA == 3) {
			Button_Back.setText(getString(R.string.choose_again));
		}
		// DF must be non-null before the Next handlers call contains on it.
		if (MMR.DF == null) MMR.DF = "";

		switch (MMR.PVA) {
		case 0:
			// Bitmap
			options = new BitmapFactory.Options();
		    // A sample size of 1 decodes the photo at full resolution; onDestroy recycles it.
		    options.inSampleSize = 1;
		    bm = BitmapFactory.decodeFile(MMR.ALBUM_PATH+filename, options);
			ImageView_Photo.setImageBitmap(bm);
			Button_Next.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each accepted file adds one entry of the form "1~<filename>~|", once, however
					// often Next is tapped. For example, "a.jpg" adds "1~a.jpg~|". filecountFilter
					// splits these entries back apart.
					if (!MMR.DF.contains("1~" + filename + "~|")) MMR.DF += "1~" + filename + "~|";
				checkgonext();
				}

			});

			ImageView_Play.setVisibility(View.GONE);
			break;
		case 1:
			Button_Next.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!MMR.DF.contains("1~" + filename + "~|")) MMR.DF += "1~" + filename + "~|";
					checkgonext();
				}

			});
			ImageView_Photo.setVisibility(View.VISIBLE);

			ImageView_Play.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Only the last assignment to name, the file Uri built from ALBUM_PATH,
					// reaches the intent.
					intent = new Intent(Intent.ACTION_VIEW);
					name = Uri.parse(MMR.ALBUM_PATH+filename);
					name = Uri.parse("file:///sdcard/TPV_PLUS_Data/" + filename);
					File tfile = new File(MMR.ALBUM_PATH, filename);
					name = Uri.fromFile(tfile);
					intent.setDataAndType(name, "video/3gp");
					startActivity(intent);

				}
			});
			break;
		case 2:
			Button_Next.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!MMR.DF.contains("1~" + filename + "~|")) MMR.DF += "1~" + filename + "~|";
					checkgonext();
				}

			});

			ImageView_Play.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					intent = new Intent(Intent.ACTION_VIEW);
					name = Uri.parse(MMR.ALBUM_PATH+filename);
					name = Uri.parse("file:///sdcard/TPV_PLUS_Data/" + filename);
					File tfile = new File(MMR.ALBUM_PATH, filename);
					name = Uri.fromFile(tfile);
					intent.setDataAndType(name, "video/3gp");
					startActivity(intent);

				}
			});

			break;

		case 3:
			this.e("filename 3--> "+filename);
			createImageGallery();
			Button_Next.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Every chosen album photo is queued; filename is the last of them, queued once.
					onNextProcess();
					if (!MMR.DF.contains("1~" + filename + "~|")) MMR.DF += "1~" + filename + "~|";
					checkgonext();
				}

			});
			ImageView_Play.setVisibility(View.GONE);
			break;
			case 4:
				Button_Next.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!MMR.DF.contains("1~" + filename + "~|")) MMR.DF += "1~" + filename + "~|";
						checkgonext();
					}

				});
				ImageView_Photo.setVisibility(View.VISIBLE);

				ImageView_Play.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						intent = new Intent(Intent.ACTION_VIEW);
						name = Uri.parse(MMR.ALBUM_PATH+filename);
						name = Uri.parse("file:///sdcard/TPV_PLUS_Data/" + filename);
						File tfile = new File(MMR.ALBUM_PATH, filename);
						name = Uri.fromFile(tfile);
						intent.setDataAndType(name, "video/*");
						startActivity(intent);

					}
				});
				break;

		}
	}


	/**
	 * When a video step is still pending, this switches to mode 1, clears both flags and restarts
	 * this activity, so the next tap on Next goes on to upload. Otherwise, and only while the
	 * network is connected, it parses MMR.DF and starts the upload chain behind a non-cancelable
	 * progress dialog.
	 */
	void checkgonext(){
		if(MMR.isRegVideo){
			MMR.PVA = 1;
			MMR.isRegPicture = false;
			MMR.isRegVideo= false;
			
			startActivity(new Intent(this, PViewRegister.class));
			finish();
		}else{
			if(MMR.checkNetworkInfo()== NetworkInfo.State.CONNECTED){
				filecountFilter();
				MMR.fcount =0;
				dialog = ProgressDialog.show(context, getString(R.string.duploading), getString(R.string.dwait));dialog.setCancelable(false);
				Log.e("","valssss     :"+MMR.tpfname[MMR.fcount]);
				// A null or "null" first file name means there is nothing to register. The code
				// then skips straight to fetching questions, or to the item list when the survey
				// id is not positive.
				if(MMR.tpfname[MMR.fcount] == null || MMR.tpfname[MMR.fcount].equals("null")){
					
					MMR.LID = Constantfile.getInstance().getSurveyId();
					if(Integer.parseInt(MMR.LID) > 0){
						API_GetQuestion = new API_GetQuestion(handler, PViewRegister.context ,  MMR.LID);
						API_GetQuestion.start();
					}else {
						dialog.dismiss();
						intent = new Intent();
						intent.setAction(getString(R.string.ToItemlist));
						startActivity(intent);
						finish();
					}
				
				}else{
					API_RegisterFile = new API_RegisterFile(handler, PViewRegister.context, MMR.tpfname[MMR.fcount]);
					API_RegisterFile.start();
				}
			}else{
				Utils.getInstance().showNetworkError();	
			}
		}
	}

	/**
	 * Builds the dialog on the static context. Its single button has an empty listener, so tapping
	 * it only closes the dialog.
	 */
	void showalertdilog(String title, String message,String button) {
		alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setNegativeButton(button,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {						
					}
				});
		alertDialog.show();
	}
	/**
	 * Left empty so the back button cannot leave this step.
	 */
	@Override
	public void onBackPressed() {
	}

	/* Show Toast */
	public void DisplayToast(String str) {
		Toast.makeText(PViewRegister.this, str, Toast.LENGTH_LONG).show();
	}

	/* Key listener: consumes every key */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	/* On Destroy */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the bitmap decoded in mode 0; it is null in the other modes.
		if(bm != null && !bm.isRecycled()){
			bm.recycle();
		}
		System.gc();
	}

	private void e(String str ){
		
			Log.e("PView Activity",str);
		
	}
	/**
	 * Replaces the single preview with a horizontal strip of MMR.fileNameArr. For two or fewer
	 * images, the container fills its parent and is centered.
	 */
	private void createImageGallery(){
		
		setVisibilty(View.VISIBLE, mHscrollview);
		setVisibilty(View.GONE,mRelativelayout);
		if(MMR.fileNameArr != null){			
			mcountImagefile = 0;
			mcountImagefile = MMR.fileNameArr.length;
			this.e("lenght --- "+mcountImagefile);
			mlinearAddview.removeAllViews();
			if(mcountImagefile <= 2){
				android.widget.FrameLayout.LayoutParams parentParam;
				parentParam = new android.widget.FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		    	parentParam.gravity = Gravity.CENTER;
		    	mlinearAddview.setLayoutParams(parentParam);
			}
			try {
			// Each image sits in its own horizontal wrapper with 15-pixel margins. The image loads
			// asynchronously from a file Uri, and tapping it reopens the same picker as the main
			// preview.
			for (int i = 0; i < mcountImagefile; i++) {				
				LinearLayout linearmain;
				android.widget.LinearLayout.LayoutParams parentParam;
				linearmain = new LinearLayout(this);
		    	parentParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		    	parentParam.setMargins(15, 15, 15, 15);
		    	linearmain.setLayoutParams(parentParam);
		    	linearmain.setWeightSum(1f);
		    	linearmain.setOrientation(LinearLayout.HORIZONTAL);
		    	linearmain.setGravity(Gravity.CENTER);
				ImageView imageview;
				android.widget.LinearLayout.LayoutParams parentParam2;
				imageview = new ImageView(this);
		    	parentParam2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    	
		    	parentParam2.setMargins(0, 0, 0, 0);
		    	imageview.setLayoutParams(parentParam2);
		    	imageview.setAdjustViewBounds(true);
		    	imageview.setScaleType(ScaleType.FIT_XY);
		    
					File imageFile = new File(MMR.ALBUM_PATH + MMR.fileNameArr[i]);
					final String fileUri =Uri.fromFile(imageFile).toString();
					// Uri.decode turns percent escapes from Uri.fromFile back into plain
					// characters before the loader receives the string.
					final String imageUri = Uri.decode(fileUri);
					
					ImageLoader.getInstance().displayImage(imageUri, imageview);		
		    	linearmain.addView(imageview);
				imageview.setOnClickListener(new OnClickListener() {		
					public void onClick(View v) {	
						if(MMR.isRegPicture){
							Utils.getInstance().doPickPhotoAction(MMR.arrayphoto,1,PViewRegister.this);	
						}else{
							Utils.getInstance().doPickPhotoAction(MMR.arrayvideo,2,PViewRegister.this);	
						}						
					}
				});
		    	mlinearAddview.addView(linearmain);
			}
			} catch (Exception e) {e("Exception--> "+e.getMessage());}
			
		}
	}
	
	/**
	 * Ignores null views, so layouts lacking one of these ids do not fail.
	 */
	private void setVisibilty(int visibilty, View v){
		if(v != null){
			v.setVisibility(visibilty);
		}
	}
	
	/**
	 * Deletes either every file in the album selection or the single captured file. Clearing
	 * fileNameArr keeps onNextProcess from queuing the deleted files.
	 */
	private void onBackProcess(){
		
		if(MMR.fileNameArr != null){
			for(String name : MMR.fileNameArr){
				file = new File(MMR.ALBUM_PATH+name);
				if(file.exists()){
					file.delete();		
			     }
			}
			MMR.fileNameArr = null;
		}else{	
			if(filename != null){
					file = new File(MMR.ALBUM_PATH+filename);
					if(file.exists()){
						file.delete();		
					}
			}
		} 
	}
	/**
	 * Appends every album file to DF without a duplicate check. Nulling fileNameArr afterwards
	 * keeps a second tap from queuing them again.
	 */
	private void onNextProcess(){
		
		if(MMR.fileNameArr != null){
			for(String name : MMR.fileNameArr){
					MMR.DF +=  "1~" + name + "~|";		
					e("filename else  --> "+"1~" + name + "~|");
			}
			e("filename DF  --> "+ MMR.DF);
			MMR.fileNameArr = null;
		}
		MMR.mfilelist = null;
	}
	
	/**
	 * Splits DF on '|' into one entry per file, then splits each entry on '~'. Its first part goes
	 * into tpqid and its second into tpfname, so both arrays share indices with fcount. For the
	 * entry "1~a.jpg~", tpqid gets "1" and tpfname gets "a.jpg", provided MMR.format splits at
	 * each separator.
	 */
	private void filecountFilter(){
		MMR.tpfileinfo = MMR.format(MMR.DF , '|');
		e(MMR.tpfileinfo+"<---MMR.DF --> "+MMR.DF );
		e("case tpfileinfo --> "+MMR.tpfileinfo);	
		String [] tps;
		// The handler's 2000 case counts from here up to tpqid.length.
		MMR.fcount = 0;
		MMR.tpqid = new String[MMR.tpfileinfo.length];
		MMR.tpfname = new String [MMR.tpfileinfo.length];
		for(int j = 0; j < MMR.tpfileinfo.length; j++){
			tps = MMR.format(MMR.tpfileinfo[j],'~');
			e("case tps[0] --> "+tps[0]);
			e("case tps[1] --> "+tps[1]);
			MMR.tpqid[j] = tps[0];
			MMR.tpfname[j] = tps[1];
		}
		
		e("MMR.FullID --> "+MMR.FullID);
		e(" MMR.tpqid[MMR.fcount] --> "+ MMR.tpqid[MMR.fcount]);
	}
	/**
	 * For a TextView, this underlines the text twice over: once with the paint flag and once with
	 * a span covering the whole string. A null view or text leaves everything unchanged.
	 */
	private void setTextUnderlineView(Object view, String text) {
		if (view == null || text == null)
			return;
		SpannableString content = new SpannableString(text);
		content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			tv.setText(content);
		} else if (view instanceof EditText) {
			EditText tv = (EditText) view;
			tv.setText(content);
		}
	}

	
	@Override
	protected void onResume() {
		// Runs on every return to this screen, not only on first creation.
		super.onResume();
		Utils.RegisterCrashAnalytic(this);
	}

}
