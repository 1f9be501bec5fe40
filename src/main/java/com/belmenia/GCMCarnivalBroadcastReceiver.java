package com.belmenia;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM messages and hands them to the notification service, GCMIntentService unless
 * Carnival.setNotificationClassOverride named another one. The device stays awake until the
 * service calls completeWakefulIntent.
 */
public class GCMCarnivalBroadcastReceiver extends WakefulBroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        ComponentName comp = new ComponentName(context.getPackageName(), Carnival.getInstance().getNotificationClassOverride());
        startWakefulService(context, intent.setComponent(comp));
        setResultCode(Activity.RESULT_OK);
    }
}
