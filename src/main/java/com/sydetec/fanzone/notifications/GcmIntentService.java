/*
 * Turns incoming GCM data messages into system notifications that reopen
 * OnBoardTabFragmentActivity with the original push bundle. onHandleIntent passes non-empty data
 * messages to sendNotification. That method pulls the Sydetec JSON out of the bundle, wraps the
 * whole bundle in a PendingIntent for the tab activity, and posts the notification under a random
 * id. Whenever the intent carries extras, completeWakefulIntent runs after that work, whether or
 * not a notification was posted.
 */
package com.sydetec.fanzone.notifications;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.belmenia.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.SydetecUtils;
import com.sydetec.android.sdk.notifications.NotificationUtils;
import com.sydetec.fanzone.onboard.OnBoardTabFragmentActivity;

import java.util.Random;

import org.json.JSONObject;

public class GcmIntentService extends IntentService
{
    /**
     * Shared by every service instance; each draw supplies both the notification id and the
     * PendingIntent request code.
     */
    private static Random random = new Random();
    /**
     * Extra name under which the raw GCM bundle rides on the target intent;
     * OnBoardTabFragmentActivity reads it back with getBundleExtra.
     */
    public static String SYDETEC_BUNDLE_NOTIF_KEY = "SYDETEC_BUNDLE_NOTIF_KEY";
    /**
     * Looked up with optString in the JSON parsed from the "sydetec" extra.
     */
    public static String SYDETEC_NOTIF_EVENT_KEY = "e";
    /**
     * The "sydetec" extra holds a JSON string that
     * OnBoardTabFragmentActivity.checkNotificationInfo parses. Inside that JSON, "e" is the event
     * id.
     */
    public static String SYDETEC_NOTIF_NOTIF_INFO_KEY = "sydetec";


    public GcmIntentService()
    {
        // IntentService uses this name for its worker thread.
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        Log.i(SydetecUtils.getLogTag(this), "Received intent: " + intent);

        Bundle extras = intent.getExtras();
        if (extras != null)
        {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

            String messageType = gcm.getMessageType(intent);

            // Only non-empty regular messages produce a notification; other GCM message types go
            // straight to the wakeful completion below.
            if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
            {
                sendNotification(extras);
            }

            // Runs after sendNotification returns, so the wakeful hand-off from
            // GcmBroadcastReceiver ends only once the notification work is done.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    private void sendNotification(Bundle bundle)
    {
        // A null result means the bundle carries no Sydetec payload, so nothing is shown.
        JSONObject sydetec_message = NotificationUtils.getSydetecGCM(bundle);

        if (sydetec_message != null)
        {
            String message = NotificationUtils.getSydetecMessage(getResources(), sydetec_message);

            Intent targetIntent = new Intent(this, OnBoardTabFragmentActivity.class);
            targetIntent.putExtra(SYDETEC_BUNDLE_NOTIF_KEY, bundle);
            // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing tab activity; that
            // activity reads the bundle in onCreate or onNewIntent.
            targetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The notification's id is its PendingIntent's request code, so each notification
            // keeps its own bundle.
            int id = random.nextInt();
            // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent, which only
            // exists when two random ids happen to collide.
            PendingIntent contentIntent = PendingIntent.getActivity(this, id, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // A payload whose text can't be extracted is logged and no notification is posted.
            if (message == null)
            {
                Log.w(SydetecUtils.getLogTag(this), "Can't extract message from Sydetec: " + sydetec_message.toString());
            }
            else
            {
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // Falls back to an empty title when the app_name resource cannot be found.
                String title = "";
                try
                {
                    title = getString(R.string.app_name);
                }
                catch (Resources.NotFoundException  e)
                {
                    Log.w(SydetecUtils.getLogTag(this), e.getMessage());
                }

                // The sound is addressed as an android.resource URI built from the SDK context's
                // package name and the raw resource id.
                Uri sound = Uri.parse("android.resource://" + Sydetec.getSharedInstance().getContext().getPackageName() + "/" + com.sydetec.apps.fanzone.R.raw.push_notification);

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                        .setContentTitle(title)
                        .setSmallIcon(com.sydetec.apps.fanzone.R.drawable.app_icon)
                        .setSound(sound)
                        .setContentText(message);

                mBuilder.setContentIntent(contentIntent);
                // Distinct random ids make each push a separate notification instead of replacing
                // the previous one.
                mNotificationManager.notify(id, mBuilder.build());
            }
        }
    }
}
