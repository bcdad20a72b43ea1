/*
 * Keeps one shared step-upload controller that, once given a context, user id and handler through
 * init, starts step counting in RemenberStep and runs a background thread that wakes every 15
 * minutes. On each wake it reads the current count, hands it with the UID to API_UpdataStep,
 * resets the counter and appends a timestamped record to a log file in the app's external files
 * directory. init must run before startStep or stopStep, since both use the RemenberStep instance
 * and context it sets. stopStep clears the running flag and interrupts the sleeping thread.
 */
package com.brivevik.mydialogint.step;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.brivevik.mydialogint.API_UpdataStep;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

public class StepManager {

    /**
     * 15 * 60 * 1000 = 900000 ms, the sleep between two uploads in the loop thread.
     */
    private final long DURATION = 15 * 60 * 1000;

    private RemenberStep remenberStep;

    private String mmrUid;
    private Handler mHandler;

    private Timer mTimer;
    private TimerTask mTimerTask;

    private static StepManager manager;
    private Context mContext;

    private StepManager() {
    }

    /**
     * Lazily creates the single instance; synchronized so two first calls cannot build two
     * managers.
     */
    public synchronized static StepManager getIntance() {
        if (manager == null) {
            manager = new StepManager();
        }
        return manager;
    }

    /**
     * Calling this again replaces the context, UID and handler and builds a fresh Timer, so a
     * Timer cancelled by stopStep is replaced here.
     */
    public void init(Context context, String uid, Handler handler) {
        this.mContext = context;
        this.mmrUid = uid;
        this.mHandler = handler;
        remenberStep = RemenberStep.getInstance();
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                sendStep();
            }
        };
    }

    private volatile boolean isStartStep = false;
    private volatile Thread mLoop;

    /**
     * Repeated calls while running do nothing because of the flag. The flag is set before the
     * thread starts, so the loop condition holds at its first check. The first upload happens only
     * after a full 15-minute sleep, not at start.
     */
    public void startStep() {
        if (!isStartStep) {
            remenberStep.startStep(mContext);
            isStartStep = true;
            mLoop = new Thread() {
                @Override
                public void run() {
                    // stopStep interrupts the sleep and ends the loop without another upload; a
                    // later startStep's loop replaces this one.
                    while (isStartStep && mLoop == this) {
                        try {
                            sleep(DURATION);
                            sendStep();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            mLoop.start();
        }
    }

    /**
     * The interrupt wakes the loop thread from its sleep. Its catch prints the trace, then the
     * loop sees the flag false and exits. When no loop was ever started, mLoop is null and the
     * interrupt is skipped.
     */
    public void stopStep() {
        remenberStep.stopStep();
        mTimer.cancel();
        isStartStep = false;
        if (mLoop != null) {
            mLoop.interrupt();
        }
    }

    /**
     * With a null or empty UID nothing is uploaded, but the counter is still reset and an error
     * line is logged, so those steps are dropped.
     */
    private void sendStep() {
        if (TextUtils.isEmpty(mmrUid)) {
            remenberStep.ResetStep();
            Log.e("RemenberStepService", "UID 为空，不能上传");
            saveInfoToSdCard(getCurrentTime() + "\r\n-----------------\r\n" + "UID 为空，不能上传");
            return;
        }

        StringBuilder info = new StringBuilder();
        info.append(getCurrentTime()).append("\r\n-----------------\r\n");
        API_UpdataStep api_UpdataStep = new API_UpdataStep(mContext);
        // The count is read before ResetStep, so the uploaded and logged value is exactly the one
        // being cleared.
        String currentStep = remenberStep.getCurrentStep() + "";
        api_UpdataStep.execute(currentStep, mmrUid);
        info.append("UID:").append(mmrUid).append("\r\n");
        info.append("Step:").append(currentStep).append("\r\n");
        // The reset follows the execute call at once and does not wait for any upload result.
        remenberStep.ResetStep();
        saveInfoToSdCard(info.toString());
    }

    /**
     * Appends to updata_step.log and creates the directory and file if missing. I/O errors are
     * only printed, so a failed write never stops sendStep.
     */
    private void saveInfoToSdCard(String info) {
        String dirPath = mContext.getExternalFilesDir(null).getAbsolutePath();
        File dirFile = new File(dirPath);              //目录转化成文件夹
        if (!dirFile.exists()) {                //如果不存在，那就建立这个文件夹
            dirFile.mkdirs();
        }                                  //文件夹有啦，就可以新建文件了
        File file = new File(dirPath + File.separator + "updata_step.log");    //新建一个文件
        if (!file.exists()) {
            try {
                file.createNewFile();           //创建文件
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            FileOutputStream mOutStream = new FileOutputStream(file, true);
            OutputStreamWriter mOutWriter = new OutputStreamWriter(mOutStream, "utf-8");
            mOutWriter.write(info);
            // Each record ends with an extra CRLF, giving for example a time line, a dashes line,
            // "UID:" and "Step:" lines, then a blank line.
            mOutWriter.write("\r\n");
            mOutWriter.flush();
            mOutWriter.close();
            mOutStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String getCurrentTime() {
        // A new formatter is built on each call and uses the device's default locale and time
        // zone.
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return mFormat.format(System.currentTimeMillis());
    }
}
