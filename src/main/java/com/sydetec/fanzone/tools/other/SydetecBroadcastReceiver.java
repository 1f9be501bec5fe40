/*
 * Turns a received broadcast into a status-bar notification. The text comes from the intent's
 * alarm_message extra, the title from the app name string, and a raw sound bundled with the app
 * plays with it.
 */
package com.sydetec.fanzone.tools.other;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.sydetec.apps.fanzone.R;

public class SydetecBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTIVITY_CHECKIN = "activity_checkin";
    public static final String INTENT_KEY_NOTIFICATION_MESSAGE = "INTENT_KEY_NOTIFICATION_MESSAGE";


    @Override
    public void onReceive(Context context, Intent intent) {
        String intentMessage = intent.getExtras().getString("alarm_message");

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.app_icon);
        mBuilder.setContentTitle(context.getResources().getString(com.belmenia.R.string.app_name));
        mBuilder.setContentText(intentMessage);

        // An android.resource URI built from the package name and the raw resource id points the
        // notification at the app's own sound file.
        Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.reminder_alarm);
        mBuilder.setSound(soundUri);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification is posted with id 0, so a new alarm replaces the one still shown
        // instead of adding another.
        mNotificationManager.notify(0, mBuilder.getNotification());
    }
}
