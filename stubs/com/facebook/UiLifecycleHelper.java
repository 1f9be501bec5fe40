/*
 * Stand-in for the Facebook Android SDK 3.x UiLifecycleHelper. The stand-in Session is process-wide
 * and reports to each request's own callback, and it starts no login activity, so the helper has
 * nothing to restore, save or forward: its lifecycle methods do nothing.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

    private final Activity activity;
    /**
     * Kept but never called; only the callbacks on each open or permission request hear status.
     */
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
