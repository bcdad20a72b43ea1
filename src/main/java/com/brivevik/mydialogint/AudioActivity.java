/*
 * Records up to 30 seconds of microphone audio into a timestamped AMR file under the album path
 * held by the application object, then hands over to another screen. Start configures, prepares
 * and starts the recorder and swaps the Start and Stop buttons. Stop, and the recorder's
 * max-duration info event, both run stoprecorder, which releases the recorder, sets PVA on the
 * application object to 2 and fires the ToPView action. Static context and instance let other
 * screens reach and finish this activity; back releases the recorder and clears instance.
 */
package com.brivevik.mydialogint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.brivevik.mydialogint.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AudioActivity extends Activity implements MediaRecorder.OnInfoListener
{
	/**
	 * Static handles set in onCreate; other screens check instance to finish this activity, and
	 * the back key clears it.
	 */
	public static Context context = null;
	public static AudioActivity instance = null;
	AlertDialog.Builder alertDialog;
	MMR MMR;
	private MediaRecorder recorder;
	private String strpath;
	SimpleDateFormat dateFormat;
	Date date;
	private boolean recording = false;
	private Button btnStart;
	ImageView img_iaudio;
	private Button btnStop;
	Intent intent;
	private Camera camera;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.e("AudioActivity", "start");
		super.onCreate(savedInstanceState);
		MMR = (MMR) getApplicationContext();
		// Each getFileName call formats the current time with the pattern yyyy-MM-dd HH.mm.ss and
		// appends .amr.
		strpath = MMR.ALBUM_PATH + getFileName();
		MMR.tpfilename = getFileName();
		context = this;
		instance = this;
		setContentView(R.layout.audioview);
		// A single recorder serves the whole screen; both stop paths release it and then finish
		// the activity.
		recorder = new MediaRecorder();
		btnStart = (Button) findViewById(R.id.AStart);
		img_iaudio = (ImageView) findViewById(R.id.img_iaudio);
		btnStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// Without mounted external storage nothing is recorded and the missing-card
				// message is shown instead.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				{
					// recorder() sets recording only after prepare and start succeed, so the flag
					// decides whether the error dialog appears.
					recorder();
					if (!recording) {
						showalertdilog(getString(R.string.dwaring), getString(R.string.derror), getString(R.string.dok));
						return;
					}
					btnStart.setClickable(false);
					// Only one of Start and Stop can be pressed at a time.
					btnStart.setVisibility(View.INVISIBLE);
					btnStop.setClickable(true);
					btnStop.setVisibility(View.VISIBLE);
					img_iaudio.setBackgroundResource(R.drawable.audio);
				} else
				{
					showalertdilog(getString(R.string.dwaring), getString(R.string.dinsd), getString(R.string.dok));
				}
			}
		});
		btnStop = (Button) findViewById(R.id.AStop);
		btnStop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				img_iaudio.setBackgroundResource(R.drawable.iaudio);
				stoprecorder();
			}
		});
	}

	public void DisplayToast(String str)
	{
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}

	void showalertdilog(String title, String msg, String str)
	{
		// Builds on the static context, which onCreate sets to this activity; the single button
		// just closes the dialog.
		alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);
		alertDialog.setNegativeButton(str, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		alertDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				instance = null;
				// stop is called only while recording, and a RuntimeException from stopping is
				// swallowed so release still runs.
				if (recording) {
					try {
						recorder.stop();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
				recorder.release();
				finish();
			break;
		}
		// Returning true consumes every key, and only back has an effect, which is to release the
		// recorder and finish the screen.
		return true;
	}

	void checkfile()
	{
		// Any earlier file at the output path is deleted so the recording starts from an empty
		// file.
		File f = new File(strpath);
		if (f.exists())
		{
			f.delete();
		}
	}

	private File File(String fBackgroundImages)
	{
		return null;
	}

	private void stoprecorder()
	{
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// Stop right after Start, before any data was written, leaves no usable recording.
			e.printStackTrace();
		}
		// reset returns the recorder to idle before release; the activity then finishes, so the
		// released recorder is not touched again from here.
		recorder.reset();
		recorder.release();
		recording = false;
		intent = new Intent();
		// The value 2 is left on the shared application object before the ToPView screen starts.
		MMR.PVA = 2;
		intent.setAction(getString(R.string.ToPView));
		startActivity(intent);
		finish();
	}

	private String getFileName()
	{
		date = new Date(System.currentTimeMillis());
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
		return (dateFormat.format(date) + ".amr");
	}

	private void recorder()
	{
		try {
			// AMR narrowband from the microphone, which matches the .amr name.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// 30000 ms caps the recording at 30 seconds; reaching it raises the info event handled
			// in onInfo.
			recorder.setMaxDuration(30000);
			recorder.setOnInfoListener(this);
			// MediaRecorder needs this order: source, format, encoder and output file, then
			// prepare, then start.
			checkfile();
			recorder.setOutputFile(strpath);
			recorder.prepare();
			recorder.start();
			recording = true;
		} catch (IOException e) {
			e.printStackTrace();
			// A recorder that failed to prepare is set up again from the start on the next try.
			recorder.reset();
		}
	}

	@Override
	public void onInfo(MediaRecorder mediaRecorder, int what, int extra)
	{
		switch (what)
		{
			// The recording then ends exactly as if Stop had been pressed.
			case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
				stoprecorder();
			break;
			default:
			break;
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Crash reporting is registered each time the screen comes to the foreground.
        Utils.RegisterCrashAnalytic(this);
    }
}
