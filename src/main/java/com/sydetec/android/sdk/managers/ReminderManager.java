package com.sydetec.android.sdk.managers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Schedules, finds and cancels alarms that send their trigger intent as a broadcast. An alarm is
 * identified by request code 0 plus an equal trigger intent.
 */
public class ReminderManager {

    /**
     * Clears the given alarm (if it was set)
     * @param trigger     the alarm Intent
     * @param c           the {@link Context}
     * @return            true if an alarm was set and deleted, false otherwise
     */
    public static boolean cancelAlarm(Intent trigger, Context c) {
        PendingIntent pending = getAlarm(trigger, c);

        if (pending == null) {
            return false;
        }

        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pending);
        // The PendingIntent itself is cancelled too, so a later getAlarm with the same trigger
        // returns null.
        pending.cancel();
        return true;
    }

    /**
     * Returns the pending intent of an alarm already set with this trigger, or null if there is none
     */
    public static PendingIntent getAlarm(Intent trigger, Context c) {
        // WARNING: DO NOT MAKE MODIFICATIONS TO THE TRIGGER INTENT
        // modifying the trigger will make this method not find the
        // alarm that has already been set
        return PendingIntent.getBroadcast(c, 0, trigger, PendingIntent.FLAG_NO_CREATE);
    }

    /**
     * Sets an alarm for the given calendar with the given trigger.
     */
    public static void setAlarm(Context c, Calendar date, Intent trigger) {
        // A null or past date is ignored silently and nothing is scheduled.
        if (date == null || date.before(Calendar.getInstance())) {
            return;
        }

        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent, so setting again with an equal
        // trigger moves the existing alarm rather than adding a second one.
        PendingIntent pending = PendingIntent.getBroadcast(c, 0, trigger, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        // Wall-clock time; the alarm wakes the device.
        am.set(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(), pending);
    }
}
