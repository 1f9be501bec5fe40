/*
 * Shows one web page full screen in a WebView, opened through intents built by the static factory
 * methods, which carry the URL and an optional auto-close flag as extras. onCreate sets
 * orientation from a tablet resource flag and reads the extras. A blank URL finishes the activity
 * at once; otherwise it enables JavaScript, keeps link navigation inside the view and loads the
 * page. With auto-close on, a one-shot timer shows a countdown dialog after 15 seconds that
 * finishes the activity when it ends; tapping the dialog dismisses it instead. onDestroy cancels
 * any pending timer, and onStart/onStop keep a shared activity counter in step.
 */
package com.sydetec.android.modules.tools.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sydetec.android.components.dialog.AutoCloseDialog;
import com.sydetec.android.components.dialog.AutoCloseDialogListener;
import com.sydetec.android.modules.R;
import com.sydetec.android.modules.tools.utils.SydetecAppUtils;
import com.sydetec.android.sdk.SydetecUtils;
import com.sydetec.android.sdk.analytics.base.AnalyticsActivity;

import java.util.Timer;
import java.util.TimerTask;

public class WebViewActivity extends AnalyticsActivity {

    /**
     * Both keys are prefixed with the canonical class name so these extras cannot clash with keys
     * other components put on the same intent.
     */
    private static final String KEY_INTENT_URL = WebViewActivity.class.getCanonicalName() + "::KEY_INTENT_URL";

    private static final String KEY_INTENT_AUTO_CLOSE = WebViewActivity.class.getCanonicalName() + "::KEY_INTENT_AUTO_CLOSE";

    private WebView webView;

    /**
     * Timer and task are both null whenever no auto-close is pending, which cancelAutoCloseTimer
     * relies on to make repeated cancels harmless.
     */
    private Timer autoCloseTimer = null;
    private TimerTask autoCloseTimerTask = null;

    public static Intent getIntentForUrl(Context ctx, String url, Boolean autoClose) {
        Intent i = new Intent(ctx, WebViewActivity.class);
        i.putExtra(KEY_INTENT_URL, url);
        // A null flag leaves the extra out entirely, so onCreate falls back to its default of
        // false.
        if (autoClose != null) {
            i.putExtra(KEY_INTENT_AUTO_CLOSE, autoClose);
        }
        return i;
    }

    public static Intent getIntentForUri(Context ctx, Uri uri, Boolean autoClose) {
        // The Uri is turned into its string form, so it must not be null.
        return getIntentForUrl(ctx, uri.toString(), autoClose);
    }

    public static Intent getIntentForUrl(Context ctx, String url) {
        return getIntentForUrl(ctx, url, null);
    }

    public static Intent getIntentForUri(Context ctx, Uri uri) {
        return getIntentForUrl(ctx, uri.toString(), null);
    }

    @SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tablet resource flag picks landscape on tablets and portrait elsewhere.
        if (getResources().getBoolean(R.bool.kw_is_tablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // now setup view

        setContentView(R.layout.activity_webview);
        webView = (WebView) findViewById(R.id.fullscreen_webview);

        // getExtras() returns null for an intent with no extras, so the activity expects the
        // factory methods, which always put the URL key.
        String url = getIntent().getExtras().getString(KEY_INTENT_URL);
        boolean autoClose = getIntent().getExtras().getBoolean(KEY_INTENT_AUTO_CLOSE, false);

        // A missing or whitespace-only URL, e.g. "  " trimming to length 0, ends the activity
        // before any settings, timer or loading are set up.
        if ((url == null) || (url.trim().length() == 0)) {
            finish();
            return;
        }

        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps followed links inside this
                // WebView instead of handing them to another app.
                view.loadUrl(url);
                return true;
            }
        });

        // The timer starts before the page loads, so the 15 seconds count from creation, not from
        // when the page finishes.
        if (autoClose)
            setupAutoCloseTimer();

        webView.loadUrl(url);
    }

    private void cancelAutoCloseTimer() {
        if (autoCloseTimerTask != null) {
            autoCloseTimerTask.cancel();
            autoCloseTimerTask = null;
        }

        if (autoCloseTimer != null) {
            autoCloseTimer.cancel();
            autoCloseTimer = null;
        }
    }

    private void setupAutoCloseTimer() {
        // Cancelling first means a repeated call replaces the old timer rather than leaving two
        // running.
        cancelAutoCloseTimer();

        autoCloseTimerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the Timer's own background thread, so showing the
                // dialog is posted to the UI thread.
                SydetecUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        AutoCloseDialog dialog = new AutoCloseDialog();
                        dialog.setListener(new AutoCloseDialogListener() {
                            @Override
                            public void onDialogTapped(AutoCloseDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onCountDownEnded(AutoCloseDialog dialog) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        dialog.setAutoCloseDisplayText(getString(R.string.auto_close_dialog_message));
                        dialog.displayAutoCloseProgress(getSupportFragmentManager());
                    }
                });
            }
        };

        autoCloseTimer = new Timer();
        // One-shot delay of 15000 ms, i.e. 15 seconds; the task runs once and is not rescheduled.
        autoCloseTimer.schedule(autoCloseTimerTask, 15000);
    }

    @Override
    public String getActivityName() {
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Increment here and decrement in onStop pair up, so the counter rises by one for each
        // started activity and falls when it stops.
        SydetecAppUtils.incrementActivityCount();
    }

    @Override
    protected void onStop() {
        super.onStop();

        SydetecAppUtils.decrementActivityCount();
    }

    @Override
    protected void onDestroy() {
        // Cancelling before the superclass teardown stops a still-pending task from trying to show
        // a dialog on a destroyed activity.
        cancelAutoCloseTimer();
        super.onDestroy();
    }
}
