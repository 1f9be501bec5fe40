/*
 * Passes every incoming GCM intent to GcmIntentService while holding a wake lock.
 */
package com.sydetec.fanzone.notifications;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM messages and hands them to GcmIntentService, keeping the device awake until the
 * service calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The explicit component sends the same intent, extras intact, to the service in this
        // app's package.
        ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        startWakefulService(context, intent.setComponent(comp));
        // Gives the broadcast sender RESULT_OK as the result of this broadcast.
        setResultCode(Activity.RESULT_OK);
    }
}
