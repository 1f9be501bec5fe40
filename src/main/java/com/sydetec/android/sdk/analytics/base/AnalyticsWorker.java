package com.sydetec.android.sdk.analytics.base;

import android.app.Activity;

import java.util.Map;

/**
 * Contract for one analytics backend, driven by Analytics. startSession is called only after
 * canStartSession returned true. A worker returning false is dropped and gets no further calls.
 * logError can also arrive before any session has started, from the uncaught-exception handler on
 * the crashing thread. Duplicate registration is detected with equals.
 */
public abstract class AnalyticsWorker {

    /**
     * If the analytics information can be sent to the web server/hosting provider
     *
     * @return True if can send information, False otherwise.
     */
    public abstract boolean canStartSession();

    /**
     * Starts the session
     */
    public abstract void startSession();

    /**
     * Logs the information about the page view
     *
     * @param pageName The name of the page.
     * @param data Map of data to be attached to the page view
     */
    public abstract void logPageView(String pageName, Map<String, String> data);

    /**
     * Logs the event.
     *
     * @param eventName The name of the event.
     * @param actionResult The result of the action
     * @param data Map of data to be attached to the event
     */
    public abstract void logEvent(String eventName, String actionResult, Map<String, String> data);

    /**
     * Logs the error.
     *
     * @param title The title of the error.
     * @param message The message of the error.
     * @param throwable Instance of throwable.
     */
    public abstract void logError(String title, String message, Throwable throwable);

    /**
     * Sets the authenticated user.
     *
     * @param identifier User identifier
     */
    public abstract void setUserIdentifier(String identifier);

    /**
     * Sets the user age.
     *
     * @param age User age
     */
    public abstract void setUserAge(int age);

    /**
     * Sets the gender of the user.
     *
     * @param gender User gender
     */
    public abstract void setUserGender(Analytics.GENDER gender);

    /**
     * Called when an activity starts.
     *
     * @param activity The activity.
     */
    public abstract void activityStart(Activity activity);

    /**
     * Called when an activity stops.
     *
     * @param activity The activity.
     */
    public abstract void activityStop(Activity activity);
}
