package com.sydetec.android.sdk.application.base;

import android.support.v4.app.FragmentActivity;

/**
 * Reports each resume, pause and stop to SydetecApplication. Subclasses that override these
 * methods must call super, or the counts drift.
 */
public class SydetecActivity extends FragmentActivity {
    @Override
    protected void onResume() {
        super.onResume();
        SydetecApplication.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SydetecApplication.activityPaused();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SydetecApplication.activityStopped();
    }
}
