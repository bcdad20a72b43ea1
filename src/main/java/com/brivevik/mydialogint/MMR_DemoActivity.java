/*
 * Entry screen. It makes sure both album directories exist, and a tap on the main image moves to
 * the welcome screen. A user who is already registered is sent straight to the item list from
 * onStart. Resume and pause are passed on to JPush, and two helpers install a bundled package and
 * check an installed package's version.
 */
package com.brivevik.mydialogint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.brivevik.mydialogint.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class MMR_DemoActivity extends Activity {
	MMR MMR;
	File dirfile;
	public static Context context;
	ImageView ImageView_main;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		MMR = (MMR)getApplicationContext();
		context = this;
		setContentView(R.layout.main);

		// Both album directories are created up front; mkdirs also makes any missing parent
		// directories.
		dirfile = new File(MMR.ALBUM_PATH);
    	if (!dirfile.exists())       
    		dirfile.mkdirs();
		dirfile = new File(MMR.ALBUM_PATH2);
    	if (!dirfile.exists())       
    		dirfile.mkdirs();    		
		
		ImageView_main = (ImageView)findViewById(R.id.ImageView_main);
		ImageView_main.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(getString(R.string.ToWelcome));
				startActivity(intent);
				finish();
			}
		});
	}
    @Override
    protected void onStart() {
    	super.onStart();    		
		// onStart runs after onCreate and on each return to the foreground, so a registered user
		// is sent to the list and this screen is finished.
		if (MMR.isRegistered()) {
			Intent intent = new Intent();
			intent.setAction(getString(R.string.ToItemlist)); 
			startActivity(intent); 
			finish();
		}
    }    
	 /**
	  * Copies the bundled package from the classpath assets into app files in 1 KB chunks, then
	  * hands the file to the installer through a view intent; any copy error is printed and
	  * returns before launching.
	  */
	 private void installZxingApk()  {
		    Intent intent = new Intent();
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    intent.setAction(Intent.ACTION_VIEW);
		    String type = "application/vnd.android.package-archive";
		      InputStream is;
		      try {
		         is = this.getClass().getResourceAsStream("/assets/ZXing.apk");
		         FileOutputStream fos = openFileOutput("ZXing.apk", Context.MODE_WORLD_READABLE);
		         byte[] buffer = new byte[1024];
		         int len;
		         while((len = is.read(buffer)) != -1){
		            fos.write(buffer, 0, len);
		         }
		         fos.flush();
		         is.close();
		         fos.close();
		      } catch (Exception e) {
		         e.printStackTrace();
		         return;
		      }
		      
		      File f = new File(getFilesDir().getPath() + "/ZXing.apk");
		      intent.setDataAndType(Uri.fromFile(f), type);
		      startActivity(intent);
		  }		  
		 /**
		  * Returns false for a null or empty name or a package that is not found; otherwise reads
		  * the archive at the package's public source path and requires a version code of at least
		  * 84.
		  */
		 public boolean checkApkExist(Context context, String packageName) {
			    if (packageName == null || "".equals(packageName))
			        return false;
			    try {
			        
			        ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			        
			        if(info!=null){

				        String archiveFilePath = info.publicSourceDir;       
				        PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
				        return packageInfo.versionCode >= 84;
				        
				   
			        }
			        else
			        	return false;
			    } catch (PackageManager.NameNotFoundException e) {
			    	
			    }
			    return false;
			}
		 
		   @Override
			protected void onResume() {
				super.onResume();
				// JPush resume and pause calls track this activity's lifecycle.
				JPushInterface.onResume(this);
				Utils.RegisterCrashAnalytic(this);
			}
		    @Override
			protected void onPause() {
				super.onPause();
				JPushInterface.onPause(this);
			}
    
}
