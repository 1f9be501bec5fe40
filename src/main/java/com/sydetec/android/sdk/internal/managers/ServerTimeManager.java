/*
 * Estimates how far the device clock is from the server's, in milliseconds, by averaging the
 * difference between local time and HTTP Date headers. All methods synchronize on the class, which
 * also keeps the shared date format in use by one thread at a time. lockDeltaTime can freeze the
 * reported average.
 */
package com.sydetec.android.sdk.internal.managers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ServerTimeManager {

    private final static boolean DEBUG = false;

    private static int headerDateCaptures = 0;
    private static long totalOfDeltas = 0L;
    private static long lockedDeltaTime = 0L;
    private static boolean deltaTimeLocked = false;
    private static final int MaxHeaderDateCaptures = 100;
    // HTTP date headers always use English day and month names
    private static SimpleDateFormat headerDateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.US);
    static long lastReportedDeltaTime = -1L;

    public static synchronized void restartDeltaTimeDetermination() {
        headerDateCaptures = 0;
        totalOfDeltas = 0L;
    }

    public static synchronized void registerDeltaTime(String dateAsString) {
        // The check comes before the increment, so up to 101 samples are summed; null dates and
        // unparseable ones are ignored.
        if (headerDateCaptures > MaxHeaderDateCaptures
                || dateAsString == null)
            return;

        Date now = new Date();
        try {
            Date serverDate = headerDateFormat.parse(dateAsString);
            // A positive delta means the local clock is ahead of the server.
            long delta = now.getTime() - serverDate.getTime();
            totalOfDeltas += delta;
            headerDateCaptures++;
        } catch (ParseException exc) {

        }
    }

    /**
     * This will prevent change of the delta time even by receiving new date headers from the server.
     *
     * @param lock true to freeze the current average delta, false to release it
     */
    public static synchronized void lockDeltaTime(boolean lock) {
        if (lock) {
            // The average is taken while still unlocked, so the live value is the one frozen.
            // Samples registered while locked still accumulate, but they are not reported until
            // the lock is released.
            lockedDeltaTime = getAverageTimeDelta();
        }
        deltaTimeLocked = lock;
    }

    public static synchronized long getAverageTimeDelta() {
        long deltaTime;
        if (deltaTimeLocked) {
            deltaTime = lockedDeltaTime;
        } else {
            if (headerDateCaptures == 0) {
                deltaTime = 0L;
            } else {
                // This is an integer mean; for example, deltas of 1500 and 2500 ms give 4000 / 2 =
                // 2000 ms.
                deltaTime = totalOfDeltas / headerDateCaptures;

                if (deltaTime != lastReportedDeltaTime) {
                    lastReportedDeltaTime = deltaTime;
                }
            }
        }

        return deltaTime;
    }
}
