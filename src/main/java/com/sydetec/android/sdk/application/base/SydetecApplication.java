/*
 * Tracks whether the app's activities are in the foreground using static counters that
 * SydetecActivity updates on each resume, pause and stop. A resume that arrives while
 * activityCount is zero sends a local broadcast with the foreground action. onPauseCount holds
 * pauses not yet matched by a resume or stop.
 */
package com.sydetec.android.sdk.application.base;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.receiver.ReceiverUtils;

public class SydetecApplication extends Application {

    private static boolean activityVisible;

    private static int activityCount = 0;
    private static int onPauseCount = 0;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
        if (activityCount == 0) {
            LocalBroadcastManager.getInstance(Sydetec.getSharedInstance().getContext())
                    .sendBroadcast(new Intent(ReceiverUtils.INTENT_KEY_ACTION_FOREGROUND));
        }

        // A pause then a resume takes onPauseCount from 1 to 0 and leaves activityCount unchanged.
        if (onPauseCount > 0) {
            // We had an activity that we paused rather stopped, we just removed that deficit
            onPauseCount --;
        } else {
            activityCount ++;
        }
    }

    public static void activityPaused() {
        activityVisible = false;
        onPauseCount ++;
    }

    public static void activityStopped() {
        // A stop with no pending pause changes neither count.
        if (onPauseCount > 0) {
            onPauseCount--;
            activityCount--;
        }
    }
}
