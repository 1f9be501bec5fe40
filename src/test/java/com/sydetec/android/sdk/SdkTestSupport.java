/*
 * Shared setup for the SDK and app tests. server() starts one AppServer per JVM on first use and
 * publishes its url in the sydetec.server.url system property. startSdk resets the credentials if
 * the SDK was already started, selects the LIVE environment and starts the SDK on the current
 * Robolectric application. await and awaitFrames poll a condition while driving the main looper.
 */
package com.sydetec.android.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sydetec.android.sdk.internal.managers.CredentialManager;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.AppServer;

/** Starts the server stand-in once, points the SDK at it and starts the SDK as the app does. */
public final class SdkTestSupport {

    public static final String CLIENT_ID = "fanzone-android";
    private static AppServer server;

    private SdkTestSupport() {
    }

    public static synchronized AppServer server() {
        // Synchronized with a null check, so the server is started and the property is set only
        // once, however many tests call this.
        if (server == null) {
            server = AppServer.start();
            System.setProperty("sydetec.server.url", server.url());
        }
        return server;
    }

    /** A fresh SDK on this test's application, logged out, against the stand-in. */
    public static AppServer startSdk() {
        AppServer appServer = server();
        if (Sydetec.getSharedInstance().getContext() != null) {
            // The reset runs only when a previous start left a context, so the first start of the
            // run skips it.
            CredentialManager.reset();
        }
        Sydetec.getSharedInstance().setCurrentEnvironment(Sydetec.Environment.LIVE);
        Sydetec.startWithClientIdAndSecret(RuntimeEnvironment.getApplication(), CLIENT_ID, "");
        return appServer;
    }

    /** Runs the main looper until the condition holds, for 60 seconds at most (past failed calls and their retries). */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 60000;
        try {
            // The condition is checked before any idling, so one that already holds returns at
            // once.
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                // The short sleep gives background threads time to post their results to the main
                // looper.
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Exceptions from the condition are rethrown as AssertionError, while the timeout's
            // own AssertionError passes through, since it is not an Exception.
            throw new AssertionError(e);
        }
    }

    /** Waits with the clock moving on a frame at a time, for frames that are paused. */
    public static void awaitFrames(Callable<Boolean> condition) {
        await(() -> {
            // Each poll moves the clock by 16 ms, so frame-timed work advances even while nothing
            // else is queued.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }
}
