/*
 * On any received broadcast, starts step counting through StepUtils. This happens only when the
 * context is non-null, the service flag is false and StepUtils.isSamsungDevice accepts the device.
 */
package com.brivevik.mydialogint.step;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null && !RemenberStepService.isServiceRunning) {
            if(StepUtils.isSamsungDevice(context)){
                StepUtils.initStep(context);
                StepUtils.startStep();
            }
        }
    }
}
