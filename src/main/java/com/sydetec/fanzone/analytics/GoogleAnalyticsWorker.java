/*
 * Forwards the app's analytics calls to Google Analytics through EasyTracker. startSession must
 * run first to give EasyTracker its context. Page views and events are dropped silently while no
 * tracker exists, and activity start and stop calls are passed straight through.
 */
package com.sydetec.fanzone.analytics;

import android.app.Activity;
import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.sydetec.android.sdk.analytics.base.Analytics;
import com.sydetec.android.sdk.analytics.base.AnalyticsWorker;

import java.util.Map;

/**
 * Analytics worker implementation for Google. It requires the proper init and settings of everything it needs to be ready to use :
 * to get more informations visit the Developer section of the Google Analytics page on the web.
 */

public class GoogleAnalyticsWorker extends AnalyticsWorker {
    private Context context;

    /**
     * A null context is rejected at once, because startSession later hands it to EasyTracker.
     */
    public GoogleAnalyticsWorker(Context context) {
        if (context == null) {
            throw new NullPointerException("Cannot use a null context to initialize the worker");
        }

        this.context = context;
    }

    @Override
    public void startSession() {
        EasyTracker.getInstance().setContext(context);
    }

    @Override
    public boolean canStartSession() {
        // Always true, so the worker never refuses a session.
        return true;
    }

    @Override
    public void logError(String uid, String description, Throwable error) {
    }

    @Override
    public void logPageView(String pageURI, Map<String, String> associations) {
        if (EasyTracker.getTracker() != null) {
            EasyTracker.getTracker().sendView(pageURI);
        }
    }

    @Override
    public void logEvent(String action, String label, Map<String, String> associations) {
        if (EasyTracker.getTracker() != null) {
            String associationDebugString = null;

            if (associations != null) {
                associationDebugString = associations.toString();
            }
            // The arguments fill the tracker's category, action, label and value slots: action
            // becomes the category, label becomes the action, and the associations' toString
            // becomes the label. A null map sends a null label, and the value is fixed at -1.
            EasyTracker.getTracker().sendEvent(action, label, associationDebugString, -1L);
        }
    }

    @Override
    public void activityStart(Activity activity) {
        EasyTracker.getInstance().activityStart(activity);
    }

    @Override
    public void activityStop(Activity activity) {
        EasyTracker.getInstance().activityStop(activity);
    }

    @Override
    public void setUserIdentifier(String userID) {
    }

    @Override
    public void setUserAge(int age) {
    }

    @Override
    public void setUserGender(Analytics.GENDER gender) {
    }
}
