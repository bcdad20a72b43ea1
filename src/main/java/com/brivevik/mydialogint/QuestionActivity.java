/*
 * Runs a survey one question at a time, keeping the shared answer state on the application object
 * cast to MMR and indexed by MMR.step. reflash builds the input widgets for the current question
 * kind inside LinearLayout_Main, and their listeners fill SLAnswer or the per-option MAnswer
 * array. NextLogic checks and encodes the input for that kind into MMR.Answer, QuestionOpenLogic
 * applies the group and default branching rules to set MMR.nxetstep, and checkgonext either
 * redraws at the next step or, at -1, uploads the combined answer. Upload threads and the two
 * timing threads report back through the single handler by message id, so all branching and screen
 * changes run on the UI thread.
 */
package com.brivevik.mydialogint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.MediaController;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.VideoView;

import com.brivevik.mydialogint.utils.Constantfile;
import com.brivevik.mydialogint.utils.Utils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.HttpParams;

/**
 * All per-question state lives in fields that reflash overwrites each time a question is drawn, so
 * a value read in a listener always belongs to the question currently on screen.
 */
public class QuestionActivity extends Activity {

    RadioButton mRadioButton01;
    RadioGroup mRadioGroup01;

    CheckBox MCheckBox;

    SeekBar mSeekBar;

    private VideoView mVideoView;

    EditText placeEditText;

    TextView TextView1;
    TextView TextView2;

    LinearLayout LinearLayout_Main;
    ScrollView ScrollView_Qustion;

    Button Button_Next;
    Button BText, BPhoto, BVideo, BAudio, BSkip;
    RelativeLayout RText, RPhoto, RVideo, RAudio, RSkip;

    TextView TextView_Question;
    EditText EText;

    MMR MMR;
    API_UploadAnswer API_UploadAnswer;
    API_UploadFile API_UploadFile;

    Intent intent;
    Uri MyUri;

    AlertDialog.Builder alertDialog;

    private HttpClient httpClient;
    private HttpPost httpPost;
    public HttpParams httpParameters;

    LayoutInflater inflater;

    Dialog dialog;

    /**
     * Set to the newest instance in onCreate, as is the static context; the dialogs here are built
     * on QuestionActivity.context, so they attach to whichever instance last ran onCreate.
     */
    public static QuestionActivity instance = null;

    TextView TextS, TextW;
    ImageView ImageViewDart, ImageViewDartS, ImageViewPVA;

    RelativeLayout mRelative_bottom;

    String SLAnswer;
    /**
     * Index of the word being shown in a dart (kind 4) or choose (kind 12) sequence. It stays
     * above 0 between the redraws of one sequence, which keeps tporder, XandY and LTime from being
     * reset, and returns to 0 after the last word is recorded.
     */
    int step2;
    int max;
    /**
     * Shared with PointerThread and PointerThread2, hence volatile: dw keeps their loop running
     * and dwt is the pass counter they raise, which touch handlers set back to 0 to restart the
     * count.
     */
    volatile boolean dw;
    volatile int dwt;
    /**
     * First and last question index marked by the branching rules for the current step; reflash
     * sets both back to -1 so the first match is taken as the start.
     */
    int nstarti, nendi;
    /**
     * Elapsed milliseconds per word of a timed sequence, stored at the word's original index;
     * tpLTime sums them and is reset to 0 whenever a new order is built.
     */
    Long[] LTime;
    Long tpLTime;

    String tp1, tp2, tp3;
    IntentIntegrator integrator;
    float vi;
    int vcurrent, vmax;
    Handler mhandlerVideo;
    MediaController mediaController = null;
    Runnable videoPositionThread = null;
    String path = null;

    AudioManager mAudioManager;
    String tptext = "";
    String tpcode = "";
    String tpurl = "";

    private SoundPool soundPool;
    private HashMap<Integer, Integer> soundPoolMap;

    public static Context context;
    public android.content.res.Resources res;

    int nextstep;
    /**
     * Per-option answer fragments for the slider, multi-choice, thermometer, option-list and sort
     * kinds; NextLogic joins them, and an empty or null slot means an item was not answered.
     */
    String[] MAnswer;
    int sorti;
    String[] tpAnswertext;
    String[] tpAnswerCode;
    String[] tpAnswerurl;
    /**
     * Labels offered by the option and sort dialogs: the question's option texts for kind 11, or
     * the positions "1" to "n" for kind 8.
     */
    String[] DSI;
    int px, py, percent;
    /**
     * True while the branching rules may still pick a following question; a rule that ends the
     * survey clears it so GetNext does not overwrite nxetstep.
     */
    boolean getnext;
    TextPaint tp;

    /**
     * Cleared by GroupLogic once a group matches, so DefaultLogic runs only when no group rule
     * applied.
     */
    boolean dodefaultlogic;
    /**
     * Maps display position to original option index, for example {2,0,1} shows option 2 first;
     * answers are always stored back at the original index.
     */
    int[] tporder;
    /**
     * Original index of the option or row last touched; the radio, checkbox, option and sort
     * dialogs read it after the user responds, so it must be set before a dialog opens.
     */
    int tporderi, tpri, tplst;
    TextView[] SortTextView;
    Button SortButton;
    private static final int SortSelect = 1;
    int tpi, tpordern1, tpordern2, ordern1, ordern2;

    double distance;

    RadioButton mRadioButton2;
    int[] QuestionsOpen;

    /**
     * One row per group rule of the current step, holding the question IDs that rule names, split
     * on "~"; an empty rule is kept as a one-element row holding "".
     */
    String[][] GroupLogicOpen;
    /**
     * Question IDs of the current step's default rule split on "~", or a single "" or "-1" entry
     * when the rule is blank or ends the survey.
     */
    String[] DefaultLogicOpen;
    /**
     * One result string per word of a timed sequence, stored at the word's original index so the
     * final loop can pair it with AnswerCode at the same index.
     */
    String[] XandY;
    String UserID;

    Calendar c;
    TimePicker timepicker;
    int mhour, mminute;
    DatePicker datepicker;
    int mmonth, mdate, myear;
    LinearLayout mlinearDate, mlinearTime;
    View textEntryView;

    AlertDialog.Builder builder;
    ArrayAdapter<String> adapter;

    Random mRandom = new Random();

    boolean isScroll = true;

    ImageView[] RateImageView;
    /**
     * Box images for a thermometer row: entries 0 to 10 are drawn on selected boxes up to the
     * tapped one, and index 11 is drawn on every box after it.
     */
    int[] rateid = {R.drawable.bx1, R.drawable.bx2, R.drawable.bx3, R.drawable.bx4, R.drawable.bx5, R.drawable.bx6, R.drawable.bx7,
            R.drawable.bx8, R.drawable.bx9, R.drawable.bx10, R.drawable.bx11, R.drawable.bx0};

    /**
     * Eleven box ids shared by the ImageView, TextView and LinearLayout tables below; loops over
     * them run j from 0 to 10 and the index matches rateid.
     */
    int[] rate_ImageView_id = {R.id.arate_ImageView_box1, R.id.arate_ImageView_box2, R.id.arate_ImageView_box3, R.id.arate_ImageView_box4,
            R.id.arate_ImageView_box5, R.id.arate_ImageView_box6, R.id.arate_ImageView_box7, R.id.arate_ImageView_box8, R.id.arate_ImageView_box9,
            R.id.arate_ImageView_box10, R.id.arate_ImageView_box11};

    TextView[] RateTextView;

    int[] rate_TextView_id = {R.id.arate_TextView_box1, R.id.arate_TextView_box2, R.id.arate_TextView_box3, R.id.arate_TextView_box4,
            R.id.arate_TextView_box5, R.id.arate_TextView_box6, R.id.arate_TextView_box7, R.id.arate_TextView_box8, R.id.arate_TextView_box9,
            R.id.arate_TextView_box10, R.id.arate_TextView_box11};

    LinearLayout[] RateLinearLayout;
    int[] RateSt;
    TextView TextV;

    int[] rate_LinearLayout_id = {R.id.arate_LinearLayout_box1, R.id.arate_LinearLayout_box2, R.id.arate_LinearLayout_box3, R.id.arate_LinearLayout_box4,
            R.id.arate_LinearLayout_box5, R.id.arate_LinearLayout_box6, R.id.arate_LinearLayout_box7, R.id.arate_LinearLayout_box8,
            R.id.arate_LinearLayout_box9, R.id.arate_LinearLayout_box10, R.id.arate_LinearLayout_box11};

    /**
     * Ids for the five option boxes of the choose layout; the loop there reads AnswerOption
     * entries 0 to 4, so that question needs at least five options.
     */
    int[] achoose_text_id = {R.id.achoose_TextView_text1, R.id.achoose_TextView_text2, R.id.achoose_TextView_text3,
            R.id.achoose_TextView_text4, R.id.achoose_TextView_text5};

    int[] achoose_image_id = {R.id.achoose_ImageView_image1, R.id.achoose_ImageView_image2,
            R.id.achoose_ImageView_image3, R.id.achoose_ImageView_image4, R.id.achoose_ImageView_image5};

    String[] tpgo;

    PointerThread PointerThread;
    PointerThread2 PointerThread2;

    /**
     * Binds the application object and views, wires the Next button to NextLogic and draws the
     * question at the current MMR.step.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object is expected to be an MMR; all question data and answers are read
        // from and written to it.
        MMR = (MMR) getApplicationContext();
        context = this;
        instance = this;
        res = context.getResources();
        initSounds();
        MMR.isprofile = false;
        MMR.cansave = true;
        setContentView(R.layout.qustion);

        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        mRelative_bottom = (RelativeLayout) findViewById(R.id.relative_bottom);
        ScrollView_Qustion = (ScrollView) findViewById(R.id.ScrollView_Qustion);

        TextView_Question = (TextView) findViewById(R.id.TextView_question_txt);
        LinearLayout_Main = (LinearLayout) findViewById(R.id.LinearLayout_question_main);

        Button_Next = (Button) findViewById(R.id.Button_question_next);

        Button_Next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                NextLogic();

            }

        });

        // Draws whatever question MMR.step already points at; only the step 0 branch inside
        // reflash clears earlier answers.
        reflash();

        String str = getString(R.string.dwait);
        Utils.getInstance().e("", "--- language call " + str);

    }

    /**
     * Validates and encodes the visible input according to Questionskind, stores it in MMR.Answer
     * for this step and then runs QuestionOpenLogic followed by checkgonext. An empty encoded
     * answer shows a warning and leaves the question on screen. The barcode kind only starts a
     * scan here and continues in onActivityResult.
     */
    void NextLogic() {


        // numeric input type
        if (MMR.Questionskind[MMR.step].equals("14")) {

            // Trimmed input, so a field holding only spaces counts as no answer.
            SLAnswer = EText.getText().toString().trim();
            if (SLAnswer.equals("")) {
                showalertdilog(getString(R.string.dwaring), getString(R.string.danswer),
                        getString(R.string.dok));

            } else {
                MMR.Answer[MMR.step] = SLAnswer;

                QuestionOpenLogic();

                checkgonext();

            }
        }
        // slider scale logic
        else if (MMR.Questionskind[MMR.step].equals("5")) {
            // Joins every slider fragment; one null or empty slot resets the whole answer to "" so
            // all sliders must be moved before going on.
            SLAnswer = "";
            for (int i = 0; i < MAnswer.length; i++) {
                if (MAnswer[i] == null || MAnswer[i].equals("")) {
                    SLAnswer = "";
                    break;
                } else {
                    SLAnswer = SLAnswer + MAnswer[i];
                }
            }
            Utils.getInstance().e("", " Next logic slider scale " + SLAnswer);

            if (SLAnswer.equals("")) {
                showalertdilog(getString(R.string.dwaring), getString(R.string.danswer),
                        getString(R.string.dok));
            } else {
                MMR.Answer[MMR.step] = SLAnswer;

                QuestionOpenLogic();

                checkgonext();
            }

        }
        // Date and Time
        else if (MMR.Questionskind[MMR.step].equals("10")) {
            // Clearing focus commits any value still being typed into a picker field before the
            // current values are read.
            datepicker.clearFocus();
            timepicker.clearFocus();
            mhour = timepicker.getCurrentHour();
            mminute = timepicker.getCurrentMinute();

            mdate = datepicker.getDayOfMonth();
            // The picker month is zero-based, so one is added below; for example January gives 0
            // and is written as "01".
            mmonth = datepicker.getMonth();
            myear = datepicker.getYear();

            String strh, strm;
            // Pads to two digits, for example hour 9 and minute 5 give "09:05".
            if (mhour < 10) {
                strh = "0" + mhour;
            } else {
                strh = mhour + "";
            }

            if (mminute < 10) {
                strm = "0" + mminute;
            } else {
                strm = mminute + "";
            }

            // date
            String strmonth, strdate;
            Log.e("mmonth", ":" + mmonth);
            if ((mmonth + 1) < 10) {
                strmonth = "0" + (mmonth + 1);

            } else {
                strmonth = (mmonth + 1) + "";
            }
            if (mdate < 10) {
                strdate = "0" + mdate;

            } else {
                strdate = mdate + "";
            }

            // The first answer code picks the format: "1" is time only, "2" is date only and
            // anything else is date and time, for example "2024-03-07 09:05".
            if (MMR.AnswerCode[MMR.step][0].equals("1")) {
                SLAnswer = strh + ":" + strm;
            } else if (MMR.AnswerCode[MMR.step][0].equals("2")) {
                SLAnswer = myear + "-" + strmonth + "-" + strdate;
            } else {
                SLAnswer = myear + "-" + strmonth + "-" + strdate + " " + strh
                        + ":" + strm;
            }
            Log.e("SLAnswer", "" + SLAnswer);
            if (SLAnswer.equals("")) {
                showalertdilog(getString(R.string.dwaring), getString(R.string.danswer),
                        getString(R.string.dok));
            } else {
                MMR.Answer[MMR.step] = SLAnswer;

                QuestionOpenLogic();

                checkgonext();
            }
        }
        // text input type
        else if (MMR.Questionskind[MMR.step].equals("0")) {
            SLAnswer = EText.getText().toString().trim();
            if (SLAnswer.equals("")) {
                showalertdilog(getString(R.string.dwaring), getString(R.string.danswer),
                        getString(R.string.dok));

            } else {
                MMR.Answer[MMR.step] = SLAnswer;
                QuestionOpenLogic();
                checkgonext();
            }

        }
        // sort input type
        else if (MMR.Questionskind[MMR.step].equals("8")) {
            // This first pass only builds a string for the log; SLAnswer is rebuilt below.
            SLAnswer = "";
            MMR.Answer[MMR.step] = "";
            for (int i = 0; i < MAnswer.length; i++) {
                SLAnswer = SLAnswer + MAnswer[i] + "~";
            }
            Log.e("SLAnswer", ":" + SLAnswer);

            // position of each answer code in the chosen order
            SLAnswer = "";
            // Writes, for each answer code in its original order, its 1-based position in the
            // user's order; with codes A,B,C shown as C,A,B the result is "2~3~1~".
            for (int m = 0; m < MMR.AnswerCode[MMR.step].length; m++) {
                for (int n = 0; n < MAnswer.length; n++) {
                    if (MMR.AnswerCode[MMR.step][m].equals(MAnswer[n])) {
                        SLAnswer = SLAnswer + (n + 1) + "~";
                        break;
                    }
                }
            }
            Log.e("SLAnswer", ":" + SLAnswer);
            if (SLAnswer.equals("")) {
                showalertdilog(getString(R.string.dwaring), getString(R.string.danswer),
                        getString(R.string.dok));
            } else {
                MMR.Answer[MMR.step] = SLAnswer;
                QuestionOpenLogic();
                checkgonext();
            }
        }
        // single choice input type auto logic
        else if (MMR.Questionskind[MMR.step].equals("1")) {
            // SLAnswer was filled by the radio group listener or the text dialog; reflash cleared
            // it, so an untouched group gives "".
            if (SLAnswer.equals("")) {
                showalertdilog(getString(R.string.dwaring), getString(R.string.danswer),
                        getString(R.string.dok));
            } else {
                MMR.Answer[MMR.step] = SLAnswer;
                QuestionOpenLogic();
                checkgonext();
            }
        }
        // multichoice input type+auto logic
        else if (MMR.Questionskind[MMR.step].equals("2")) {

            // MMR.Answer collects the fragments including any "^text", while SLAnswer and AnswerC
            // collect only the codes of the checked options.
            SLAnswer = "";
            MMR.AnswerC[MMR.step] = "";
            MMR.Answer[MMR.step] = "";

            String strMin = MMR.MinMultiValue[MMR.step].trim();
            String strMax = MMR.MaxMultiValue[MMR.step].trim();
            // A blank limit counts as 0.
            if (strMin.length() == 0)
                strMin = "0";
            if (strMax.length() == 0)
                strMax = "0";
            int minvalue = Integer.parseInt(strMin);
            int maxvalue = Integer.parseInt(strMax);
            int checkcount = 0;
            boolean isSkipCondition = false;
            for (int i = 0; i < MAnswer.length; i++) {
                if (MAnswer[i] != null && MAnswer[i].length() > 0) {
                    // A checked option with code 99 skips the minimum and maximum checks entirely.
                    if (MAnswer[i].trim().equalsIgnoreCase("99")) {
                        isSkipCondition = true;
                    }
                    MMR.Answer[MMR.step] = MMR.Answer[MMR.step] + MAnswer[i] + "~";
                    SLAnswer = SLAnswer + MMR.AnswerCode[MMR.step][i] + "~";
                    MMR.AnswerC[MMR.step] = SLAnswer;
                    checkcount++;
                }
            }

            // With min 2 and max 3: one checked shows the minimum message, four shows the maximum
            // message, and two or three go on to the next question.
            if (!isSkipCondition) {
                if (SLAnswer.equals("") && minvalue != 0) {
                    showalertdilog(getString(R.string.dwaring), getString(R.string.danswer),
                            getString(R.string.dok));
                } else if ((minvalue == 0 && maxvalue == 0 && checkcount == 0)
                        || (minvalue == 1 && maxvalue == 1 && checkcount == 1) || (minvalue == checkcount && maxvalue == checkcount)) {

                    QuestionOpenLogic();

                    checkgonext();
                } else if ((checkcount < minvalue)) {

                    String minitext = getString(R.string.minimum_text);
                    showalertdilog(minitext + " " + minvalue, null, getString(R.string.dok));

                } else if (checkcount > maxvalue) {
                    String maxtext = getString(R.string.maxmum_text);
                    showalertdilog(maxtext + " " + maxvalue, null, getString(R.string.dok));

                } else {

                    QuestionOpenLogic();

                    checkgonext();
                }

            } else {

                QuestionOpenLogic();

                checkgonext();
            }
        } else if (MMR.Questionskind[MMR.step].equals("-1")) {


        }
        // instruction text
        else if (MMR.Questionskind[MMR.step].equals("3")) {

            // Display-only kinds store no answer; "OK" gives the branching rules a non-empty value
            // to compare.
            SLAnswer = "OK";

            QuestionOpenLogic();
            checkgonext();

        }
        // text and button input type
        else if (MMR.Questionskind[MMR.step].equals("7")) {

            SLAnswer = "OK";

            QuestionOpenLogic();
            checkgonext();

        }
        // video (BVD)
        else if (MMR.Questionskind[MMR.step].equals("9")) {
            SLAnswer = "OK";
            QuestionOpenLogic();
            checkgonext();
        }
        // barcode
        else if (MMR.Questionskind[MMR.step].equals("6")) {
            // The answer arrives in onActivityResult, which moves on to another screen itself
            // instead of calling checkgonext.
            SLAnswer = "";
            integrator = new IntentIntegrator(this);
            integrator.initiateScan();

        }// thermometer
        else if ((Integer.parseInt(MMR.Questionskind[MMR.step]) >= 100 && Integer.parseInt(MMR.Questionskind[MMR.step]) <= 109)
                || (Integer.parseInt(MMR.Questionskind[MMR.step]) >= 200 && Integer.parseInt(MMR.Questionskind[MMR.step]) <= 210)) {
            SLAnswer = "";
            for (int i = 0; i < MAnswer.length; i++) {
                if (MAnswer[i] == null || MAnswer[i].equals("")) {
                    SLAnswer = "";
                    break;
                } else {
                    SLAnswer = SLAnswer + MAnswer[i];
                }
            }
            Utils.getInstance().e("", "final thermometer string " + SLAnswer);
            if (SLAnswer.equals("")) {
                showalertdilog(getString(R.string.dwaring), getString(R.string.danswer),
                        getString(R.string.dok));

            } else {
                MMR.Answer[MMR.step] = SLAnswer;

                QuestionOpenLogic();

                checkgonext();
            }
        } else if (MMR.Questionskind[MMR.step].equals("15")) {
            SLAnswer = "";
            for (int i = 0; i < MAnswer.length; i++) {
                if (MAnswer[i] == null || MAnswer[i].equals("")) {
                    SLAnswer = "";
                    break;
                } else {
                    SLAnswer = SLAnswer + MAnswer[i];
                }
            }
            Utils.getInstance().e("", "final thermometer string " + SLAnswer);
            if (SLAnswer.equals("")) {
                showalertdilog(getString(R.string.dwaring), getString(R.string.danswer),
                        getString(R.string.dok));

            } else {
                MMR.Answer[MMR.step] = SLAnswer;

                QuestionOpenLogic();

                checkgonext();
            }
        } else if (MMR.Questionskind[MMR.step].equals("16")) {
            SLAnswer = "";
            for (int i = 0; i < MAnswer.length; i++) {
                if (MAnswer[i] == null || MAnswer[i].equals("")) {
                    SLAnswer = "";
                    break;
                } else {
                    SLAnswer = SLAnswer + MAnswer[i];
                }
            }
            Utils.getInstance().e("", " Next logic slider scale " + SLAnswer);

            if (SLAnswer.equals("")) {
                showalertdilog(getString(R.string.dwaring), getString(R.string.danswer),
                        getString(R.string.dok));
            } else {
                MMR.Answer[MMR.step] = SLAnswer;

                QuestionOpenLogic();

                checkgonext();
            }
        } else if (MMR.Questionskind[MMR.step].equals("11")) {
            SLAnswer = "";
            MMR.Answer[MMR.step] = "";
            for (int i = 0; i < MAnswer.length; i++) {
                if (MAnswer[i] == null || MAnswer[i].equals("")) {
                    SLAnswer = "";
                    break;
                } else {
                    SLAnswer = SLAnswer + MAnswer[i];
                }
            }
            if (SLAnswer.equals("")) {
                showalertdilog(getString(R.string.dwaring), getString(R.string.danswer),
                        getString(R.string.dok));
            } else {
                MMR.Answer[MMR.step] = SLAnswer;
                QuestionOpenLogic();
                checkgonext();
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on every resume, not only on create.
        Utils.RegisterCrashAnalytic(QuestionActivity.this);
    }

    /**
     * Acts on the nxetstep chosen by QuestionOpenLogic: -1 finishes the survey, any other value
     * becomes the new step and is drawn. On finish, an empty combined answer returns to the item
     * list; otherwise the upload runs when the network reports CONNECTED, and a different state
     * opens the no-network screen.
     */
    void checkgonext() {

        if (MMR.nxetstep == -1) {// Upload answer here quit
            MMR.getFullAnswer();
            if (MMR.FullAnswer.equals("")) {
                intent = new Intent();
                intent.setAction(getString(R.string.ToItemlist));
                startActivity(intent);
                finish();
            } else if (MMR.checkNetworkInfo() == NetworkInfo.State.CONNECTED) {

                // The dialog cannot be cancelled; the handler dismisses it when the upload reports
                // success, failure or error.
                dialog = ProgressDialog.show(QuestionActivity.context,
                        getString(R.string.duploading), getString(R.string.dwait));
                dialog.setCancelable(false);
                API_UploadAnswer = new API_UploadAnswer(handler, context, MMR.FullAnswer, MMR.LID, MMR.time, MMR.endstr);
                API_UploadAnswer.start();
            } else {
                intent = new Intent();
                intent.setAction(getString(R.string.ToNoWifi));
                startActivity(intent);
                finish();
            }

        } else {// go to next step
            // The order matters: reflash reads MMR.step, so it must change first.
            MMR.step = MMR.nxetstep;
            reflash();
        }
    }

    /**
     * Runs the branching rules unless this is the last question, in which case the survey ends
     * with nxetstep -1.
     */
    void QuestionOpenLogic() {
        if (MMR.step < MMR.QuestionsSt.length - 1) {
            getnext = true;
            GroupLogic();// group logic
        } else {
            getnext = false;
            MMR.nxetstep = -1;
        }

    }

    /**
     * Compares SLAnswer with each group rule of this step as a set of "~"-separated tokens with
     * whitespace removed. The first matching group either ends the survey ("-1") or marks the
     * questions it names; no match falls back to DefaultLogic. GetNext then runs if getnext is
     * still true.
     */
    void GroupLogic() {
        dodefaultlogic = true;
        for (int i = 0; i < MMR.AnswerGroup[MMR.step].length; i++) {
            try {
                if (MMR.AnswerGroup[MMR.step][i].trim().length() > 0) {
                    // Sorting both arrays makes the comparison order-free: an answer "3~1~"
                    // matches a group "1~3"; the trailing "~" adds no token, since split drops
                    // trailing empty strings.
                    String[] arrAnswer = SLAnswer.replaceAll("\\s", "").split("~");
                    String[] arrAnswerGroup = MMR.AnswerGroup[MMR.step][i].replaceAll("\\s", "").split("~");

                    if (arrAnswer.length == arrAnswerGroup.length) {
                        Arrays.sort(arrAnswer);
                        Arrays.sort(arrAnswerGroup);

                        // A single-choice "other" answer such as "98^my text" is compared as "98"
                        // only.
                        if (MMR.Questionskind[MMR.step].equals("1") && arrAnswer[0].contains("^")) {
                            arrAnswer[0] = arrAnswer[0].split("\\^")[0];
                        }

                        if (Arrays.equals(arrAnswer, arrAnswerGroup)) {
                            // A group ending with "-1" ends the survey: nxetstep is fixed at -1
                            // and GetNext is kept from running.
                            if (MMR.AnswerGroupOpen[MMR.step][i].equals("-1")) {
                                MMR.nxetstep = -1;
                                getnext = false;
                            } else if (!MMR.AnswerGroupOpen[MMR.step][i].equals("")) {
                                for (int j = 0; j < GroupLogicOpen[i].length; j++) {

                                    // Looks for the named question from the current step onward,
                                    // so questions before this one are never marked.
                                    for (int m = MMR.step; m < MMR.QuestionID.length; m++) {
                                        if (GroupLogicOpen[i][j].equals("-1")) {
                                            MMR.nxetstep = -1;
                                            getnext = false;

                                        }
                                        if (GroupLogicOpen[i][j].equals(MMR.QuestionID[m])) {
                                            // Marking a question with 1 makes GetNext pass over
                                            // it, since GetNext stops only at entries still 0.
                                            MMR.QuestionsSt[m] = 1;
                                            if (nstarti == -1) {
                                                nstarti = m;
                                            }

                                            nendi = m;

                                            break;
                                        }

                                    }
                                }

                            }

                            // Only the first matching group applies, and it disables the default
                            // rule.
                            dodefaultlogic = false;
                            break;
                        }
                    }

                }
            } catch (Exception ex) {
            }

        }

        // Runs before GetNext so the default marks are in place when the next question is chosen.
        if (dodefaultlogic) {
            DefaultLogic();
        }

        if (getnext) {
            GetNext();
        }

    }

    /**
     * Applied when no group matched: a "-1" entry sets the -10 marker, blank entries are ignored,
     * and each other entry marks the question with that ID, searching from the current step.
     */
    void DefaultLogic() {

        for (int i = 0; i < DefaultLogicOpen.length; i++) {
            if (DefaultLogicOpen[i].equals("-1")) {
                // -10 tells GetNext to end the survey rather than look for a following question.
                MMR.nxetstep = -10;
                break;
            } else if (DefaultLogicOpen[i].equals("")) {
            } else {

                for (int m = MMR.step; m < MMR.QuestionID.length; m++) {
                    if (DefaultLogicOpen[i].equals(MMR.QuestionID[m])) {
                        MMR.QuestionsSt[m] = 1;
                        if (nstarti == -1) {
                            nstarti = m;
                        }
                        nendi = m;
                        break;
                    }
                }

            }
        }

    }

    /**
     * Picks the first later question whose QuestionsSt is still 0, or -1 when none remains or the
     * default rule asked to end; for example, with step 2 and questions 3 and 4 marked, question 5
     * is next.
     */
    void GetNext() {

        if (MMR.nxetstep != -10) {
            MMR.nxetstep = -1;

            for (int i = MMR.step + 1; i < MMR.QuestionsSt.length; i++) {

                if (MMR.QuestionsSt[i] == 0) {
                    MMR.nxetstep = i;
                    break;
                }

            }

        } else {
            MMR.nxetstep = -1;
        }
    }

    /**
     * Receives every background result on the UI thread; the id is read from the "msg" int in the
     * message bundle. 1000, 1001, 2000 and 100 drive the upload sequence and its outcomes, while
     * 10 and 11 end a timed dart or choose pick.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            int msgid = data.getInt("msg");
            switch (msgid) {
                case 1000:
                    if (MMR.DF.equals("")) {
                        dialog.dismiss();

                        intent = new Intent();
                        intent.setAction(getString(R.string.ToUploadS));
                        startActivity(intent);
                        finish();

                    } else {
                        // DF lists files as "id~name" pairs joined by "|"; each pair gives a
                        // question id and a file name, and the files are then sent one at a time
                        // starting at index 0.
                        MMR.tpfileinfo = MMR.format(MMR.DF, '|');
                        MMR.fcount = 0;
                        MMR.tpqid = new String[MMR.tpfileinfo.length];
                        MMR.tpfname = new String[MMR.tpfileinfo.length];
                        e("DF" + " -- >" + MMR.DF);
                        e("MMR.tpfileinfo" + " -->" + MMR.tpfileinfo.length);
                        e("MMR.tpfileinfo" + " -->" + MMR.tpfname);
                        String[] tps;
                        for (int i = 0; i < MMR.tpfileinfo.length; i++) {
                            tps = MMR.format(MMR.tpfileinfo[i], '~');
                            MMR.tpqid[i] = tps[0];
                            MMR.tpfname[i] = tps[1];
                            e("MMR.tpfileinfo" + " loop-->" + tps[0]);
                            e("MMR.tpfileinfo" + " loop-->" + tps[1]);
                        }
                        // Only the first file is started here; each 2000 reply starts the next
                        // one.
                        API_UploadFile = new API_UploadFile(handler,
                                QuestionActivity.context, MMR.FullID,
                                MMR.tpqid[MMR.fcount], MMR.tpfname[MMR.fcount]);
                        API_UploadFile.start();
                    }
                    break;
                case 1001:
                    dialog.dismiss();

                    intent = new Intent();
                    intent.setAction(getString(R.string.ToUploadUS));
                    startActivity(intent);
                    finish();

                    break;
                case 2000:

                    // fcount counts completed files; when it reaches the number of files the
                    // success screen opens, otherwise the next file is uploaded with the same
                    // handler.
                    MMR.fcount++;
                    if (MMR.fcount == MMR.tpqid.length) {

                        dialog.dismiss();
                        intent = new Intent();
                        intent.setAction(getString(R.string.ToUploadS));
                        startActivity(intent);
                        finish();
                    } else {
                        API_UploadFile = new API_UploadFile(handler,
                                QuestionActivity.context, MMR.FullID,
                                MMR.tpqid[MMR.fcount], MMR.tpfname[MMR.fcount]);
                        API_UploadFile.start();
                    }

                    break;

                case 100:
                    dialog.dismiss();

                    showalertdilog(getString(R.string.dwaring),
                            getString(R.string.derror),
                            getString(R.string.dok));
                    break;
                // Handles one completed dart pick: it records the time since begin1 and the touch
                // point for the current word, then either redraws for the next word or builds the
                // answer once all words are done.
                case 10:// dart time out
                    dwt = 0;
                    dw = false;

                    MMR.end1 = new Date(System.currentTimeMillis());

                    if (step2 <= MMR.Answertext[MMR.step].length - 1) {
                        // Results are stored at the word's original index, tporder[step2], so
                        // shuffling the display does not change which answer code they belong to.
                        LTime[tporder[step2]] = MMR.end1.getTime() - MMR.begin1.getTime();
                        tpLTime = tpLTime + LTime[tporder[step2]];

                        // Touch point as percent of the image, with y flipped so the bottom is 0;
                        // x=150, y=75 on a 300 by 300 image after 1234 ms as word 1 gives
                        // "1(50,75)1234".
                        XandY[tporder[step2]] = (step2 + 1) + "("
                                + ((px * 100) / ImageViewDart.getWidth()) + ","
                                + (100 - ((py * 100) / ImageViewDart
                                .getHeight())) + ")" + LTime[tporder[step2]];
                        Log.e("XandY", ":" + XandY[tporder[step2]]);
                        Log.e("", "step2 : " + step2);
                        // reflash keeps the order and result arrays because step2 is not 0, and
                        // shows the next word.
                        if (step2 < MMR.Answertext[MMR.step].length - 1) {
                            step2 = step2 + 1;
                            reflash();
                        } else {
                            SLAnswer = "";
                            MMR.AnswerC[MMR.step] = "";
                            for (int i = 0; i < MMR.Answertext[MMR.step].length; i++) {
                                // Each entry pairs a code with its result, for example
                                // "A^1(50,75)1234~".
                                SLAnswer = SLAnswer + MMR.AnswerCode[MMR.step][i] + "^" + XandY[i] + "~";
                                MMR.AnswerC[MMR.step] = MMR.AnswerC[MMR.step] + MMR.AnswerCode[MMR.step][i] + "~";

                            }
                            Log.e("SLAnswer", ":" + SLAnswer);

                            MMR.Answer[MMR.step] = SLAnswer;
                            step2 = 0;
                            dw = false;

                            QuestionOpenLogic();
                            checkgonext();
                        }
                    }

                    break;
                // Same as the dart case, but the result records the chosen option ID, for example
                // "2(opt3)950".
                case 11:
                    dwt = 0;
                    dw = false;
                    MMR.end1 = new Date(System.currentTimeMillis());
                    if (step2 <= MMR.Answertext[MMR.step].length - 1) {
                        LTime[tporder[step2]] = MMR.end1.getTime() - MMR.begin1.getTime();
                        tpLTime = tpLTime + LTime[tporder[step2]];

                        // tplst holds the index of the option box last pressed, set on its
                        // ACTION_DOWN.
                        XandY[tporder[step2]] = (step2 + 1) + "(" + MMR.AnswerOptionID[MMR.step][tplst] + ")" + LTime[tporder[step2]];
                        Log.e("XandY", ":" + XandY[tporder[step2]]);

                        if (step2 < MMR.Answertext[MMR.step].length - 1) {
                            step2 = step2 + 1;
                            reflash();
                        } else {
                            SLAnswer = "";
                            MMR.AnswerC[MMR.step] = "";
                            for (int i = 0; i < MMR.Answertext[MMR.step].length; i++) {
                                SLAnswer = SLAnswer + MMR.AnswerCode[MMR.step][i] + "^" + XandY[i] + "~";
                                MMR.AnswerC[MMR.step] = MMR.AnswerC[MMR.step] + MMR.AnswerCode[MMR.step][i] + "~";
                            }

                            MMR.Answer[MMR.step] = SLAnswer;
                            step2 = 0;
                            dw = false;
                            QuestionOpenLogic();
                            checkgonext();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Draws the question at MMR.step: it resets the per-question state, parses this step's
     * branching rules, applies the ordering rules and builds the widgets for its kind. Step 0 also
     * starts a new set of answers. Nothing is drawn while Questionstext is null.
     */
    void reflash() {

        if (MMR.Questionstext != null) {
            asyncImageLoader = new AsyncImageLoader();

            getnext = true;
            SLAnswer = "";
            nstarti = -1;
            nendi = -1;
            if (mRelative_bottom.getVisibility() == View.GONE) {
                mRelative_bottom.setVisibility(View.VISIBLE);
            }
            LinearLayout_Main.setGravity(Gravity.NO_GRAVITY);
            LinearLayout.LayoutParams LinearLayoutbgParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Returning to step 0 discards all earlier answers and allocates the answer arrays
            // with one slot per question.
            if (MMR.step == 0) {

                MMR.DT = "";
                MMR.DF = "";
                MMR.FullAnswer = "";

                MMR.FullID = "";

                MMR.AnswerDate = MMR.getDateString();
                MMR.begin = new Date(System.currentTimeMillis());
                MMR.QuestionsSt = new int[MMR.Questionstext.length];
                MMR.Answer = new String[MMR.Questionstext.length];
                MMR.AnswerC = new String[MMR.Questionstext.length];

                // Working copy of the option texts; "other" entries are later replaced with what
                // the user typed, and checkSort reads this copy when building a dependent
                // question.
                MMR.EnterAnswerText = new String[MMR.Answertext.length][];
                for (int i = 0; i < MMR.EnterAnswerText.length; i++) {
                    MMR.EnterAnswerText[i] = new String[MMR.Answertext[i].length];
                    for (int j = 0; j < MMR.EnterAnswerText[i].length; j++) {
                        MMR.EnterAnswerText[i][j] = MMR.Answertext[i][j];
                    }
                }

            } else {

                // Clears this question's chosen codes so a redraw does not keep codes from a
                // previous visit.
                MMR.AnswerC[MMR.step] = "";
            }
            // Parsed here, at draw time, because GroupLogic reads GroupLogicOpen by group index
            // when Next is pressed.
            GroupLogicOpen = new String[MMR.AnswerGroupOpen[MMR.step].length][];

            for (int i = 0; i < GroupLogicOpen.length; i++) {
                if (!MMR.AnswerGroupOpen[MMR.step][i].equals("")) {
                    GroupLogicOpen[i] = MMR.format(
                            MMR.AnswerGroupOpen[MMR.step][i], '~');
                } else {
                    GroupLogicOpen[i] = new String[1];
                    GroupLogicOpen[i][0] = MMR.AnswerGroupOpen[MMR.step][i];
                }
            }

            if (MMR.AnswerDefaultOpen[MMR.step].equals("")
                    || MMR.AnswerDefaultOpen[MMR.step].equals("-1")) {
                DefaultLogicOpen = new String[1];
                DefaultLogicOpen[0] = MMR.AnswerDefaultOpen[MMR.step];

            } else {
                DefaultLogicOpen = MMR.format(MMR.AnswerDefaultOpen[MMR.step],
                        '~');

            }

            SLAnswer = "";
            MMR.Answer[MMR.step] = "";
            // Each question starts scrolled to the top with an empty container.
            ScrollView_Qustion.scrollTo(0, 0);

            // To remove all of the subViews
            LinearLayout_Main.removeAllViews();
            inflater = LayoutInflater.from(QuestionActivity.context);

            // The display ID, when present, is shown before the question text.
            if (MMR.DQuestionID[MMR.step].equals("")) {
                TextView_Question.setText(MMR.Questionstext[MMR.step]);
            } else {
                TextView_Question.setText(MMR.DQuestionID[MMR.step] + ": "
                        + MMR.Questionstext[MMR.step]);
            }

            // auto order
            if (MMR.Questionskind[MMR.step].equals("1")
                    || MMR.Questionskind[MMR.step].equals("2")
                    || MMR.Questionskind[MMR.step].equals("8")
                    || MMR.Questionskind[MMR.step].equals("4")
                    || MMR.Questionskind[MMR.step].equals("11")
                    || MMR.Questionskind[MMR.step].equals("12")) {
                // Must run before tporder is built, because it can replace this step's option
                // arrays and change their length.
                checkSort();
            }

            // A new order is built only at the start of a sequence; the middle of a dart or choose
            // sequence keeps its order.
            if (step2 == 0) {// if not answer dart question
                tpLTime = 0L;
                tporder = new int[MMR.Answertext[MMR.step].length];
                for (int i = 0; i < tporder.length; i++) {
                    tporder[i] = i;
                }
            }

            // Shuffling is skipped when an option with code 98 or 99 is present, so those options
            // keep their places.
            if (MMR.AnswerRandom[MMR.step].equals("1")
                    && !Utils.getInstance().isContain(
                    MMR.AnswerCode[MMR.step], "98")
                    && !Utils.getInstance().isContain(
                    MMR.AnswerCode[MMR.step], "99")) {
                if (step2 == 0) {
                    randomposition();
                }
            }

            // Kind -1 shows up to five buttons, one for each answer code from 0 to 4, each
            // labelled with its answer text; the Next button and the bottom bar are hidden.
            if (MMR.Questionskind[MMR.step].equals("-1")) {
                // new tpva
                LinearLayout_Main.setGravity(Gravity.CENTER);
                textEntryView = inflater.inflate(R.layout.tpva, null);
                BText = (Button) textEntryView.findViewById(R.id.tpva_Button_text);
                BPhoto = (Button) textEntryView.findViewById(R.id.tpva_Button_photo);
                BVideo = (Button) textEntryView.findViewById(R.id.tpva_Button_video);
                BAudio = (Button) textEntryView.findViewById(R.id.tpva_Button_audio);
                BSkip = (Button) textEntryView.findViewById(R.id.tpva_Button_skip);

                RText = (RelativeLayout) textEntryView.findViewById(R.id.tpva_RelativeLayout_text);
                RPhoto = (RelativeLayout) textEntryView.findViewById(R.id.tpva_RelativeLayout_photo);
                RVideo = (RelativeLayout) textEntryView.findViewById(R.id.tpva_RelativeLayout_video);
                RAudio = (RelativeLayout) textEntryView.findViewById(R.id.tpva_RelativeLayout_audio);
                RSkip = (RelativeLayout) textEntryView.findViewById(R.id.tpva_RelativeLayout_skip);

                RText.setVisibility(View.GONE);
                RPhoto.setVisibility(View.GONE);
                RVideo.setVisibility(View.GONE);
                RAudio.setVisibility(View.GONE);
                RSkip.setVisibility(View.GONE);

                for (int i = 0; i < MMR.AnswerCode[MMR.step].length; i++) {

                    if (MMR.AnswerCode[MMR.step][i].equals("0")) {
                        RText.setVisibility(View.VISIBLE);
                        BText.setText(MMR.Answertext[MMR.step][i]);
                        BText.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Records the choice and runs the branching rules before opening
                                // the next screen, so nxetstep is already set when that screen
                                // starts.
                                SLAnswer = "0~";
                                MMR.from = 0;
                                MMR.Answer[MMR.step] = SLAnswer;

                                QuestionOpenLogic();

                                intent = new Intent();
                                intent.setAction(getString(R.string.ToText));
                                startActivity(intent);
                            }
                        });
                    } else if (MMR.AnswerCode[MMR.step][i].equals("1")) {
                        RPhoto.setVisibility(View.VISIBLE);
                        BPhoto.setText(MMR.Answertext[MMR.step][i]);
                        BPhoto.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // getAction tells the shared list dialog whether a photo (1) or a
                                // video (2) was asked for.
                                getAction = 1;
                                doPickPhotoAction(MMR.arrayphoto);
                            }
                        });

                    } else if (MMR.AnswerCode[MMR.step][i].equals("2")) {
                        RVideo.setVisibility(View.VISIBLE);
                        BVideo.setText(MMR.Answertext[MMR.step][i]);
                        BVideo.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                getAction = 2;
                                doPickPhotoAction(MMR.arrayvideo);
                            }
                        });

                    } else if (MMR.AnswerCode[MMR.step][i].equals("3")) {
                        RAudio.setVisibility(View.VISIBLE);
                        BAudio.setText(MMR.Answertext[MMR.step][i]);
                        BAudio.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                SLAnswer = "3~";
                                MMR.from = 3;
                                MMR.Answer[MMR.step] = SLAnswer;
                                QuestionOpenLogic();
                                intent = new Intent();
                                intent.setAction(getString(R.string.ToAudio));
                                startActivity(intent);
                            }
                        });
                    } else if (MMR.AnswerCode[MMR.step][i].equals("4")) {
                        Utils.getInstance().e("", "Bullseyes -- " + MMR.Answertext[MMR.step][i]);
                        RSkip.setVisibility(View.VISIBLE);
                        BSkip.setText(MMR.Answertext[MMR.step][i]);
                        BSkip.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // This choice stays in this activity: it records the code and
                                // moves on at once.
                                SLAnswer = "4~";
                                MMR.from = 4;
                                MMR.Answer[MMR.step] = SLAnswer;

                                QuestionOpenLogic();
                                checkgonext();
                            }
                        });

                    }
                }

                LinearLayout_Main.addView(textEntryView);

                mRelative_bottom.setVisibility(View.GONE);
                Button_Next.setVisibility(View.GONE);

            }
            // slider scale
            else if (MMR.Questionskind[MMR.step].equals("5")) {
                // One slider per answer text; each writes its own slot of MAnswer when released.
                MAnswer = new String[MMR.Answertext[MMR.step].length];
                for (int i = 0; i < MMR.Answertext[MMR.step].length; i++) {

                    textEntryView = inflater.inflate(R.layout.aseek, null);
                    TextView mtextViewtitle = (TextView) textEntryView
                            .findViewById(R.id.TextView_question_txt_seek);

                    mtextViewtitle.setText(MMR.Answertext[MMR.step][i]);
                    mSeekBar = (SeekBar) textEntryView
                            .findViewById(R.id.aseek_SeekBar);

                    TextView1 = (TextView) textEntryView
                            .findViewById(R.id.aseek_TextView_text1);

                    TextView1.setText(MMR.SliderScaleLeftValue[MMR.step]);

                    TextView2 = (TextView) textEntryView
                            .findViewById(R.id.aseek_TextView_text2);

                    TextView2.setText(MMR.SliderScaleRightValue[MMR.step]);

                    // Progress runs 0 to 100 and starts in the middle.
                    mSeekBar.setMax(100);
                    mSeekBar.setProgress(50);
                    // Only slot 0 is set here; the other slots stay null until their slider is
                    // released, and NextLogic treats null and "" alike as not answered.
                    MAnswer[0] = "";

                    ThermometerModel model = new ThermometerModel();
                    model.setPosition(i);
                    model.setView(textEntryView);
                    // The tag carries the row index, so the shared listener knows which answer
                    // code a released slider belongs to.
                    mSeekBar.setTag(model);

                    mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // Progress is scaled to the question's highest number using integer
                            // arithmetic: a highest number of 10 and progress 73 give 10*73/100 =
                            // 7, stored as "code^7~".
                            int seekbarProgress = seekBar.getProgress();
                            ThermometerModel model = (ThermometerModel) seekBar.getTag();

                            int answerTextPosition = model.getPosition();

                            String seekSliderVal = MMR.SliderScaleHighestNumber[MMR.step];

                            // scale the 0..100 progress to the question's highest number
                            String value = "" + Integer.parseInt(seekSliderVal) * seekbarProgress / 100;
                            Utils.getInstance().e("", "Seekbar  value " + value);

                            String answerStr = MMR.AnswerCode[MMR.step][answerTextPosition] + "^" + value + "~";
                            Utils.getInstance().e("", "Thermometer :: " + answerStr);

                            MAnswer[tporder[answerTextPosition]] = answerStr;
                            Log.e("MAnswer[0]", ":" + MAnswer[0]);
                        }
                    });
                    LinearLayout_Main.addView(textEntryView);
                }
                Button_Next.setVisibility(View.VISIBLE);

            }
            // numeric input type
            else if (MMR.Questionskind[MMR.step].equals("14")) {
                textEntryView = inflater.inflate(R.layout.aenter, null);
                EText = (EditText) textEntryView.findViewById(R.id.aenter_EditText_text);
                // Option widgets get id (step+1)*1000 plus the option's original index, so a
                // listener can recover the index by subtraction; the same base is used for these
                // single views.
                EText.setId((MMR.step + 1) * 1000);
                EText.setHint(MMR.Answertext[MMR.step][0]);

                EText.setInputType(InputType.TYPE_CLASS_NUMBER);
                LinearLayout_Main.addView(textEntryView);
                Button_Next.setVisibility(View.VISIBLE);
            }
            // text input type
            else if (MMR.Questionskind[MMR.step].equals("0")) {

                textEntryView = inflater.inflate(R.layout.aenter, null);
                EText = (EditText) textEntryView.findViewById(R.id.aenter_EditText_text);
                EText.setId((MMR.step + 1) * 1000);
                EText.setHint(MMR.Answertext[MMR.step][0]);

                LinearLayout_Main.addView(textEntryView);
                Button_Next.setVisibility(View.VISIBLE);

            }
            // single choice input type
            else if (MMR.Questionskind[MMR.step].equals("1")) {

                // One radio button per option, added in display order through tporder.
                mRadioGroup01 = new RadioGroup(this);

                for (int i = 0; i < MMR.Answertext[MMR.step].length; i++) {

                    mRadioButton01 = new RadioButton(this);

                    Resources r = getResources();
                    // 100 dp and 4 dp turned into pixels for the screen's density.
                    long px = (long) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 100, r.getDisplayMetrics());
                    long marginpix = (long) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 4, r.getDisplayMetrics());

                    mRadioButton01.setPadding(0, (int) marginpix, 0, (int) marginpix);
                    mRadioButton01.setMaxHeight((int) px);
                    mRadioButton01.setMaxWidth((int) px);

                    mRadioButton01.setLayoutParams(LinearLayoutbgParams);
                    mRadioButton01.setText(MMR.Answertext[MMR.step][tporder[i]]);
                    mRadioButton01.setTextColor(Color.BLACK);

                    // For example step 2, original option 3 gives id 3003, and the listener
                    // computes 3003 - 3000 = 3.
                    mRadioButton01.setId((MMR.step + 1) * 1000 + tporder[i]);

                    // An option with a URL shows the image of the same file name from ALBUM_PATH2,
                    // scaled to 80 dp square, to the left of its text.
                    if (MMR.AnswerUrl[MMR.step][tporder[i]].length() > 0) {

                        String filename = MMR.AnswerUrl[MMR.step][tporder[i]].substring(MMR.AnswerUrl[MMR.step][tporder[i]].lastIndexOf("/") + 1);
                        String mpath = MMR.ALBUM_PATH2 + filename;

                        float pxq = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 80, getResources()
                                        .getDisplayMetrics());

                        Bitmap bitmap = ((BitmapDrawable) MMR
                                .loadImageFromSD(mpath)).getBitmap();
                        Drawable d = new BitmapDrawable(getResources(),
                                Bitmap.createScaledBitmap(bitmap, (int) pxq,
                                        (int) pxq, true));

                        mRadioButton01
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        d, null, null, null);


                    }


                    mRadioGroup01.addView(mRadioButton01);
                }

                LinearLayout_Main.addView(mRadioGroup01);

                mRadioGroup01
                        .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(RadioGroup group,
                                                         int checkedId) {
                                // Puts back the stored texts of options with code 98, so text
                                // typed for an earlier pick is not left on the button.
                                for (int i = 0; i < MMR.Answertext[MMR.step].length; i++) {
                                    if (Integer
                                            .parseInt(MMR.AnswerCode[MMR.step][i]) == 98) {
                                        mRadioButton2 = (RadioButton) findViewById((MMR.step + 1) * 1000
                                                + i);

                                        mRadioButton2
                                                .setText(MMR.Answertext[MMR.step][i]);

                                    }
                                }
                                if (checkedId >= 0) {
                                    mRadioButton01 = (RadioButton) findViewById(checkedId);

                                    // tplst becomes the original option index, which showDialog1
                                    // also uses.
                                    tplst = checkedId - (MMR.step + 1) * 1000;
                                    if (mRadioButton01.isChecked()) {

                                        int parseVal = Integer.parseInt(MMR.AnswerCode[MMR.step][tplst]);
                                        // Codes that are 0 or more, other than 98, store just
                                        // "code~"; code 98 with sort source "-1" asks for text in
                                        // showDialog1; every other case stores "code^text~".
                                        if (parseVal >= 0 && parseVal != 98) {
                                            SLAnswer = MMR.AnswerCode[MMR.step][tplst] + "~";
                                            MMR.AnswerC[MMR.step] = SLAnswer;

                                        } else {
                                            if (MMR.AnswerSort[MMR.step]
                                                    .equals("-1") && parseVal == 98) {
                                                SLAnswer = "";
                                                MMR.AnswerC[MMR.step] = "";
                                                showDialog1();
                                            } else {
                                                SLAnswer = MMR.AnswerCode[MMR.step][tplst]
                                                        + "^"
                                                        + MMR.Answertext[MMR.step][tplst] + "~";
                                                MMR.AnswerC[MMR.step] = MMR.AnswerCode[MMR.step][tplst]
                                                        + "~";

                                                MMR.EnterAnswerText[MMR.step][tplst] = MMR.Answertext[MMR.step][tplst];
                                            }

                                        }

                                    }

                                }

                            }
                        });
                Button_Next.setVisibility(View.VISIBLE);
            }
            // multi choice input type
            else if (MMR.Questionskind[MMR.step].equals("2")) {
                // Slots start as "" and hold the fragment of a checked option at its original
                // index.
                MAnswer = new String[MMR.Answertext[MMR.step].length];

                for (int i = 0; i < MMR.Answertext[MMR.step].length; i++) {
                    MAnswer[i] = "";
                    Resources r = getResources();
                    long px = (long) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 100, r.getDisplayMetrics());
                    long marginpix = (long) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 4, r.getDisplayMetrics());

                    MCheckBox = new CheckBox(this);

                    // All checkboxes share one LayoutParams object, so the margins set here apply
                    // to each.
                    LinearLayoutbgParams.setMargins(0, (int) marginpix, 0, (int) marginpix);
                    MCheckBox.setMaxHeight((int) px);
                    MCheckBox.setMaxWidth((int) px);
                    MCheckBox.setLayoutParams(LinearLayoutbgParams);
                    MCheckBox.setText(MMR.Answertext[MMR.step][tporder[i]]);
                    MCheckBox.setTextColor(Color.BLACK);

                    MCheckBox.setId((MMR.step + 1) * 1000 + tporder[i]);

                    if (MMR.AnswerUrl[MMR.step][tporder[i]].length() > 0) {

                        String filename = MMR.AnswerUrl[MMR.step][tporder[i]].substring(MMR.AnswerUrl[MMR.step][tporder[i]].lastIndexOf("/") + 1);
                        String mpath = MMR.ALBUM_PATH2 + filename;

                        float pxq = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 90, getResources()
                                        .getDisplayMetrics());

                        Bitmap bitmap = ((BitmapDrawable) MMR
                                .loadImageFromSD(mpath)).getBitmap();

                        Drawable d = new BitmapDrawable(getResources(),
                                Bitmap.createScaledBitmap(bitmap, (int) pxq,
                                        (int) pxq, true));

                        MCheckBox
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        d, null, null, null);


                    }

                    MCheckBox
                            .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    // The listener is shared, so the index is recovered from the
                                    // clicked box's id.
                                    MCheckBox = (CheckBox) findViewById(buttonView.getId());
                                    tplst = buttonView.getId() - (MMR.step + 1) * 1000;
                                    int mAnswerValue = Integer.parseInt(MMR.AnswerCode[MMR.step][tplst]);
                                    if (isChecked) {
                                        // Checking 98 either asks for text or, when a sort source
                                        // is set, appends "98^text" and unchecks the box found at
                                        // the id built from tporder[m] for each option whose code
                                        // is 0.
                                        if (mAnswerValue == 98) {
                                            // "other" option: ask for the text when no sort source is set
                                            if (MMR.AnswerSort[MMR.step].equals("-1")) {
                                                SLAnswer = "";
                                                MMR.AnswerC[MMR.step] = "";
                                                showDialog2();
                                            } else {
                                                MAnswer[tplst] = MAnswer[tplst]
                                                        + MMR.AnswerCode[MMR.step][tplst]
                                                        + "^"
                                                        + MMR.Answertext[MMR.step][tplst];
                                                MMR.EnterAnswerText[MMR.step][tplst] = MMR.Answertext[MMR.step][tplst];
                                                // setChecked(false) triggers this listener again for
                                                // that box, which clears its slot and puts its text
                                                // back.
                                                for (int m = 0; m < MMR.Answertext[MMR.step].length; m++) {
                                                    if (Integer.parseInt(MMR.AnswerCode[MMR.step][m]) == 0) {
                                                        MCheckBox = (CheckBox) findViewById((MMR.step + 1) * 1000 + tporder[m]);
                                                        MCheckBox.setChecked(false);
                                                    }
                                                }
                                            }
                                        } else if (mAnswerValue == 99) {
                                            // "none" option clears every other choice
                                            MAnswer[tplst] = MMR.AnswerCode[MMR.step][tplst];
                                            for (int m = 0; m < MMR.Answertext[MMR.step].length; m++) {
                                                int localValue = Integer.parseInt(MMR.AnswerCode[MMR.step][m]);
                                                if (localValue != 99) {
                                                    MCheckBox = (CheckBox) findViewById((MMR.step + 1) * 1000 + tporder[m]);
                                                    MCheckBox.setChecked(false);
                                                }
                                            }
                                        } else {
                                            MAnswer[tplst] = MMR.AnswerCode[MMR.step][tplst];
                                            for (int m = 0; m < MMR.Answertext[MMR.step].length; m++) {
                                                int localValue = Integer.parseInt(MMR.AnswerCode[MMR.step][m]);
                                                if (localValue == 99) {
                                                    MCheckBox = (CheckBox) findViewById((MMR.step + 1) * 1000 + tporder[m]);
                                                    MCheckBox.setChecked(false);
                                                }
                                            }
                                        }
                                    } else {
                                        // Unchecking clears the option's fragment and puts back
                                        // its original label.
                                        MAnswer[tplst] = "";
                                        MCheckBox.setText(MMR.Answertext[MMR.step][tplst]);
                                    }
                                }
                            });

                    LinearLayout_Main.addView(MCheckBox);

                }

                Button_Next.setVisibility(View.VISIBLE);

            }
            // video (BVD)
            else if (MMR.Questionskind[MMR.step].equals("9")) {
                // only the first clip is played
                if (MMR.AnswerCode[MMR.step].length > 0) {
                    // Only the first option in display order is used; its code is passed on as the
                    // playback type.
                    int i = 0;
                    int bvdType = Integer.parseInt(MMR.AnswerCode[MMR.step][tporder[i]].trim());
                    String min_holdtime = MMR.BVDMinValue[MMR.step].trim();
                    // The minimum time defaults to 5 when the field is blank.
                    int mIntMintime = 5;
                    if (min_holdtime != null && min_holdtime.length() != 0) {
                        mIntMintime = Integer.parseInt(min_holdtime);
                    }

                    String filename = MMR.AnswerUrl[MMR.step][tporder[i]]
                            .substring(MMR.AnswerUrl[MMR.step][tporder[i]].lastIndexOf("/") + 1);

                    MyUri = Uri.parse("file:///sdcard" + "/TPV_PLUS_Data/" + filename);

                    // The clip is looked up by the last path segment of its URL, for example
                    // ".../media/clip.mp4" gives "clip.mp4" in ALBUM_PATH2.
                    File file = new File(MMR.ALBUM_PATH2, filename);
                    // The branching rules run before playback starts, with SLAnswer still empty
                    // from the reset earlier in reflash.
                    QuestionOpenLogic();
                    MyUri = Uri.fromFile(file);
                    if (file.exists()) {
                        Utils.getInstance().e("", "file exist ");
                    }

                    intent = new Intent(QuestionActivity.this, BVDVideoplay.class);
                    intent.putExtra("type", bvdType);
                    intent.putExtra("currentstep", MMR.step);
                    intent.putExtra("uripath", MyUri.toString());
                    intent.putExtra("minimumTime", mIntMintime);
                    intent.putExtra("filename", filename);
                    startActivity(intent);
                    intent = null;

                }
                Button_Next.setVisibility(View.VISIBLE);
            }
            // thermometer
            else if ((Integer.parseInt(MMR.Questionskind[MMR.step]) >= 100 && Integer
                    .parseInt(MMR.Questionskind[MMR.step]) <= 109)
                    || (Integer.parseInt(MMR.Questionskind[MMR.step]) >= 200 && Integer
                    .parseInt(MMR.Questionskind[MMR.step]) <= 210)) {
                MAnswer = new String[MMR.Answertext[MMR.step].length];
                int st;
                // Kinds 100 to 109 give st=1 and 200 to 210 give st=2; max is the highest visible
                // box index, so 105 gives 5 and 210 gives 10.
                if (MMR.Questionskind[MMR.step].startsWith("1")) {
                    st = 1;
                } else {
                    st = 2;
                }

                max = Integer.parseInt(MMR.Questionskind[MMR.step]) - (100 * st);

                for (int i = 0; i < MMR.Answertext[MMR.step].length; i++) {

                    textEntryView = inflater.inflate(R.layout.arate, null);
                    RateLinearLayout = new LinearLayout[11];
                    RateImageView = new ImageView[11];
                    RateTextView = new TextView[11];

                    TextView mtextViewtitle = (TextView) textEntryView.findViewById(R.id.TextView_question_txt_thermo);
                    mtextViewtitle.setText(MMR.Answertext[MMR.step][i]);

                    ThermometerModel model = new ThermometerModel();
                    model.setPosition(i);
                    model.setView(textEntryView);
                    model.setAnswerCode(MMR.AnswerCode[MMR.step][i]);

                    // Builds all eleven boxes of a row and hides those with an index above max.
                    for (int j = 0; j < 11; j++) {
                        RateLinearLayout[j] = (LinearLayout) textEntryView.findViewById(rate_LinearLayout_id[j]);
                        RateImageView[j] = (ImageView) textEntryView.findViewById(rate_ImageView_id[j]);
                        RateTextView[j] = (TextView) textEntryView.findViewById(rate_TextView_id[j]);
                        // Labels start at 1 for the 100 series and at 0 for the 200 series: kind
                        // 105 shows 1 to 6 and kind 205 shows 0 to 5.
                        RateTextView[j].setText((2 - st + j) + "");
                        final int tpi = j;

                        TextS = (TextView) textEntryView.findViewById(R.id.arate_TextView_text1);
                        TextS.setText(MMR.ThermoMeterLeftValue[MMR.step]);

                        TextW = (TextView) textEntryView.findViewById(R.id.arate_TextView_text2);
                        TextW.setText(MMR.ThermoMeterRightValue[MMR.step]);

                        // Each box sets the same model, so the tag keeps the last value; the click
                        // handler uses the captured tpi instead.
                        model.setThermoValue(tpi + 1);
                        RateLinearLayout[j].setTag(model);

                        if (j > max) {
                            RateLinearLayout[j].setVisibility(View.GONE);
                        } else {
                            RateLinearLayout[j].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ThermometerModel model = (ThermometerModel) v.getTag();
                                    View view = model.getView();

                                    // The boxes are looked up again inside the tapped row's view,
                                    // because the RateImageView array was overwritten by later
                                    // rows; boxes up to the tapped one get their numbered image
                                    // and the rest get the empty one.
                                    for (int k = 0; k < max + 1; k++) {// reset bg
                                        RateImageView[k] = (ImageView) view.findViewById(rate_ImageView_id[k]);
                                        if (k <= tpi) {
                                            RateImageView[k]
                                                    .setBackgroundResource(
                                                            rateid[k]);
                                        } else {
                                            RateImageView[k].setBackgroundResource(rateid[11]);
                                        }
                                    }
                                    SLAnswer = "" + (tpi + 1);
                                    int value = tpi + 1;

                                    String answerStr = MMR.AnswerCode[MMR.step][model.getPosition()] + "^" + value + "~";
                                    Utils.getInstance().e("", "Thermometer :: " + answerStr);
                                    // The stored value is the box index plus one in both series;
                                    // tapping box 3 of row 1 stores "code^4~" at the row's
                                    // original index.
                                    MAnswer[tporder[model.getPosition()]] = answerStr;
                                }
                            });
                        }
                    }
                    LinearLayout_Main.addView(textEntryView);
                }
                Button_Next.setVisibility(View.VISIBLE);
            } else if (MMR.Questionskind[MMR.step].equals("15")) {
                MAnswer = new String[MMR.Answertext[MMR.step].length];
                for (int i = 0; i < MMR.Answertext[MMR.step].length; i++) {
                    int st;
                    if (MMR.ThermoDynamicCount[MMR.step][i].startsWith("1")) {
                        st = 1;
                    } else {
                        st = 2;
                    }

                    // Same range rule as the fixed thermometer, but read per row from
                    // ThermoDynamicCount, so rows can differ in length.
                    max = Integer.parseInt(MMR.ThermoDynamicCount[MMR.step][i]) - (100 * st);
                    textEntryView = inflater.inflate(R.layout.arate, null);
                    RateLinearLayout = new LinearLayout[11];
                    RateImageView = new ImageView[11];
                    RateTextView = new TextView[11];

                    TextView mtextViewtitle = (TextView) textEntryView.findViewById(R.id.TextView_question_txt_thermo);
                    mtextViewtitle.setText(MMR.Answertext[MMR.step][i]);

                    ThermometerDynamicModel model = new ThermometerDynamicModel();
                    model.setPosition(i);
                    model.setView(textEntryView);
                    model.setAnswerCode(MMR.AnswerCode[MMR.step][i]);

                    for (int j = 0; j < 11; j++) {
                        RateLinearLayout[j] = (LinearLayout) textEntryView.findViewById(rate_LinearLayout_id[j]);
                        RateImageView[j] = (ImageView) textEntryView.findViewById(rate_ImageView_id[j]);
                        RateTextView[j] = (TextView) textEntryView.findViewById(rate_TextView_id[j]);
                        RateTextView[j].setText((2 - st + j) + "");
                        final int tpi = j;
                        TextS = (TextView) textEntryView.findViewById(R.id.arate_TextView_text1);
                        TextS.setText(MMR.ThermoMeterDynamicLeft[MMR.step][i]);

                        TextW = (TextView) textEntryView.findViewById(R.id.arate_TextView_text2);
                        TextW.setText(MMR.ThermoMeterDynamicRight[MMR.step][i]);

                        model.setThermoValue(tpi + 1);
                        // max is kept in each row's model because the field is overwritten by the
                        // next row; the click handler reads its own row's limit.
                        model.setMax(max);
                        RateLinearLayout[j].setTag(model);

                        if (j > max) {
                            RateLinearLayout[j].setVisibility(View.GONE);
                        } else {
                            RateLinearLayout[j]
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ThermometerDynamicModel model = (ThermometerDynamicModel) v.getTag();
                                            View view = model.getView();
                                            for (int k = 0; k < model.getMax() + 1; k++) {// reset bg
                                                RateImageView[k] = (ImageView) view.findViewById(rate_ImageView_id[k]);
                                                if (k <= tpi) {
                                                    RateImageView[k]
                                                            .setBackgroundResource(
                                                                    rateid[k]);
                                                } else {
                                                    RateImageView[k]
                                                            .setBackgroundResource(
                                                                    rateid[11]);
                                                }
                                            }
                                            SLAnswer = "" + (tpi + 1);

                                            int value = tpi + 1;

                                            String answerStr = MMR.AnswerCode[MMR.step][model.getPosition()] + "^" + value + "~";
                                            Utils.getInstance().e("", "Thermometer :: " + answerStr);
                                            MAnswer[tporder[model.getPosition()]] = answerStr;
                                        }
                                    });
                        }
                    }
                    LinearLayout_Main.addView(textEntryView);
                }
                Button_Next.setVisibility(View.VISIBLE);
            } else if (MMR.Questionskind[MMR.step].equals("16")) {
                MAnswer = new String[MMR.Answertext[MMR.step].length];
                for (int i = 0; i < MMR.Answertext[MMR.step].length; i++) {
                    textEntryView = inflater.inflate(R.layout.aseek, null);
                    TextView mtextViewtitle = (TextView) textEntryView.findViewById(R.id.TextView_question_txt_seek);

                    mtextViewtitle.setText(MMR.Answertext[MMR.step][i]);
                    mSeekBar = (SeekBar) textEntryView.findViewById(R.id.aseek_SeekBar);
                    TextView1 = (TextView) textEntryView.findViewById(R.id.aseek_TextView_text1);
                    TextView1.setText(MMR.SliderScaleDynamicLeft[MMR.step][i]);

                    TextView2 = (TextView) textEntryView.findViewById(R.id.aseek_TextView_text2);
                    TextView2.setText(MMR.SliderScaleDynamicRight[MMR.step][i]);
                    mSeekBar.setMax(100);
                    mSeekBar.setProgress(50);
                    MAnswer[0] = "";

                    ThermometerModel model = new ThermometerModel();
                    model.setPosition(i);
                    model.setView(textEntryView);
                    mSeekBar.setTag(model);
                    mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            int seekbarProgress = seekBar.getProgress();
                            ThermometerModel model = (ThermometerModel) seekBar.getTag();

                            int answerTextPosition = model.getPosition();

                            // Like kind 5, but the highest number and the end labels come from
                            // each row's own entry.
                            String seekSliderVal = MMR.SliderScaleDynamicHighestNumber[MMR.step][answerTextPosition];
                            String value = "" + Integer.parseInt(seekSliderVal) * seekbarProgress / 100;
                            Utils.getInstance().e("", "Seekbar  value " + value);

                            String answerStr = MMR.AnswerCode[MMR.step][answerTextPosition] + "^" + value + "~";
                            Utils.getInstance().e("", "Thermometer :: " + answerStr);

                            MAnswer[tporder[answerTextPosition]] = answerStr;
                            Log.e("MAnswer[0]", ":" + MAnswer[0]);
                        }
                    });
                    LinearLayout_Main.addView(textEntryView);
                }
                Button_Next.setVisibility(View.VISIBLE);
            }
            // option list per answer
            else if (MMR.Questionskind[MMR.step].equals("11")) {
                MAnswer = new String[MMR.Answertext[MMR.step].length];
                SortTextView = new TextView[MMR.Answertext[MMR.step].length];
                // The option labels are copied so the dialog shows them in their stored order; the
                // choice index also selects AnswerOptionID.
                DSI = new String[MMR.AnswerOption[MMR.step].length];
                for (int i = 0; i < MMR.AnswerOption[MMR.step].length; i++) {
                    DSI[i] = MMR.AnswerOption[MMR.step][i];
                }

                for (int i = 0; i < MMR.Answertext[MMR.step].length; i++) {
                    textEntryView = inflater.inflate(R.layout.moptions, null);
                    TextS = (TextView) textEntryView.findViewById(R.id.moptions_TextView_text1);
                    SortTextView[i] = (TextView) textEntryView.findViewById(R.id.moptions_TextView_text2);
                    TextS.setText(MMR.Answertext[MMR.step][tporder[i]]);
                    SortTextView[i].setText(getString(R.string.clickhere));
                    final int tpi = i;
                    // Each row records its display position in tplst before opening the dialog,
                    // and showOptionDialog maps it through tporder.
                    SortTextView[i].setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            tplst = tpi;
                            showOptionDialog();
                        }
                    });

                    LinearLayout_Main.addView(textEntryView);
                }

                Button_Next.setVisibility(View.VISIBLE);
            }
            // sort
            else if (MMR.Questionskind[MMR.step].equals("8")) {

                MAnswer = new String[MMR.Answertext[MMR.step].length];

                SortTextView = new TextView[MMR.Answertext[MMR.step].length];

                // Position labels "1" to "n" offered when a row's number is tapped.
                DSI = new String[MMR.Answertext[MMR.step].length];

                for (int i = 0; i < MAnswer.length; i++) {
                    final int tpi = i;
                    DSI[i] = "" + (i + 1);
                    textEntryView = inflater.inflate(R.layout.asort, null);
                    SortTextView[i] = (TextView) textEntryView
                            .findViewById(R.id.asort_TextView_text);

                    // Rows start in display order; MAnswer follows every swap, so its final order
                    // is the user's ranking.
                    MAnswer[i] = "" + MMR.AnswerCode[MMR.step][tporder[i]];
                    SortTextView[i].setText(MMR.Answertext[MMR.step][tporder[i]]);

                    SortButton = (Button) textEntryView
                            .findViewById(R.id.asort_Button_number);
                    SortButton.setText((i + 1) + "");

                    SortButton.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            tplst = tpi;
                            showChooseDialog();

                        }
                    });

                    LinearLayout_Main.addView(textEntryView);

                }

                Button_Next.setVisibility(View.VISIBLE);

            }
            // dart question
            else if (MMR.Questionskind[MMR.step].equals("4")) {
                // Sets up one word of a dart sequence: each touch inside the circular image marks
                // a point, and the pick is recorded by the handler once PointerThread has counted
                // down.
                soundplay(0, 0);
                if (step2 == 0) {
                    XandY = new String[MMR.Answertext[MMR.step].length];
                    LTime = new Long[MMR.Answertext[MMR.step].length];
                }

                // Timing for this word starts when it is drawn.
                MMR.begin1 = new Date(System.currentTimeMillis());
                textEntryView = inflater.inflate(R.layout.adart, null);
                TextS = (TextView) textEntryView.findViewById(R.id.adart_TextView_step);
                TextW = (TextView) textEntryView.findViewById(R.id.adart_TextView_word);
                ImageViewDart = (ImageView) textEntryView.findViewById(R.id.adart_ImageView_dart);
                ImageViewDartS = (ImageView) textEntryView.findViewById(R.id.adart_ImageView_sdart);
                ImageViewDartS.setVisibility(View.INVISIBLE);

                LinearLayout_Main.addView(textEntryView);

                // Progress text, for example "2/5" for the second of five words.
                TextS.setText((step2 + 1) + "/" + MMR.Answertext[MMR.step].length);
                TextW.setText(MMR.Answertext[MMR.step][tporder[step2]]);
                TextW.setTextColor(Color.BLACK);
                tp = TextW.getPaint();
                tp.setFakeBoldText(false);

                ImageViewDart.setOnTouchListener(new View.OnTouchListener() {

                    public boolean onTouch(View v, MotionEvent e) {

                        float x = e.getX();
                        float y = e.getY();

                        // Events with a negative coordinate are ignored.
                        if (x >= 0 && y >= 0) {

                            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                                dwt = 0;
                                // Distance from the image centre; only a press within half the
                                // width counts, so the target behaves as a circle inscribed in the
                                // image.
                                getdistance((int) x, (int) y, ImageViewDart.getWidth() / 2, ImageViewDart.getHeight() / 2);

                                if (distance <= ImageViewDart.getWidth() / 2) {
                                    // Centres the marker on the touch point, shifted horizontally
                                    // by the dart image's left edge.
                                    ImageViewDartS.layout(
                                            (int) x + v.getLeft()
                                                    - ImageViewDartS.getWidth() / 2,
                                            (int) y - ImageViewDartS.getHeight() / 2,
                                            (int) x + v.getLeft()
                                                    - ImageViewDartS.getWidth() / 2
                                                    + ImageViewDartS.getWidth(),
                                            (int) y - ImageViewDartS.getHeight() / 2
                                                    + ImageViewDartS.getHeight());
                                    if (ImageViewDartS.getVisibility() == ImageView.INVISIBLE) {
                                        ImageViewDartS
                                                .setVisibility(View.VISIBLE);
                                    }
                                    // x as a percent of the width, for example 150 of 300 gives
                                    // 50.
                                    percent = (int) x * 100 / ImageViewDart.getWidth();

                                    TextW.setTextColor(Color.RED);
                                    tp.setFakeBoldText(true);
                                    px = (int) x;
                                    py = (int) y;
                                }
                            } else if (e.getAction() == MotionEvent.ACTION_UP) {
                                // The release uses the distance from the last press, so it counts
                                // only when the press was inside the circle; dw keeps a second
                                // thread from starting.
                                if (distance <= ImageViewDart.getWidth() / 2) {
                                    if (!dw) {
                                        dw = true;
                                        PointerThread = new PointerThread(handler);
                                        PointerThread.start();
                                    }

                                }
                            }

                        }

                        return true;
                    }
                });

                // The next word follows automatically, so the Next button and the bottom bar are
                // hidden.
                mRelative_bottom.setVisibility(View.GONE);
                Button_Next.setVisibility(View.GONE);
            }
            // date and time
            else if (MMR.Questionskind[MMR.step].equals("10")) {
                textEntryView = inflater.inflate(R.layout.atime, null);

                datepicker = (DatePicker) textEntryView.findViewById(R.id.atime_datepicker);
                mlinearDate = (LinearLayout) textEntryView.findViewById(R.id.linear_date);
                mlinearTime = (LinearLayout) textEntryView.findViewById(R.id.linear_time);

                c = Calendar.getInstance();
                myear = c.get(Calendar.YEAR);
                mmonth = c.get(Calendar.MONTH);
                mdate = c.get(Calendar.DAY_OF_MONTH);

                // Code "1" hides the date picker, matching the time-only format used in NextLogic.
                if (MMR.AnswerCode[MMR.step][0].equals("1")) {
                    datepicker.setVisibility(View.GONE);
                    mlinearDate.setVisibility(View.GONE);
                } else {
                    datepicker.init(myear, mmonth, mdate, new DatePicker.OnDateChangedListener() {
                        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            myear = year;
                            mmonth = monthOfYear;
                            mdate = dayOfMonth;

                        }
                    });
                }

                timepicker = (TimePicker) textEntryView.findViewById(R.id.atime_timepicker);

                // Code "2" hides the time picker for the date-only format.
                if (MMR.AnswerCode[MMR.step][0].equals("2")) {
                    timepicker.setVisibility(View.GONE);
                    mlinearTime.setVisibility(View.GONE);
                } else {
                    timepicker.setIs24HourView(false);
                    mhour = c.get(Calendar.HOUR_OF_DAY);

                    mminute = c.get(Calendar.MINUTE);

                    timepicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

                        @Override
                        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                            // NextLogic reads the pickers directly, so these fields only hold the
                            // latest change.
                            mhour = timepicker.getCurrentHour();
                            mminute = minute;
                            Log.e("timepicker", mhour + ":" + mminute + "");
                        }
                    });
                }
                LinearLayout_Main.addView(textEntryView);
                Button_Next.setVisibility(View.VISIBLE);

            }
            // warning text
            else if (MMR.Questionskind[MMR.step].equals("7")) {

                textEntryView = inflater.inflate(R.layout.atext, null);
                TextV = (TextView) textEntryView
                        .findViewById(R.id.atext_TextView_text);
                // Gives the single view the same id base as the option widgets of this step.
                TextV.setId((MMR.step + 1) * 1000);
                TextV.setText(MMR.Answertext[MMR.step][0]);

                LinearLayout_Main.addView(textEntryView);

                Button_Next.setVisibility(View.VISIBLE);

            } else if (MMR.Questionskind[MMR.step].equals("3")) {
                textEntryView = inflater.inflate(R.layout.atext, null);

                TextV = (TextView) textEntryView
                        .findViewById(R.id.atext_TextView_text);
                TextV.setId((MMR.step + 1) * 1000);
                TextV.setText(MMR.Answertext[MMR.step][0]);

                LinearLayout_Main.addView(textEntryView);

                // Adds a second fixed layout below the text.
                textEntryView = inflater.inflate(R.layout.dinst, null);

                LinearLayout_Main.addView(textEntryView);

                Button_Next.setVisibility(View.VISIBLE);

            } // barcode
            else if (MMR.Questionskind[MMR.step].equals("6")) {

                // Only the layout is added; this text view is given no text here.
                textEntryView = inflater.inflate(R.layout.atext, null);
                TextV = (TextView) textEntryView.findViewById(R.id.atext_TextView_text);

                LinearLayout_Main.addView(textEntryView);
                Button_Next.setVisibility(View.VISIBLE);

            } // timer survey
            else if (MMR.Questionskind[MMR.step].equals("13")) {
                // The branching rules run before the timer screen opens, as for kind 9.
                QuestionOpenLogic();
                intent = new Intent(QuestionActivity.this, TimerSurvey.class);
                intent.putExtra("currentstep", MMR.step);
                startActivity(intent);
                intent = null;
                Button_Next.setVisibility(View.VISIBLE);
            }

            // choose one of five options
            else if (MMR.Questionskind[MMR.step].equals("12")) {
                soundplay(0, 0);
                if (step2 == 0) {
                    XandY = new String[MMR.Answertext[MMR.step].length];
                    LTime = new Long[MMR.Answertext[MMR.step].length];
                }

                textEntryView = inflater.inflate(R.layout.achoose, null);
                // Five option boxes; a press highlights one and the release starts PointerThread2,
                // whose message 11 records the pressed option.
                RateTextView = new TextView[5];
                RateImageView = new ImageView[5];

                MMR.begin1 = new Date(System.currentTimeMillis());
                TextS = (TextView) textEntryView
                        .findViewById(R.id.achooseTextView_step);
                TextW = (TextView) textEntryView
                        .findViewById(R.id.achooseTextView_word);

                LinearLayout_Main.addView(textEntryView);

                TextS.setText((step2 + 1) + "/" + MMR.Answertext[MMR.step].length);
                TextW.setText(MMR.Answertext[MMR.step][tporder[step2]]);
                TextW.setTextColor(Color.BLACK);
                tp = TextW.getPaint();
                tp.setFakeBoldText(false);

                for (int i = 0; i < RateImageView.length; i++) {
                    RateTextView[i] = (TextView) textEntryView
                            .findViewById(achoose_text_id[i]);
                    RateTextView[i].setText(MMR.AnswerOption[MMR.step][i]);
                    RateTextView[i].setTextColor(Color.BLACK);

                    RateImageView[i] = (ImageView) textEntryView
                            .findViewById(achoose_image_id[i]);
                    RateImageView[i]
                            .setBackgroundResource(R.drawable.box1);
                    final int tpi = i;

                    RateImageView[i].setOnTouchListener(new View.OnTouchListener() {

                        public boolean onTouch(View v, MotionEvent e) {

                            // Any touch resets the counter, so pressing again during a countdown
                            // starts it over.
                            dwt = 0;
                            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                                // The pressed box turns red with the highlighted image and all
                                // others go back to black and the plain image.
                                tplst = tpi;
                                for (int k = 0; k < RateImageView.length; k++) {// reset bg
                                    if (k == tpi) {
                                        RateTextView[k].setTextColor(Color.RED);
                                        RateImageView[k]
                                                .setBackgroundResource(R.drawable.box2);
                                    } else {
                                        RateTextView[k]
                                                .setTextColor(Color.BLACK);
                                        RateImageView[k]
                                                .setBackgroundResource(R.drawable.box1);
                                    }

                                }
                            } else if (e.getAction() == MotionEvent.ACTION_UP) {

                                // Only the first release starts a countdown; dw stays true until
                                // the handler records the pick.
                                if (!dw) {
                                    TextW.setTextColor(Color.RED);
                                    tp.setFakeBoldText(true);
                                    PointerThread2 = new PointerThread2(handler);
                                    dw = true;
                                    PointerThread2.start();
                                }

                            }

                            return true;
                        }
                    });

                }

                Button_Next.setVisibility(View.GONE);

            }

        }
    }

    /**
     * When this step names a source question in AnswerSort, replaces this step's options with the
     * options chosen there, in the order of that question's AnswerC. Texts come from
     * EnterAnswerText, so typed "other" text carries over, and the entered texts of this step are
     * cleared.
     */
    void checkSort() {

        if (!(MMR.AnswerSort[MMR.step].equals("-1") || MMR.AnswerSort[MMR.step]
                .equals(""))) {

            // The first question whose ID equals AnswerSort gives the source index.
            for (int i = 0; i < MMR.QuestionID.length; i++) {

                if (MMR.AnswerSort[MMR.step].equals(MMR.QuestionID[i])) {
                    sorti = i;
                    break;
                }

            }
            tpAnswerCode = MMR.format(MMR.AnswerC[sorti], '~');// answers chosen in the source question
            tpAnswertext = new String[tpAnswerCode.length];
            tpAnswerurl = new String[tpAnswerCode.length];
            // Each chosen code is matched to its index in the source question to fetch its text
            // and URL.
            for (int i = 0; i < tpAnswerCode.length; i++) {
                for (int m = 0; m < MMR.AnswerCode[sorti].length; m++) {
                    if (MMR.AnswerCode[sorti][m].equals(tpAnswerCode[i])) {
                        tpAnswertext[i] = MMR.EnterAnswerText[sorti][m];
                        tpAnswerurl[i] = MMR.AnswerUrl[sorti][m];
                        break;
                    }

                }

            }
            // The arrays are replaced, so this step's original options are lost for the rest of
            // the run.
            MMR.Answertext[MMR.step] = new String[tpAnswerCode.length];
            MMR.AnswerCode[MMR.step] = new String[tpAnswerCode.length];
            MMR.AnswerUrl[MMR.step] = new String[tpAnswerCode.length];

            MMR.EnterAnswerText[MMR.step] = new String[tpAnswerCode.length];

            for (int i = 0; i < tpAnswerCode.length; i++) {
                MMR.Answertext[MMR.step][i] = tpAnswertext[i];
                MMR.AnswerCode[MMR.step][i] = tpAnswerCode[i];

                MMR.AnswerUrl[MMR.step][i] = tpAnswerurl[i];

                MMR.EnterAnswerText[MMR.step][i] = "";

            }

        }
    }

    /**
     * Euclidean distance, for example (30,40) from (0,0) gives 50.
     */
    void getdistance(int x, int y, int tx, int ty) {
        distance = Math.sqrt(Math.pow(x - tx, 2) + Math.pow(y - ty, 2));

    }

    /**
     * Shuffles tporder by swapping each position with a random one. Afterwards the last option
     * with code 0 is moved to the end and the last option with a negative code is moved to the
     * last free slot before it. For example codes -1,0,5,7 become 5,7,-1,0.
     */
    void randomposition() {

        for (int i = 0; i < tporder.length; i++) {

            // Math.abs of the remainder keeps the index between 0 and length-1.
            tpri = Math.abs(mRandom.nextInt() % tporder.length);
            tporderi = tporder[i];
            tporder[i] = tporder[tpri];
            tporder[tpri] = tporderi;
        }

        tpordern1 = -1;
        tpordern2 = -1;
        // Both positions are found in one pass before any swap.
        for (int i = 0; i < tporder.length; i++) {
            if (Integer.parseInt(MMR.AnswerCode[MMR.step][tporder[i]]) == 0) {
                tpordern1 = i;
            } else if (Integer.parseInt(MMR.AnswerCode[MMR.step][tporder[i]]) < 0) {
                tpordern2 = i;
            }
        }
        // Code 0 goes to the last slot.
        if (tpordern1 >= 0) {
            ordern1 = tporder[tporder.length - 1];
            tporder[tporder.length - 1] = tporder[tpordern1];
            tporder[tpordern1] = ordern1;

        }
        // A negative code goes second to last when a code 0 is already last, otherwise to the last
        // slot.
        if (tpordern2 >= 0) {
            if (tpordern1 >= 0) {
                ordern2 = tporder[tporder.length - 2];
                tporder[tporder.length - 2] = tporder[tpordern2];
                tporder[tpordern2] = ordern2;
            } else {
                ordern2 = tporder[tporder.length - 1];
                tporder[tporder.length - 1] = tporder[tpordern2];
                tporder[tpordern2] = ordern2;
            }
        }
    }

    /**
     * Shows a title, an optional message and one button that only closes the dialog.
     */
    void showalertdilog(String title, String msg, String button) {
        alertDialog = new AlertDialog.Builder(QuestionActivity.context);
        alertDialog.setTitle(title);
        if (msg != null) {
            alertDialog.setMessage(msg);
        }
        alertDialog.setNegativeButton(button,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.show();

    }

    void e(String s) {
        Log.e("QuestionActivity", s);
    }

    /**
     * Sets the radio button's left image at once if the loader returns a cached drawable, and
     * otherwise when the callback delivers it; the button is found by id when the image arrives.
     */
    private void loadImage1(final String url, final int id) {
        Drawable cacheImage = asyncImageLoader.loadDrawable(url, MMR.step, context,
                new AsyncImageLoader.ImageCallback() {
                    public void imageLoaded(Drawable imageDrawable) {
                        RadioButton radioButton = (RadioButton) findViewById(id);
                        radioButton.setCompoundDrawablesWithIntrinsicBounds(imageDrawable, null, null, null);
                    }
                });
        if (cacheImage != null) {
            RadioButton radioButton = (RadioButton) findViewById(id);
            radioButton.setCompoundDrawablesWithIntrinsicBounds(cacheImage, null, null, null);
        }
    }

    /**
     * Same as loadImage1 but for a checkbox.
     */
    private void loadImage2(final String url, final int id) {
        Drawable cacheImage = asyncImageLoader.loadDrawable(url, MMR.step, context,
                new AsyncImageLoader.ImageCallback() {
                    public void imageLoaded(Drawable imageDrawable) {
                        CheckBox checkBox = (CheckBox) findViewById(id);
                        checkBox.setCompoundDrawablesWithIntrinsicBounds(imageDrawable, null, null, null);
                    }
                });
        if (cacheImage != null) {
            CheckBox checkBox = (CheckBox) findViewById(id);
            checkBox.setCompoundDrawablesWithIntrinsicBounds(cacheImage, null, null, null);
        }
    }

    /**
     * Back opens the exit confirmation instead of closing the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitdialog();
                break;

            default:
                break;
        }

        // Returning true for every key marks all key presses as handled here.
        return true;
    }

    /**
     * Lists the option labels for row tplst; picking one shows its text on the row and stores
     * "code^optionID~" at the row's original index.
     */
    void showOptionDialog() {

        Context dialogContext = new ContextThemeWrapper(QuestionActivity.context, android.R.style.Theme_Light);

        ListAdapter adapter = new ArrayAdapter<String>(
                dialogContext, android.R.layout.simple_list_item_1, DSI);

        builder = new AlertDialog.Builder(dialogContext);
        builder.setSingleChoiceItems(adapter, -1,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SortTextView[tplst].setText(DSI[which]);

                        // The picked list index selects the matching entry of AnswerOptionID.
                        MAnswer[tporder[tplst]] = MMR.AnswerCode[MMR.step][tporder[tplst]]
                                + "^"
                                + MMR.AnswerOptionID[MMR.step][which]
                                + "~";

                        dialog.dismiss();

                    }
                });

        builder.create().show();
    }

    /**
     * Moves the row at position tplst to the chosen position by swapping it with the row there;
     * with rows A,B,C, choosing 3 for row 1 gives C,B,A.
     */
    void showChooseDialog() {

        Context dialogContext = new ContextThemeWrapper(QuestionActivity.context, android.R.style.Theme_Light);

        ListAdapter adapter = new ArrayAdapter<String>(
                dialogContext, android.R.layout.simple_list_item_1, DSI);

        builder = new AlertDialog.Builder(dialogContext);
        builder.setSingleChoiceItems(adapter, -1,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // swap the selected entry with the one at the chosen position
                        if (which != tplst) {
                            // Both the code and the shown text are swapped so that MAnswer matches
                            // what is on screen.
                            String bCode = MAnswer[tplst];
                            String nCode = MAnswer[which];
                            String btxt = SortTextView[tplst].getText().toString();
                            String ntxt = SortTextView[which].getText().toString();

                            MAnswer[which] = bCode;
                            SortTextView[which].setText(btxt);

                            MAnswer[tplst] = nCode;
                            SortTextView[tplst].setText(ntxt);

                        }

                        dialog.dismiss();

                    }
                });

        builder.create().show();
    }

    /**
     * Per-row data attached as a view tag so shared listeners can find their row index and row
     * view.
     */
    private static class ThermometerModel {
        int position;
        View view;
        int thermoValue;
        String answerCode;

        public View getView() {
            return view;
        }

        public void setView(View view) {
            this.view = view;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public int getThermoValue() {
            return thermoValue;
        }

        public void setThermoValue(int thermoValue) {
            this.thermoValue = thermoValue;
        }

        public String getAnswerCode() {
            return answerCode;
        }

        public void setAnswerCode(String answerCode) {
            this.answerCode = answerCode;
        }
    }

    /**
     * Like ThermometerModel, plus the row's own highest box index, since dynamic rows can differ.
     */
    private static class ThermometerDynamicModel {
        int position;
        View view;
        int thermoValue;
        int max;
        String answerCode;

        public View getView() {
            return view;
        }

        public void setView(View view) {
            this.view = view;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public int getMax() {
            return max;
        }

        public void setMax(int max) {
            this.max = max;
        }

        public int getThermoValue() {
            return thermoValue;
        }

        public void setThermoValue(int thermoValue) {
            this.thermoValue = thermoValue;
        }

        public String getAnswerCode() {
            return answerCode;
        }

        public void setAnswerCode(String answerCode) {
            this.answerCode = answerCode;
        }
    }

    /**
     * Asks for the text of a single-choice "other" option. A non-blank entry stores "code^text~",
     * records the text and labels the checked radio button with it. A blank entry or a cancel
     * clears the answer and the selection.
     */
    void showDialog1() {

        Context dialogContext = new ContextThemeWrapper(QuestionActivity.context, android.R.style.Theme_Light);
        LayoutInflater factory = LayoutInflater.from(QuestionActivity.context);
        final View textEntryView = factory.inflate(R.layout.dialog_enter_entry, null);

        placeEditText = (EditText) textEntryView.findViewById(R.id.dialog_name_edit);
        placeEditText.setText("");

        builder = new AlertDialog.Builder(dialogContext);
        builder.setTitle(getString(R.string.etitle));
        builder.setView(textEntryView);
        builder.setPositiveButton(getString(R.string.eok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (placeEditText.getText().toString().trim().length() > 0) {
                            // Uses tplst and mRadioButton01 as set by the radio listener that
                            // opened this dialog.
                            SLAnswer = MMR.AnswerCode[MMR.step][tplst]
                                    + "^"
                                    + placeEditText.getText().toString().trim() + "~";
                            MMR.AnswerC[MMR.step] = MMR.AnswerCode[MMR.step][tplst] + "~";
                            MMR.EnterAnswerText[MMR.step][tplst] = placeEditText.getText().toString().trim();
                            mRadioButton01.setText(placeEditText.getText().toString().trim());
                        } else {
                            // check(-1) clears the group's selection, so the option must be picked
                            // again.
                            SLAnswer = "";
                            MMR.AnswerC[MMR.step] = "";
                            mRadioGroup01.check(-1);
                            mRadioButton01.setSelected(false);

                        }
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                SLAnswer = "";
                MMR.AnswerC[MMR.step] = "";
                mRadioGroup01.check(-1);
                mRadioButton01.setSelected(false);
            }
        });
        builder.show();
    }

    /**
     * Asks for the text of a multi-choice "other" option. A non-blank entry appends "code^text" to
     * that option's slot, labels the box and unchecks code 99 options. A blank entry or a cancel
     * unchecks the box, which through its listener clears the slot.
     */
    void showDialog2() {
        Context dialogContext = new ContextThemeWrapper(QuestionActivity.context, android.R.style.Theme_Light);
        LayoutInflater factory = LayoutInflater.from(QuestionActivity.context);
        final View textEntryView = factory.inflate(R.layout.dialog_enter_entry, null);

        placeEditText = (EditText) textEntryView.findViewById(R.id.dialog_name_edit);
        placeEditText.setText("");

        builder = new AlertDialog.Builder(dialogContext);
        builder.setTitle(getString(R.string.etitle));
        builder.setView(textEntryView);
        builder.setPositiveButton(getString(R.string.eok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (placeEditText.getText().toString().trim().length() > 0) {
                            // Appended to the slot, which the unchecked-state branch of the
                            // listener sets back to "".
                            MAnswer[tplst] = MAnswer[tplst]
                                    + MMR.AnswerCode[MMR.step][tplst]
                                    + "^"
                                    + placeEditText.getText().toString().trim();
                            MCheckBox.setText(placeEditText.getText().toString().trim());
                            MMR.EnterAnswerText[MMR.step][tplst] = placeEditText.getText().toString().trim();
                            // Entering text counts as a real choice, so boxes with code 99 are
                            // unchecked.
                            for (int i = 0; i < MMR.Answertext[MMR.step].length; i++) {
                                if (Integer.parseInt(MMR.AnswerCode[MMR.step][i]) == 99) {
                                    MCheckBox = (CheckBox) findViewById((MMR.step + 1) * 1000 + tporder[i]);

                                    MCheckBox.setChecked(false);
                                }
                            }

                        } else {
                            // Unchecking runs the checkbox listener, which clears MAnswer for that
                            // option.
                            MCheckBox.setChecked(false);
                        }
                    }
                });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                MCheckBox.setChecked(false);
            }
        });
        builder.show();
    }

    /**
     * Creates a pool for up to 100 streams on the music stream and loads R.raw.ps under key 0.
     */
    public void initSounds() {
        soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 100);
        soundPoolMap = new HashMap<Integer, Integer>();

        loadSfx(R.raw.ps, 0);

    }

    /**
     * Maps the caller's key to the sound id returned by load; the key is also passed as the
     * priority argument.
     */
    public void loadSfx(int raw, int ID) {
        soundPoolMap.put(ID, soundPool.load(context, raw, ID));
    }

    public void soundplay(int sound, int loop) {
    }

    /**
     * Counts loop passes while dw is true and, at 15000 passes, sends message 10 to the handler
     * once. The count is of passes, not of milliseconds, and touches on the dart set dwt back to
     * 0, which restarts it.
     */
    private class PointerThread extends Thread {
        Handler mHandler;

        PointerThread(Handler h) {
            mHandler = h;
        }

        public void run() {
            Message msg = mHandler.obtainMessage();
            Bundle b = new Bundle();
            // The handler or a new touch changes dw and dwt from the UI thread, which is why both
            // fields are volatile.
            while (dw) {
                Log.e("dwt", ":" + dwt);
                if (dwt >= 15000) {
                    b.putInt("msg", 10);
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                    break;
                } else {
                    dwt++;
                }

            }
        }
    }

    /**
     * Same as PointerThread but sends message 11, which the handler records as a choice among the
     * option boxes.
     */
    private class PointerThread2 extends Thread {
        Handler mHandler;

        PointerThread2(Handler h) {
            mHandler = h;
        }

        public void run() {
            Message msg = mHandler.obtainMessage();
            Bundle b = new Bundle();
            while (dw) {
                Log.e("dwt", ":" + dwt);
                if (dwt >= 15000) {
                    b.putInt("msg", 11);
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                    break;
                } else {
                    dwt++;
                }

            }
        }
    }

    /**
     * Replaced with a new loader on every reflash.
     */
    private AsyncImageLoader asyncImageLoader;

    /**
     * Set to 1 for photo or 2 for video before the list dialog opens; reset to 0 only after item 0
     * or 1 is chosen.
     */
    int getAction = 0;

    /**
     * Shows the given list; a choice records code "1~" or "2~" with MMR.from, runs the branching
     * rules and opens the matching screen for item 0 or item 1. Cancel only closes the dialog.
     */
    private void doPickPhotoAction(String[] arraytext) {
        Context dialogContext = new ContextThemeWrapper(QuestionActivity.context, android.R.style.Theme_Light);

        ListAdapter adapter = new ArrayAdapter<String>(
                dialogContext, android.R.layout.simple_list_item_1, arraytext);

        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setSingleChoiceItems(adapter, -1,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (getAction == 1) {
                            SLAnswer = "1~";
                            MMR.from = 1;
                            MMR.Answer[MMR.step] = SLAnswer;

                            QuestionOpenLogic();

                            switch (which) {

                                case 0:
                                    intent = new Intent();
                                    intent.setAction(getString(R.string.ToPhoto));
                                    startActivity(intent);
                                    getAction = 0;
                                    break;
                                case 1:
                                    intent = new Intent();
                                    intent.setAction(getString(R.string.ToPhotoAibum));
                                    startActivity(intent);
                                    getAction = 0;
                                    break;

                                default:
                                    break;
                            }
                        } else if (getAction == 2) {
                            SLAnswer = "2~";
                            MMR.from = 2;
                            MMR.Answer[MMR.step] = SLAnswer;
                            // The video type of this step is passed on only when the first item is
                            // chosen.
                            String islargeVideo = MMR.TpvaVideoType[MMR.step];

                            QuestionOpenLogic();

                            switch (which) {

                                case 0:
                                    intent = new Intent();
                                    intent.setAction(getString(R.string.ToVideo));
                                    intent.putExtra("islargevideo", islargeVideo);
                                    startActivity(intent);
                                    getAction = 0;
                                    break;
                                case 1:
                                    intent = new Intent();
                                    intent.setAction(getString(R.string.ToVideoAibum));
                                    startActivity(intent);
                                    getAction = 0;
                                    break;

                                default:
                                    break;
                            }
                        }

                    }
                });
        builder.setNegativeButton(getString(R.string.bcancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
        builder.create().show();
    }

    /**
     * Handles a barcode scan result; other results make parseActivityResult return null and are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult scanResult = IntentIntegrator.parseActivityResult(
                requestCode, resultCode, intent);

        if (scanResult != null) {
            // A blank or missing scan leaves the question on screen; a non-blank result goes to
            // MMR.tptxt, runs the branching rules and opens the ToSR screen.
            if (scanResult.getContents() != null && scanResult.getContents().trim().length() > 0) {
                SLAnswer = scanResult.getContents().trim();
                MMR.tptxt = SLAnswer;

                QuestionOpenLogic();

                Intent srIntent = new Intent();
                srIntent.setAction(getString(R.string.ToSR));
                startActivity(srIntent);
                finish();
            }

        }

    }

    /**
     * Asks before leaving; yes restores the default locale and returns to the item list, no does
     * nothing.
     */
    protected void exitdialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(QuestionActivity.context);
        builder.setMessage(getString(R.string.dexit));
        builder.setTitle(getString(R.string.dtipqe));
        builder.setPositiveButton(getString(R.string.dyes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The language is switched back to the stored default locale before leaving the
                // survey.
                String lang = Constantfile.getInstance().getDefaultlocale();
                Utils.getInstance().e("", "default locale " + lang);
                Utils.getInstance().updateLanguage(lang);

                intent = new Intent();
                intent.setAction(getString(R.string.ToItemlist));
                startActivity(intent);
                finish();
            }
        });
        builder.setNegativeButton(getString(R.string.dno), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }
}
