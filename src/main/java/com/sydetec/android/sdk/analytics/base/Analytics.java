package com.sydetec.android.sdk.analytics.base;

import android.app.Activity;
import android.util.Log;

import com.sydetec.android.sdk.SydetecUtils;
import com.sydetec.android.sdk.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Manages analytics workers.
 * It is the bridge between the analytics calls call and the different analytics services
 */
public class Analytics implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "SydetecAnalytics";

    private boolean hasStarted;

    private List<AnalyticsWorker> analyticsWorkerInstances = new ArrayList<>();

    private Thread.UncaughtExceptionHandler mainExceptionHandler;

    private static Analytics sharedInstance = null;    // Shared instance

    /**
     * Explicit constructor.
     *
     * Sets the uncaughtException of the main thread.
     */
    private Analytics() {
        // The swap runs inside a runnable posted to the UI thread, so the UI thread's handler is
        // the one captured and replaced, whichever thread first calls getInstance.
        if (mainExceptionHandler == null) {
            SydetecUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // The previous handler is stored before this instance replaces it, so
                    // uncaughtException can pass each crash on to it.
                    mainExceptionHandler = Thread.currentThread().getUncaughtExceptionHandler();
                    Thread.currentThread().setUncaughtExceptionHandler( Analytics.this);
                }
            });
        }
    }

    /**
     * Synchronized so that concurrent first calls create one instance and request only one handler
     * swap.
     */
    public static synchronized Analytics getInstance() {
        if(sharedInstance == null) {
            sharedInstance = new Analytics();
        }

        return sharedInstance;
    }

    /**
     * Registers analytics instances
     *
     * @param worker Instance of AnalyticsWorker
     */
    public void registerAnalyticsWorker(AnalyticsWorker worker) {
        // Workers are accepted only before startSession. Null workers and workers already in the
        // list (compared by equals) are ignored without any error.
        if (this.verifyNotStarted(false) && worker != null && !this.analyticsWorkerInstances.contains(worker)) {
            this.analyticsWorkerInstances.add(worker);
        }
    }

    /**
     * Verifies if the session has already been started.
     *
     * @param set If a session should be set after the verifications.
     *
     * @return True if the session had not been started yet, false otherwise.
     */
    private synchronized boolean verifyNotStarted(boolean set) {
        // Check and set happen under the instance lock, so of two concurrent startSession calls
        // only one can pass. Once started, this logs and returns false.
        if (this.hasStarted) {
            Log.e(TAG, this.getClass().getSimpleName() + " has already been started");
            return false;
        } else if (set) {
            this.hasStarted = true;
        }
        return true;
    }

    /**
     * Checks if the session has already been launched
     *
     * @return True if the session was launched, false otherwise
     */
    private synchronized boolean verifyStarted() {
        if ( ! this.hasStarted) {
            Log.e(TAG, "We have not been started, please call startSession first");
        }
        return this.hasStarted;
    }

    /**
     * Starts the session for all the analytics instances.
     */
    public void startSession() {
        // The started flag is set before any worker starts, so registrations are refused from here
        // on, even while this loop runs.
        if ( ! verifyNotStarted(true)) {
            return;
        }

        for (Iterator<AnalyticsWorker> iterator = this.analyticsWorkerInstances.iterator(); iterator.hasNext(); ) {
            AnalyticsWorker currentAnalyticsWorker = iterator.next();
            // Workers that refuse to start are removed from the list, so every later forwarding
            // loop reaches only workers whose session was started.
            if (currentAnalyticsWorker == null || !currentAnalyticsWorker.canStartSession()) {
                iterator.remove();
            } else {
                currentAnalyticsWorker.startSession();
            }
        }
    }

    /**
     * Sends an exception to the different analytics services using the error log.
     *
     * @param throwable Instance of Throwable
     */
    private void uncaughtExceptionHandler(final Throwable throwable) {
        // This has no verifyStarted guard. A crash before startSession reaches every registered
        // worker, including ones that would later be dropped.
        for (AnalyticsWorker analyticsWorker : analyticsWorkerInstances) {
            analyticsWorker.logError("Uncaught Exception", throwable.getMessage(), throwable);
        }
    }

    /**
     * Logs a page view to all the analytics workers.
     *
     * @param pageName The name of the page.
     * @param data Map of data to be attached to the page view
     */
    public void logPageView(String pageName, Map<String, String> data) {
        // Calls made before startSession are dropped with an error log, not queued.
        if (verifyStarted()) {
            for (AnalyticsWorker analyticsWorker : analyticsWorkerInstances) {
                analyticsWorker.logPageView(pageName, data);
            }
        }
    }

    /**
     * Logs an event to all the analytics workers.
     *
     * @param eventName The name of the event.
     * @param actionParamName The action of the event.
     * @param data Map of data to be attached to the event
     */
    public void logEvent(String eventName, String actionParamName, Map<String, String> data) {
        if (verifyStarted()) {
            for (AnalyticsWorker analyticsWorker : analyticsWorkerInstances) {
                analyticsWorker.logEvent(eventName, actionParamName, data);
            }
        }
    }

    /**
     * Logs an event to all the analytics workers, attaching the error message if any.
     *
     * @param eventName The name of the event.
     * @param actionParamName The result of the action.
     * @param data Map of data to be attached to the event
     * @param error The error to attach, may be null
     */
    public void logEvent(String eventName, String actionParamName, Map<String, String> data, Error error) {
        // A non-null map from the caller is changed in place. A null map is replaced by a new one
        // so the error message is still sent.
        if (verifyStarted()) {
            // Send error as error key value
            if (error != null) {
                if (data == null) {
                    data = new HashMap<>();
                }
                data.put("key_error", error.getMessage());
            }

            for (AnalyticsWorker analyticsWorker : analyticsWorkerInstances) {
                analyticsWorker.logEvent(eventName, actionParamName, data);
            }
        }
    }

    /**
     * Sets the logged in user on all the analytics workers.
     *
     * @param sydetecUser The logged in user
     */
    public void userLogin(User sydetecUser) {
        if (verifyStarted() && sydetecUser != null) {
            GENDER gender = GENDER.UNKNOWN;
            // Matching is exact and case-sensitive. Any value other than "M" or "F", including
            // null, becomes UNKNOWN.
            if ("M".equals(sydetecUser.getGender())) {
                gender = GENDER.MALE;
            } else if ("F".equals(sydetecUser.getGender())) {
                gender = GENDER.FEMALE;
            }

            for (AnalyticsWorker analyticsWorker : analyticsWorkerInstances) {
                analyticsWorker.setUserIdentifier(sydetecUser.getIdentifier());
                analyticsWorker.setUserAge(sydetecUser.getAge());
                analyticsWorker.setUserGender(gender);
            }
        }
    }

    /**
     * Logs the fact that a user has logged out
     */
    public void userLogout() {
        if (verifyStarted()) {
            // Sets each worker to the values meaning no user: null identifier, age 0 and UNKNOWN
            // gender.
            for (AnalyticsWorker analyticsWorker : analyticsWorkerInstances) {
                analyticsWorker.setUserIdentifier(null);
                analyticsWorker.setUserAge(0);
                analyticsWorker.setUserGender(GENDER.UNKNOWN);
            }
        }
    }

    /**
     * Forwards the activity start to all the analytics workers
     *
     * @param activity The activity.
     */
    public void activityStart(Activity activity) {
        if (verifyStarted()) {
            // Forwards the activity start to all the analytics workers
            for (AnalyticsWorker analyticsWorker : analyticsWorkerInstances) {
                analyticsWorker.activityStart(activity);
            }
        }
    }

    /**
     * Activity stop for all the analytics.
     *
     * @param activity The activity.
     */
    public void activityStop(Activity activity) {
        if (verifyStarted()) {
            // Forwards the activity stop to all the analytics workers
            for (AnalyticsWorker analyticsWorker : analyticsWorkerInstances) {
                analyticsWorker.activityStop(activity);
            }
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Any failure in the workers is swallowed so the crash still reaches the previously
        // installed handler.
        try {
            uncaughtExceptionHandler(ex);
        } catch (Throwable e) {
            // We don't want to cause an exception when logging to an exception
        }
        // Always forwards, so the handler captured in the constructor still sees every crash after
        // the workers have logged it.
        mainExceptionHandler.uncaughtException(thread, ex);
    }

    public enum GENDER {
        MALE, FEMALE, UNKNOWN
    }
}
