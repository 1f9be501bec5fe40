/*
 * Launches the app's launcher under Robolectric, waits until the push client has registered the
 * device, then walks up to ten screens. For each screen it advances the main looper two seconds,
 * prints the activity's class name and the text of every visible, non-empty TextView in the
 * window, and follows the activity that screen started. The walk stops at the first screen that
 * starts none.
 */
package com.sydetec.fanzone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydetec.android.sdk.SdkTestSupport;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.AppServer;
import standin.PushServer;

/**
 * The start command (see README): plays the device. Starts the server stand-ins, points the app at
 * them, launches the app from its launcher and opens each activity the app asks for, printing what
 * each screen shows. Not a test: surefire runs it only when named with -Dtest.
 */
@RunWith(RobolectricTestRunner.class)
public class FanzoneDevice {

    private static AppServer server;
    private static PushServer push;

    @BeforeClass
    public static void startServer() {
        // Starts the server stand-ins and points the app and its push client at them before
        // Robolectric creates SydetecApp.
        server = AppTestSupport.SERVER;
        // The push server's URL is set as a system property before any activity is built, so the
        // push client reads it when the app starts.
        push = PushServer.start();
        System.setProperty("carnival.server.url", push.url());
    }

    @Test
    public void run() {
        // Only create() runs here; start and resume wait until the device is registered.
        ActivityController<FanzoneLauncherActivity> launcher = Robolectric.buildActivity(FanzoneLauncherActivity.class).create();
        // The push client registers the device while the launcher is created. Robolectric would hand
        // the registration's broadcasts to its one-shot receivers after they unregister: let it finish.
        SdkTestSupport.await(() -> !push.devices().isEmpty());
        Activity activity = launcher.start().postCreate(null).resume().visible().get();
        // The cap of ten screens ends a walk through screens that keep starting one another.
        for (int screen = 0; activity != null && screen < 10; screen++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            System.out.println("== " + activity.getClass().getName());
            print(activity.getWindow().getDecorView());
            activity = AppTestSupport.next(activity);
        }
    }

    /**
     * Recursion stops at any view that is not VISIBLE, so nothing inside a hidden group is
     * printed; buttons are TextViews, so their labels print too.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
