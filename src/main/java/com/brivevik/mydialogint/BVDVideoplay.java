/*
 * Shows one question together with an image, video or audio clip chosen by the intent's type
 * extra, and unlocks a Next button only after the media has run longer than a minimum number of
 * seconds. A runnable posted on mhandler once per second reads elapsed time (a tick counter for
 * images, playback position for video and audio) and compares it with that minimum. Next, or media
 * completion when replay is off, releases the players and either advances the shared step on the
 * application object to the next question or, at the last step, uploads the full answer and then
 * each pending file through a message-driven handler. Other screens are finished through their
 * static instance fields along the way.
 */
package com.brivevik.mydialogint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.brivevik.mydialogint.utils.Utils;

import java.io.File;

public class BVDVideoplay extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, View.OnClickListener
{
	public static Context context = null;
	boolean isReplayShow;
	private VideoView mVideoView;
	TextView mtextviewQues;
	ImageView mImageViewcenter;
	RelativeLayout mlayoutBottom;
	Button mbuttonNext;
	Handler mhandler;
	ProgressBar mprogressBar;
	/**
	 * Media type from the intent: 1 image, 2 video, 3 audio; any other value shows only the
	 * question text and starts no timer.
	 */
	static int BVDType = 0;
	Dialog dialog;
	MediaPlayer mMediaplayer;
	API_UploadFile API_UploadFile;
	API_RegisterFile API_RegisterFile;
	MediaController mediaController = null;
	Runnable videoPositionThread = null;
	String parsePath = null;
	String filename = null;
	AlertDialog.Builder alertDialog;
	boolean isBvdvideo = false;
	/**
	 * Seconds of media elapsed as last read by the timer runnable; compared with mIntMintime on
	 * each tick.
	 */
	double mcurrentTime;
	/**
	 * Minimum seconds before Next unlocks; 5 when the intent carries no minimumTime.
	 */
	int mIntMintime;
	int mIntcurrentStep;
	int mIntnextStep;
	boolean isMinimumtimeDone = false;
	MMR MMR;
	Intent intent;
	API_UploadAnswer API_UploadAnswer;
	/**
	 * Ticks of the timer runnable since the handler was created; used as elapsed seconds when an
	 * image is shown.
	 */
	int localTimercount = 0;
	ImageView mImageViewReply;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MMR = (MMR) getApplicationContext();
        setContentView(R.layout.bvd_layout);
        context = this;
        // init must run before getParam, because getParam goes on to intialize, which writes to
        // the views init looks up.
        init();
        getParam();
    }

    /**--------------------------------------------
     * dismiss the dailog
     * --------------------------------------------*/
    private void dismissDialog()
    {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**---------------------------------------------------------
     * Initialize the views & set listener
     * ---------------------------------------------------------*/
    private void init()
    {
        mtextviewQues = (TextView) findViewById(R.id.TextView_question_txt);
        mlayoutBottom = (RelativeLayout) findViewById(R.id.relative_bottom);
        mbuttonNext = (Button) findViewById(R.id.Button_question_next);
        mprogressBar = (ProgressBar) findViewById(R.id.progressBar);
        mVideoView = (VideoView) findViewById(R.id.videoviewquestion_bvd);
        mImageViewcenter = (ImageView) findViewById(R.id.imageview_bvd);
        mImageViewReply = (ImageView) findViewById(R.id.imageview_reply);
        // Next and replay start fully transparent with no listener, so they are invisible and
        // inert until the timer or media completion enables them.
        mbuttonNext.setAlpha(0.0f);
        mbuttonNext.setOnClickListener(null);
        mImageViewReply.setVisibility(View.VISIBLE);
        mImageViewReply.setAlpha(0.0f);
        mImageViewReply.setOnClickListener(null);
    }

    /**---------------------------------------------------------
     * Get the data from previous screen
     * ---------------------------------------------------------*/
    private void getParam() {
        Intent intent = getIntent();
        if (intent != null)
        {
            BVDType = intent.getIntExtra("type", 0);
            mIntcurrentStep = intent.getIntExtra("currentstep", 0);
            parsePath = intent.getStringExtra("uripath");
            mIntMintime = intent.getIntExtra("minimumTime", 5);
            filename=intent.getStringExtra("filename");
            // The replay setting comes from the application's per-step array at the current step,
            // not from the intent.
            isReplayShow=MMR.BvdReplay[MMR.step];

            Utils.getInstance().e("",isReplayShow+" Replay<---Path --- > " + parsePath);
            // calling the initilistation
            intialize();
        }
    }

    /**---------------------------------------------------------------
     * intialize and geting component to display thier content
     * ---------------------------------------------------------------*/
    private void intialize() {

        // With an empty question ID only the text is shown; otherwise the ID is prefixed, as in
        // "Q3: text".
        if(MMR.DQuestionID[MMR.step].equals(""))
            mtextviewQues.setText(MMR.Questionstext[MMR.step]);
        else
            mtextviewQues.setText(MMR.DQuestionID[MMR.step]+": "+ MMR.Questionstext[MMR.step]);

        switch (BVDType)
        {
        case 1:
            initializeImage();
            break;
        case 2:
            initailizeVideo(parsePath);
            break;
        case 3:
            initializeAudio(parsePath);
            break;
        }

    }
    /** -------------------------------------------------------------------
     * initial to the image View
     * -------------------------------------------------------------------*/
    private void initializeImage() {
        mVideoView.setVisibility(View.GONE);
        mImageViewcenter.setVisibility(View.VISIBLE);

        if(filename!=null)
        {
            // The image is looked up by name under ALBUM_PATH2; a null filename or missing file
            // leaves the view empty, yet the timer still starts so Next can unlock.
            File file = new File(MMR.ALBUM_PATH2,filename);

            if(file!=null)
            {
                try

                {
                if(file.exists())
                {
                    Utils.getInstance().e("","file exist ");
                    Drawable dd=  MMR.loadImageFromSD(file.getAbsolutePath());
                    if(dd!=null)
                        mImageViewcenter.setImageDrawable(dd);
                }
                }
                catch(Exception e)
                {
                    Utils.getInstance().e("", " exception -- > " + e.getMessage());
                    showalertdilog("Unable to display the image.", getString(R.string.derror), getString(R.string.dok));
                }
            }
        }
        timerUpdate();
    }

    /**----------------------------------------------------------------------*
     * initialization to the video view
     *----------------------------------------------------------------------*/
    private void initailizeVideo(String path){
        // The controller's non-null value marks video mode for onResume, onPrepared and the
        // release paths.
        if(mediaController==null)
            mediaController = new MediaController(this);

        mVideoView.setVideoURI(Uri.parse(path));
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnPreparedListener(this);
        mVideoView.requestFocus();
        // Playback starts at once; onPrepared then starts the timer and hides the progress bar.
        mVideoView.start();

    }


    /**------------------------------------------------------------------*
     * initialization to the media player
     *------------------------------------------------------------------*/
    private void initializeAudio(String path) {
        // A failure while setting up the player leaves onPrepared uncalled and the timer
        // unstarted, so Next unlocks at once.
        try {
            mVideoView.setVisibility(View.GONE);
            mImageViewcenter.setVisibility(View.VISIBLE);
            mImageViewcenter.setImageResource(R.drawable.audiobvd_icon);
            if (mMediaplayer == null) {
                mMediaplayer = new MediaPlayer();
            }
            // reset lets a replay reuse the same player by clearing its previous data source
            // before the new one is set.
            mMediaplayer.reset();
            mMediaplayer.setDataSource(context, Uri.parse(path));
            // prepareAsync returns at once; onPrepared starts playback and the timer when
            // preparation finishes.
            mMediaplayer.prepareAsync();
            mMediaplayer.setOnCompletionListener(this);
            mMediaplayer.setOnPreparedListener(this);
        } catch (Exception e) {
            // Catch all kind of exception for media player
            mbuttonNext.setAlpha(1.0f);
            mbuttonNext.setOnClickListener(this);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        Utils.RegisterCrashAnalytic(this);
        // The video view is resumed only in video mode, marked by a non-null controller.
        if (mediaController != null && mVideoView!=null) {
            mVideoView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**----------------------------------------------
     * onClick event
     * ----------------------------------------------*/
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Next goes straight to release and navigation; replay hides its icon again and reruns
        // intialize for the same media.
        if(id == mbuttonNext.getId()) {
            onCompletion();
        }
        else if(id==mImageViewReply.getId())
        {
            mImageViewReply.setAlpha(0.0f);
            mImageViewReply.setOnClickListener(null);
            // mhandler is still set from the first run, so timerUpdate creates no second runnable
            // and the existing tick keeps counting.
            intialize();
        }
    }

    /**---------------------------------------------------------
     * Buffering update
     * ---------------------------------------------------------*/
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent)
    {
        Utils.getInstance().e("", "Buffering " + percent);

    }

    /**-----------------------------------------------------------
     * Prepared to play the media
     * -----------------------------------------------------------*/
    @Override
    public void onPrepared(MediaPlayer mp)
    {
        // Starts the audio player if it is not already playing; in video mode mMediaplayer is null
        // and the view has already been started.
        if(mMediaplayer!=null && ( !mMediaplayer.isPlaying()))
        mMediaplayer.start();
        timerUpdate();
        mprogressBar.setVisibility(View.GONE);
        if (mediaController != null) {
            // The controller is shown for 150 ms.
            mediaController.show(150);
        }
    }

    /** ---------------------------------------------------------------
     * Media completion call back for each media
     * ---------------------------------------------------------------*/
    @Override
    public void onCompletion(MediaPlayer mp)
    {
        Utils.getInstance().e("", "onCompletion ");
        // Without replay, finishing the media moves on directly, whether or not Next has unlocked.
        if(!isReplayShow)
        {
            onCompletion();
        }
        else
        {
            // if replay in the question is set to true
            if(mImageViewReply.getAlpha()==0.0f)
            {
                Utils.getInstance().e("","onCompletion  image view");
                mImageViewReply.refreshDrawableState();
                mImageViewReply.setAlpha(1.0f);
                mImageViewReply.setOnClickListener(this);
            }
        }
    }

    /** ---------------------------------------------------------------
     * onKey event
     * ---------------------------------------------------------------*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys get the default handling, and the back action ends in the empty onBackPressed, so
        // back does not close this screen.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**------------------------------------------------------------------
     * To release the memory for video, handler and video position when move
     * to next
     * ------------------------------------------------------------------*/
    private void onReleaseMemory() {
        Utils.getInstance().e("--- ", "ON Release Memormy ");
        try {
            if (mImageViewcenter != null) {
                mImageViewcenter.setImageDrawable(null);
            }
            // The video is stopped and the view reference dropped only while it is playing; in
            // video mode mMediaplayer is null and the audio branch is skipped.
            if(mediaController!=null && mVideoView!=null)
            if (mVideoView.isPlaying()) {
                mVideoView.stopPlayback();
                mVideoView.clearAnimation();
                mVideoView.clearFocus();
                mVideoView=null;



            }
            if(mMediaplayer!=null)
            {
                if(mMediaplayer.isPlaying())
                {
                    mMediaplayer.stop();
                }
                // release runs even when the player was not playing, and the field is cleared so
                // onDestroy does not release it again.
                mMediaplayer.release();
                mMediaplayer=null;
            }
            if (mediaController != null) {
                mediaController = null;
            }
        } catch (Exception e) {
            Utils.getInstance().e("", "exception handle\n " + e.getLocalizedMessage());
        } finally {
            // The finally block removes the pending tick and drops the handler, so the timer stops
            // even if releasing the players threw.
            if (mhandler != null) {
                mhandler.removeCallbacks(videoPositionThread);
            }
            if (videoPositionThread != null) {
                videoPositionThread = null;
            }
            mhandler = null;
        }
    }

    /**------------------------------------------------------
     * On Completion call back
     *------------------------------------------------------*/
    private void onCompletion() {
        // Release comes before moveToNext, which starts another screen and finishes this one.
        onReleaseMemory();
        moveToNext();
    }

    /**----------------------------------------------------------------
     * Move to next step from current step
     ---------------------------------------------------------------*/
    private void moveToNext() {
        // nxetstep of -1 on the application object marks the last question.
        if (MMR.nxetstep == -1) {
            // proceed for uploading the answers to server
            MMR.getFullAnswer();
            if(MMR.checkNetworkInfo()==NetworkInfo.State.CONNECTED)
            {
                // An existing progress dialog is reused and made non-cancelable while the answer
                // uploads.
                if (dialog == null) {
                    dialog = ProgressDialog.show(context, getString(R.string.duploading), getString(R.string.dwait));
                }
                dialog.setCancelable(false);
                // API_UploadAnswer reports its result as messages to handler below.
                API_UploadAnswer = new API_UploadAnswer(handler, context, MMR.FullAnswer, MMR.LID, MMR.time, MMR.endstr);
                API_UploadAnswer.start();
            }
            else
            {
                // Offline, the question screen and the capture screen named by MMR.from (1 audio,
                // 2 video, 3 photo) are finished before the no-network screen opens.
                if (QuestionActivity.instance != null)
                {
                    QuestionActivity.instance.finish();
                }
                switch (MMR.from)
                {
                    case 1:

                        if (AudioActivity.instance != null)
                        {
                            AudioActivity.instance.finish();
                        }
                        break;
                    case 2:
                        if (VideoActivity.instance != null)
                        {
                            VideoActivity.instance.finish();
                        }
                        break;
                    case 3:
                        if (PhotoActivity.instance != null)
                        {
                            PhotoActivity.instance.finish();
                        }
                        break;
                }

                intent = new Intent();
                intent.setAction(getString(R.string.ToNoWifi));
                startActivity(intent);
                finish();
            }

        } else {
            // move to next question
            if (QuestionActivity.instance != null) {
                QuestionActivity.instance.finish();
            }
            // The step advances before the question screen starts, so that screen shows the next
            // question.
            MMR.step = MMR.nxetstep;
            intent = new Intent();
            intent.setAction(getString(R.string.ToQuestion));
            startActivity(intent);
            finish();

        }
    }

    /**---------------------------------------------------------
     * On back pressed not required
     * ---------------------------------------------------------*/
    @Override
    public void onBackPressed()
    {
    }

    /**---------------------------------------------------------
     * On distroy the acitivity
     * ---------------------------------------------------------*/
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Repeats the stop and release for exits that did not pass through onReleaseMemory; the
        // null checks skip work already done there.
        if(mediaController!=null && mVideoView!=null)
        mVideoView.stopPlayback();
        if(mMediaplayer!=null)
        {
            if(mMediaplayer.isPlaying())
            {
                mMediaplayer.stop();
            }
            mMediaplayer.release();
            mMediaplayer = null;
        }
        mhandler =null;
    }


    /** --------------------------------------------------
     *  Display Toaster
     * --------------------------------------------------*/
    public void DisplayToast(String str)
    {
        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }

    /**-----------------------------------------------
     * show alert dailog
     *-----------------------------------------------*/
    void showalertdilog(String title, String msg, String str)
    {
        if(alertDialog!=null)
            alertDialog=null;
        alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        alertDialog.setNegativeButton(str, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                });
        alertDialog.show();
    }

    /**--------------------------------------------
     * Handler for all the communication
     * -------------------------------------------*/
    final Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            int data = msg.getData().getInt("msg");
            switch (data)
            {
                // Codes 1 and 10 both open the profile screen for registered users; otherwise 1
                // opens ToVideo and 10 opens ToComeBack, each with its own toast.
                case 1:
                    dismissDialog();
                    intent = new Intent();
                    if(!MMR.isRegistered)
                    {
                        intent.setAction(getString(R.string.ToVideo));
                        DisplayToast(getString(R.string.tuploads) + " " + getString(R.string.tyv));
                    }
                    else
                    {
                        intent.setAction(getString(R.string.ToMyProfile));
                        DisplayToast(getString(R.string.tupdates));
                    }
                    startActivity(intent);
                    finish();
                    break;
                // Codes 2 and 100 only show an error dialog and leave this screen open.
                case 2:
                    dismissDialog();
                    showalertdilog(getString(R.string.dwaring),
                            getString(R.string.dupdatee), getString(R.string.dok));
                    break;
                case 10:
                    dismissDialog();
                    intent = new Intent();
                    if(!MMR.isRegistered)
                    {
                        intent.setAction(getString(R.string.ToComeBack));
                        DisplayToast(getString(R.string.tregisters));
                    }
                    else
                    {
                        intent.setAction(getString(R.string.ToMyProfile));
                        DisplayToast(getString(R.string.tupdates));
                    }
                    startActivity(intent);
                    finish();
                    break;
                case 100:
                    dismissDialog();
                    showalertdilog(getString(R.string.dwaring),
                            getString(R.string.derror), getString(R.string.dok));
                    break;
                case 1000:
                    // upload the pending files one by one, or finish if there are none
                    if (!(MMR.DF.equals("")))
                    {
                        MMR.tpfileinfo = MMR.format(MMR.DF,'|');
                        MMR.fcount = 0;
                        MMR.tpqid = new String[MMR.tpfileinfo.length];
                        MMR.tpfname = new String[MMR.tpfileinfo.length];

                        for (int j = 0; j <  MMR.tpfileinfo.length; j++)
                        {
                            String[] tps = MMR.format(MMR.tpfileinfo[j],'~');
                            MMR.tpqid[j] = tps[0];
                            MMR.tpfname[j] = tps[1];
                        }
                        // Only the first file is sent here; code 2000 from each finished upload
                        // sends the next one.
                        API_UploadFile = new API_UploadFile(handler,context, MMR.FullID,
                                MMR.tpqid[MMR.fcount], MMR.tpfname[MMR.fcount]);
                        API_UploadFile.start();
                    }
                    else
                    {
                        if (QuestionActivity.instance != null)
                        {
                            QuestionActivity.instance.finish();
                        }
                        dismissDialog();
                        intent = new Intent();
                        intent.setAction(getString(R.string.ToUploadS));
                        startActivity(intent);
                        finish();
                    }
                    break;
                // Code 1001 ends on the ToUploadUS screen.
                case 1001:
                    dismissDialog();
                    intent = new Intent();
                    intent.setAction(getString(R.string.ToUploadUS));

                    startActivity(intent);
                    finish();
                    break;
                case 2000:
                    // fcount counts finished uploads: with two files the first 2000 gives 1 and
                    // sends file index 1, and the second gives 2, equal to the length, which leads
                    // to ToUploadS.
                    MMR.fcount++;
                    if (MMR.fcount == MMR.tpqid.length) {
                        if (QuestionActivity.instance != null)
                        {
                            QuestionActivity.instance.finish();
                        }
                        // Every capture screen is finished and its static instance cleared before
                        // the success screen opens.
                        if (AudioActivity.instance != null)
                        {
                            AudioActivity.instance.finish();
                            AudioActivity.instance = null;
                        }
                        if (VideoActivity.instance != null)
                        {
                            VideoActivity.instance.finish();
                            VideoActivity.instance = null;
                        }
                        if (PhotoActivity.instance != null)
                        {
                            PhotoActivity.instance.finish();
                            PhotoActivity.instance = null;
                        }
                        dismissDialog();
                        intent = new Intent();
                        intent.setAction(getString(R.string.ToUploadS));
                        startActivity(intent);
                        finish();

                    } else
                    {
                        API_UploadFile = new API_UploadFile(handler, context, MMR.FullID,
                                MMR.tpqid[MMR.fcount], MMR.tpfname[MMR.fcount]);
                        API_UploadFile.start();
                    }
                    break;
            }
        }
    };

    /**------------------------------------------
     * Update timer
     * ------------------------------------------*/
    private void timerUpdate()
    {
        Utils.getInstance().e("", "-- timer update");
        try {

            // A handler already present means the timer is running, so a replay or a second
            // onPrepared starts no extra tick.
            if (mhandler == null) {
                localTimercount = 0;
                mhandler = new Handler();
                videoPositionThread = new Runnable()
                {
                    public void run() {
                        try
                        {
                            switch (BVDType)
                            {
                                case 1:
                                    // Images have no playback position, so the tick count serves
                                    // as seconds.
                                    mcurrentTime = localTimercount;
                                break;
                                case 2:
                                    if (mVideoView != null) {
                                        // Position is in milliseconds; dividing by 1000.0 gives
                                        // seconds, e.g. 5200 ms gives 5.2.
                                        mcurrentTime = mVideoView.getCurrentPosition() / 1000.0;
                                    }
                                break;
                                case 3:
                                    if(mMediaplayer!=null)
                                    {
                                        mcurrentTime=mMediaplayer.getCurrentPosition()/1000.0;
                                    }
                                break;
                            }
                            // The comparison is strict: with the default minimum of 5, an image
                            // unlocks on the tick where the counter reads 6, about six seconds
                            // after start, and video unlocks once its position passes 5.0 seconds.
                            if (mIntMintime < mcurrentTime) {
                                isMinimumtimeDone = true;
                                // Unlocking repeats on every later tick, re-applying the same
                                // state.
                                mbuttonNext.setAlpha(1.0f);
                                mbuttonNext.setOnClickListener(BVDVideoplay.this);
                                if(mbuttonNext.getVisibility()==View.INVISIBLE)
                                {
                                    mbuttonNext.setVisibility(View.VISIBLE);
                                }
                            }
                            // Reposts itself one second later, so the check runs once per second
                            // until onReleaseMemory removes the callback.
                            handlerLoad(1000);
                            localTimercount=localTimercount+1;
                        } catch (IllegalArgumentException illegalArgumentException) {}
                    }
                };
                // The first tick runs without delay.
                handlerLoad(0);
            }
        } catch (Exception e) {
        }

    }

    /**-----------------------------------------------------
     * Adding Handler
     * -----------------------------------------------------*/
    private void handlerLoad(int timer)
    {
        // Posting is skipped once the handler or runnable has been cleared, which ends the chain
        // of ticks.
        if (mhandler != null && videoPositionThread != null) {
            mhandler.postDelayed(videoPositionThread, timer);
        }
    }
}
