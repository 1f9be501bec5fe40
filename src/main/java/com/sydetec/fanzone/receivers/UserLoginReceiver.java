/*
 * Starts GcmRegistrationService on every broadcast this receiver gets, whatever the intent's
 * action or extras hold.
 */
package com.sydetec.fanzone.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sydetec.fanzone.services.GcmRegistrationService;

public class UserLoginReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, GcmRegistrationService.class));
    }
}
