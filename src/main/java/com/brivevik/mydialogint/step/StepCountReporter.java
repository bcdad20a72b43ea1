/*
 * Reads step records from the health data store, starting at a saved start time. It sums their
 * counts into 15-minute slots, uploads the slot totals as a comma-separated string, and moves the
 * saved start time forward. start registers an observer whose onChange does nothing, then performs
 * one read. The read result arrives in mListener, which does the bucketing, upload and start-time
 * update. If a slot or the read fails, the start time stays put and the same range is read again
 * later.
 */
package com.brivevik.mydialogint.step;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.brivevik.mydialogint.API_UpdataStep;
import com.samsung.android.sdk.healthdata.HealthDataObserver;
import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthDataResolver.Filter;
import com.samsung.android.sdk.healthdata.HealthDataResolver.ReadRequest;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthResultHolder;

import java.util.Calendar;

public class StepCountReporter {
    private final HealthDataStore mStore;
    private Context mContext;

    public StepCountReporter(HealthDataStore store, Context context) {
        mStore = store;
        mContext = context;
    }

    // Set a listener for step count value changes
    public void start() {
        HealthDataObserver.addObserver(mStore, "com.samsung.health.step_count", mObserver);
        readTodayStepCount();
    }

    // Read the step counts recorded since the saved start time
    private void readTodayStepCount() {
        HealthDataResolver resolver = new HealthDataResolver(mStore, null);

        // 获取上次记步的time
        long startTime = StepUtils.getStepStartTime();
        long endTime = System.currentTimeMillis();

        // Set time range from the saved start time to now
        Filter filter = Filter.and(Filter.greaterThanEquals("start_time", startTime),
                Filter.lessThanEquals("start_time", endTime));

        ReadRequest request = new ReadRequest.Builder()
                .setDataType("com.samsung.health.step_count")
                .setProperties(new String[]{"count", "start_time", "end_time"})
                .setFilter(filter)
                .build();

        // Send a request and set a callback
        try {
            // If sending the request throws, the error is only printed; nothing is uploaded and
            // the saved start time is unchanged.
            resolver.read(request).setResultListener(mListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns local midnight of the current day in the default calendar, with hours, minutes,
     * seconds and milliseconds zeroed.
     */
    private long getStartTimeOfToday() {
        Calendar today = Calendar.getInstance();

        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        return today.getTimeInMillis();
    }

    // Define callback for reading step count
    private final HealthResultHolder.ResultListener<HealthDataResolver.ReadResult> mListener = new HealthResultHolder.ResultListener<HealthDataResolver.ReadResult>() {
        @Override
        public void onResult(HealthDataResolver.ReadResult result) {
            Cursor c = null;
            String stepData = "";
            int[] arrayDatas = null;
            long startTime = StepUtils.getStepStartTime();
            long ENDTIME = -100l;
            try {
                c = result.getResultCursor();
                if (c != null) {
                    // sum the steps into 15-minute slots counted from startTime
                    while (c.moveToNext()) {
                        long endTime1 = c.getLong(c.getColumnIndex("end_time"));
                        int step = c.getInt(c.getColumnIndex("count"));
                        if (arrayDatas == null) {
                            // Counts only whole 15-minute slots from the start time to now,
                            // rounding down. For start 10:00 and now 10:40: 2,400,000 / 900,000 =
                            // 2 slots. It is sized on the first row only.
                            int length = (int) (Math.abs(startTime - System.currentTimeMillis()) / (15 * 60 * 1000) );
                            arrayDatas = new int[length];
                        }
                        // The slot is chosen by end time. With start 10:00, a record ending 10:20
                        // goes to index 1. One ending 10:35 gets index 2, which is past the array,
                        // so it is left out of this upload.
                        int index = (int) (Math.abs(endTime1 - startTime) / (15 * 60 * 1000));
                        if (index < arrayDatas.length) {
                            arrayDatas[index] += step;
                            // Tracks the end time of the last accepted record in cursor order,
                            // which becomes the next start time.
                            ENDTIME = endTime1;
                        }
                    }
                    if (arrayDatas != null) {
                        for (int i = 0; i < arrayDatas.length; i++) {
                            // Each slot adds a leading comma that substring(1) strips later: slots
                            // [0, 57] give ",0,57" and then "0,57".
                            stepData += ("," + arrayDatas[i]);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            // Empty when there were no rows or fewer than 15 minutes have passed since the start
            // (length 0). In that case nothing is uploaded and the start time stays put.
            if (!TextUtils.isEmpty(stepData)) {
                API_UpdataStep api_updataStep = new API_UpdataStep(mContext);
                api_updataStep.start(stepData.substring(1, stepData.length()));
                // If no record fell in a slot, ENDTIME stays -100 and the start time moves to the end
                // of the last slot uploaded, so later records are read next time.
                if (ENDTIME < 0)
                    StepUtils.saveStepStartTime(startTime + arrayDatas.length * (15 * 60 * 1000));
                else
                    StepUtils.saveStepStartTime(ENDTIME);
            }
        }
    };

    /**
     * True when the two times are at least 15 minutes apart, in either order.
     */
    private boolean isDataByTime(long startTime, long endStart) {
        long timeLong = Math.abs(startTime - endStart);
        if (timeLong >= 15 * 60 * 1000) {
            return true;
        } else
            return false;
    }

    /**
     * Returns one ",0" per whole 15-minute span, or one fewer when isHasSetp is true. For example,
     * 45 minutes gives count 3: ",0,0,0", or ",0,0" with steps.
     */
    private String autoFillZero(long startTime, long endStart, boolean isHasSetp) {
        String stepData = "";
        long timeLong = Math.abs(startTime - endStart);
        int count = (int) (timeLong / (15 * 60 * 1000));
        if (isHasSetp) {
            if (count > 1) {
                for (int i = 0; i < count - 1; i++) {
                    stepData += ",0";
                }
            }
        } else if (count > 0) {
            for (int i = 0; i < count; i++) {
                stepData += ",0";
            }
        }
        return stepData;
    }

    // Define a listener that responds to data store observer
    private final HealthDataObserver mObserver = new HealthDataObserver(null) {
        @Override
        public void onChange(String dataTypeName) {
        }
    };
}
