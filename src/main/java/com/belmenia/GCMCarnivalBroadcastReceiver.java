package com.belmenia;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM messages and hands them to the notification service, GCMIntentService unless
 * Carnival.setNotificationClassOverride named another one. The device stays awake until the
 * service calls completeWakefulIntent. Every push reaches this receiver and the app's
 * GcmBroadcastReceiver: one carrying the app's own "sydetec" payload is left to the app's, so it
 * is not posted twice.
 */
public class GCMCarnivalBroadcastReceiver extends WakefulBroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.hasExtra("sydetec")) return;
        ComponentName comp = new ComponentName(context.getPackageName(), Carnival.getInstance().getNotificationClassOverride());
        startWakefulService(context, intent.setComponent(comp));
        setResultCode(Activity.RESULT_OK);
    }
}
