package com.sydetec.android.sdk.analytics.base;

import com.facebook.AppEventsLogger;
import com.facebook.internal.Utility;
import com.sydetec.android.sdk.application.base.SydetecActivity;

/**
 * This class is used in order to register the start session in the activity life cycle
 */
public abstract class AnalyticsActivity extends SydetecActivity {
    /**
     * Gets the activity name
     *
     * @return The activity name
     */
    public abstract String getActivityName();

    /**
     * Start the session of the current activity
     */
    @Override
    protected void onStart() {
        // Workers hear about the start after the superclass runs. A page view with no extra data
        // is logged only when the subclass returns a non-null name.
        super.onStart();
        // Forward the activity start to the different analytics workers
        Analytics.getInstance().activityStart(this);
        if (getActivityName() != null) {
            Analytics.getInstance().logPageView(getActivityName(), null);
        }
    }

    /**
     * On resuming the activity
     */
    @Override
    protected void onResume() {
        super.onResume();
        // App activation is reported to the Facebook SDK only when an application id is found in
        // the metadata.
        if (Utility.getMetadataApplicationId(this) != null) {
            AppEventsLogger.activateApp(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Forward the activity stop to the different analytics workers
        Analytics.getInstance().activityStop(this);
    }
}
