/*
 * Static helpers for tests that drive the whole app: launching from the launcher, opening whatever
 * activity a screen started, resetting login state, waiting until the app stops sending requests,
 * tapping views and waiting for alerts. Time mostly moves by advancing Robolectric's main looper;
 * settle also sleeps on the wall clock and counts the server's requests. logOut and settle are
 * meant to run between tests so that static login state and late calls do not carry over into the
 * next test.
 */
package com.sydetec.fanzone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.facebook.Session;
import com.sydetec.android.sdk.SdkTestSupport;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.internal.managers.CredentialManager;
import com.sydetec.android.sdk.managers.LoginManager;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AppServer;

/**
 * For tests that run the app as a user does. A test class reads SERVER in its @BeforeClass: that
 * starts the server stand-in and points the app at it before Robolectric creates SydetecApp.
 */
public final class AppTestSupport {

    public static final AppServer SERVER = SdkTestSupport.server();

    private AppTestSupport() {
    }

    /** Starts the app from its launcher and returns the screen it opens after its delay. */
    public static Activity launch() {
        // setup() runs the launcher through create, start, postCreate, resume and visible.
        Activity launcher = Robolectric.buildActivity(FanzoneLauncherActivity.class).setup().get();
        // Advances the main looper's clock by two seconds so the launcher's delayed start of its
        // next screen runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return next(launcher);
    }

    /** Opens the activity that the given one asked for last, or null when it asked for none. */
    @SuppressWarnings("unchecked")
    public static Activity next(Activity activity) {
        // getNextStartedActivity consumes the intent, so a second call returns the one started
        // after it, or null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            // The cast is unchecked, hence the SuppressWarnings; a class that cannot be found
            // becomes an unchecked exception.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Forgets the signed-in user, the saved token and the cached Facebook session, so the next app start is
     * a fresh install (they live in static fields that outlast a test).
     */
    public static void logOut() {
        // CredentialManager.reset and a new Session both need the app's context, so they are
        // skipped until an app has run; the two resets below always run.
        if (Sydetec.getSharedInstance().getContext() != null) { // else no app has run yet
            CredentialManager.reset();
            new Session(RuntimeEnvironment.getApplication()).closeAndClearTokenInformation();
        }
        LoginManager.getSharedInstance().setUser(null);
        Session.setActiveSession(null);
    }

    /** Lets the app finish its calls (no new request for a second), so none runs into the next test. */
    public static void settle() throws InterruptedException {
        // -1 can never equal a request count, so the first round always records the count and
        // starts the quiet timer.
        int seen = -1;
        long quietSince = 0;
        // Each 20 ms round drains the main looper first, so callbacks that send follow-up requests
        // run. The loop ends once the count has not changed for more than a second; for example,
        // counts of 3 at 0 ms and 4 at 400 ms, then nothing more, end it at about 1420 ms. After
        // 20 s it returns without failing.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (SERVER.requests().size() != seen) {
                seen = SERVER.requests().size();
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 1000) {
                break;
            }
        }
    }

    /** Taps a view the user can see and use. */
    public static void tap(View view) {
        // performClick calls the listener even on a hidden or disabled view, so these checks stop
        // a test from doing what a user could not.
        assertTrue("visible", view.isShown());
        assertTrue("enabled", view.isEnabled());
        view.performClick();
    }

    /** Waits for an alert other than the given one (past any progress dialog) and returns it. */
    public static AlertDialog awaitAlert(final AlertDialog previous) {
        // The identity comparison with previous means a second alert that looks the same as the
        // first still counts. ProgressDialog is a subclass of AlertDialog, so it is excluded by
        // name.
        SdkTestSupport.await(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            return latest != null && latest != previous && !(latest instanceof ProgressDialog) && latest.isShowing();
        });
        // Reads the latest dialog again rather than the one the condition saw.
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
