/*
 * Offers static entry points for step counting through RemenberStepService. initStep stores a
 * context and builds a ServiceConnection. startStep and stopStep start and stop the service, and
 * bindStep binds to it and passes a listener to its binder. Methods guarded by isNotInit throw
 * NullPointerException until a context is set. A second path, started by useSHealth, connects to
 * the health data store; on connection it stops the step service if running, checks read
 * permission for step counts, requests it when missing, and starts a StepCountReporter once
 * granted. The class also keeps the start time of each counting period in SharedPreferences and
 * appends log text to the same file that StepManager writes.
 */
package com.brivevik.mydialogint.step;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.brivevik.mydialogint.utils.SharedPreferencesHandler;
import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.samsung.android.sdk.healthdata.HealthDataService;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.samsung.android.sdk.healthdata.HealthResultHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StepUtils {
    /**
     * Log tag used by the health-data callbacks and dialogs.
     */
    public static final String APP_TAG = "StepUtils";

    /**
     * 15 * 60 * 1000 = 900000 ms.
     */
    public static final long DURATION = 15 * 60 * 1000; // 计步间隔
    /**
     * SharedPreferences key under which the period start time is stored.
     */
    private static String STEP_START_TIME = "STEP_START_TIME";
    private static Context mContext;
    private static RemenberStepService.StepBinder mBinder;
    /**
     * Only stored and returned by the two accessors below.
     */
    private static boolean isHaveNotification = false;
    private static ServiceConnection mConn;
    private static RemenberStep.OnRemenberStepListener listener;
    /**
     * Reads mStore, mKeySet and mContext when a callback fires, so useSHealth must have set them
     * before connecting.
     */
    private final static HealthDataStore.ConnectionListener mConnectionListener = new HealthDataStore.ConnectionListener() {

        @Override
        public void onConnected() {
            // When RemenberStepService is already running it is stopped, so the reporter started
            // below is the one counting steps.
            if (RemenberStepService.isServiceRunning) {
                mContext.stopService(getIntent());
            }
            Log.d(APP_TAG, "Health data service is connected.");
            HealthPermissionManager pmsManager = new HealthPermissionManager(mStore);

            // A new reporter is built on every connection and is started only once every
            // permission in mKeySet is granted.
            mReporter = new StepCountReporter(mStore, mContext);
            try {
                // Check whether the permissions that this application needs are acquired
                Map<HealthPermissionManager.PermissionKey, Boolean> resultMap = pmsManager.isPermissionAcquired(mKeySet);

                // A FALSE value means at least one key is not granted. The request needs mContext
                // to be an Activity, and its answer goes to mPermissionListener.
                if (resultMap.containsValue(Boolean.FALSE)) {
                    // Request the permission for reading step counts if it is not acquired
                    pmsManager.requestPermissions(mKeySet, (Activity) mContext).setResultListener(mPermissionListener);
                } else {
                    mReporter.start();
                }
            } catch (Exception e) {
                // Any exception here leaves the reporter unstarted; it is only logged.
                Log.e(APP_TAG, e.getClass().getName() + " - " + e.getMessage());
                Log.e(APP_TAG, "Permission setting fails.");
            }
        }

        @Override
        public void onConnectionFailed(HealthConnectionErrorResult error) {
            Log.d(APP_TAG, "Health data service is not available.");
            showConnectionFailureDialog(error);
        }

        @Override
        public void onDisconnected() {
            Log.d(APP_TAG, "Health data service is disconnected.");

        }
    };

    /**
     * Only the first call takes effect: later calls, even with another context, are ignored
     * because mContext is already set. useSHealth is the one place that overwrites the context
     * afterwards.
     */
    public static void initStep(Context context) {
        if (mContext == null) {
            mConn = new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    mBinder = (RemenberStepService.StepBinder) service;
                    mBinder.startStep(listener);
                }
            };
            mContext = context;
        }
    }


    /**
     * isNotInit throws when no context is set and otherwise returns false, so the call only goes
     * ahead after initStep.
     */
    public static void startStep() {
        if (!isNotInit())
            mContext.startService(getIntent());
    }

    public static void stopStep() {
        // The receiver is registered before the service is stopped, so it is in place for
        // RemenberStepService.ACTION_DESTORY broadcasts.
        if (!isNotInit()) {
            sendReceiver();
            mContext.stopService(getIntent());
        }
    }

    /**
     * Each call registers a new BootReceiver instance on the stored context.
     */
    private static void sendReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(RemenberStepService.ACTION_DESTORY);
        BootReceiver receiver = new BootReceiver();
        mContext.registerReceiver(receiver, filter);
    }

    /**
     * When a binder is already held, the listener goes straight to it. Otherwise the service is
     * bound with flags 0, which does not create it, so onServiceConnected fires only once the
     * service has been started, for example by startStep.
     */
    public static void bindStep(RemenberStep.OnRemenberStepListener listener) {
        if (!isNotInit()) {
            if (mBinder != null) {
                mBinder.startStep(listener);
            } else {
                mContext.bindService(getIntent(), mConn, 0);
                StepUtils.listener = listener;
            }
        }
    }

    /**
     * Does nothing unless a binder is held. mBinder is cleared afterwards, so the next bindStep
     * binds again instead of reusing the old binder.
     */
    public static void unBindStep() {
        if (!isNotInit() && mBinder != null) {
            mContext.unbindService(mConn);
            mBinder.cancelBind();
            mBinder = null;
        }
    }

    public static void setHaveNotification(boolean ishas) {
        isHaveNotification = ishas;
    }

    public static boolean isHaveNotification() {
        return isHaveNotification;
    }

    /**
     * Builds an explicit intent for RemenberStepService. When no context is set, isNotInit throws
     * before the null branch can be reached.
     */
    private static Intent getIntent() {
        return isNotInit() ? null : new Intent(mContext, RemenberStepService.class);
    }

    /**
     * Throws when uninitialised and otherwise returns false, so it never returns true.
     */
    private static boolean isNotInit() {
        if (mContext == null) {
            throw new NullPointerException("StepUtils not init!");
        }
        return false;
    }

    /**
     * 保存每一个步数统计段的开始时间
     */
    public static void saveStepStartTime(long time) {
        SharedPreferences sp = SharedPreferencesHandler.getSharedPreferences(mContext);
        SharedPreferences.Editor mEditor = sp.edit();
        mEditor.putLong(STEP_START_TIME, time);
        // commit writes synchronously, so the value is stored when this returns.
        mEditor.commit();
    }

    public static long getStepStartTime() {
        SharedPreferences sp = SharedPreferencesHandler.getSharedPreferences(mContext);
        // -100 marks a missing value. On the first call the current time is saved and returned, so
        // later calls return that same stored time until it is overwritten.
        long time = sp.getLong(STEP_START_TIME, -100);
        if (time == -100) {
            time = System.currentTimeMillis();
            saveStepStartTime(time);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("MM:dd HH:mm:ss");
            Log.e("", "保存的起始时间：" + sdf.format(time));
        }
        return time;
    }

    /*三星手环专属代码开始>>>>>*/
    private static StepCountReporter mReporter;
    /**
     * Holds a single key: read permission on step count data.
     */
    private static Set<HealthPermissionManager.PermissionKey> mKeySet;
    private static HealthDataStore mStore;
    /**
     * Kept in a field because the OK button handler reads the error after this method has
     * returned.
     */
    private static HealthConnectionErrorResult mConnError;
    /**
     * 初始化并获取三星手环步数
     */
    public static void useSHealth(Activity mActivity) {
        // The service connection is built first, as initStep builds it. The context then replaces
        // any context from initStep. It must be an Activity, because the permission request and
        // the dialogs cast it.
        initStep(mActivity);
        mContext = mActivity;
        // Initialisation errors are only printed, and the code goes on to connect anyway.
        HealthDataService healthDataService = new HealthDataService();
        try {
            healthDataService.initialize(mActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set permissions
        mKeySet = new HashSet<HealthPermissionManager.PermissionKey>();
        mKeySet.add(new HealthPermissionManager.PermissionKey("com.samsung.health.step_count", HealthPermissionManager.PermissionType.READ));

        // Create a HealthDataStore instance and set its listener
        mStore = new HealthDataStore(mActivity, mConnectionListener);
        // Request the connection to the health data store
        mStore.connectService();
    }

    /**
     * 关闭三星手环
     */
    public static void onDestory() {
        // Needs a prior useSHealth call, because mStore is only assigned there.
        mStore.disconnectService();
    }

    /**
     * Show a dialog to handle the connection error
     */
    private static void showConnectionFailureDialog(HealthConnectionErrorResult error) {
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        String message = "Connection with S Health is not available";

        mConnError = error;
        // An error without a resolution keeps the generic message. Resolvable errors get a message
        // chosen by error code, and unlisted codes fall to the default case.
        if (mConnError.hasResolution()) {
            switch (error.getErrorCode()) {
                case 2:
                    message = "Please install S Health";
                    break;
                case 4:
                    message = "Please upgrade S Health";
                    break;
                case 6:
                    message = "Please enable S Health";
                    break;
                case 9:
                    message = "Please agree with S Health policy";
                    break;
                default:
                    message = "Please make S Health available";
                    break;
            }
        }
        alert.setMessage(message);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (mConnError.hasResolution()) {
                    // The resolution is started from mContext cast to an Activity, as set by
                    // useSHealth.
                    mConnError.resolve((Activity) mContext);
                }
            }
        });
        // Cancel is added only for resolvable errors. Otherwise OK is the only button and just
        // dismisses the dialog.
        if (error.hasResolution()) {
            alert.setNegativeButton("Cancel", null);
        }
        alert.show();
    }

    private final static HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult> mPermissionListener = new HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult>() {

        @Override
        public void onResult(HealthPermissionManager.PermissionResult result) {
            Log.d(APP_TAG, "Permission callback is received.");
            Map<HealthPermissionManager.PermissionKey, Boolean> resultMap = result.getResultMap();

            // If any permission is still denied after the user answers, only a notice is shown and
            // the reporter stays unstarted.
            if (resultMap.containsValue(Boolean.FALSE)) {
                showPermissionAlarmDialog();
            } else {
                mReporter.start();
            }
        }
    };

    private static void showPermissionAlarmDialog() {
        // No dialog is shown while the Activity held in mContext is finishing.
        if (((Activity) mContext).isFinishing()) {
            return;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

        alert.setTitle("Notice");
        alert.setMessage("All permissions should be acquired");
        alert.setPositiveButton("OK", null);
        alert.show();
    }
    /*<<<<<<三星手环专属代码结束*/

    /**
     * 是否为三星手机
     */
    public static boolean isSamsungDevice(Context mContext) {
        return false;
    }

    /**
     * Writes to the same updata_step.log as StepManager, so records from both are interleaved. It
     * uses the static context, so a context must have been set by initStep or useSHealth. Write
     * errors are printed and not rethrown.
     */
    public static void saveInfoToSdCard(String info) {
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
}
