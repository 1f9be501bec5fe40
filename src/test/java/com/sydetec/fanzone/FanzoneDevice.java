package com.sydetec.fanzone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

    @BeforeClass
    public static void startServer() {
        // Starts the server stand-ins and points the app and its push client at them before
        // Robolectric creates SydetecApp.
        server = AppTestSupport.SERVER;
        System.setProperty("carnival.server.url", PushServer.start().url());
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(FanzoneLauncherActivity.class).setup().get();
        for (int screen = 0; activity != null && screen < 10; screen++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            System.out.println("== " + activity.getClass().getName());
            print(activity.getWindow().getDecorView());
            activity = AppTestSupport.next(activity);
        }
    }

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
