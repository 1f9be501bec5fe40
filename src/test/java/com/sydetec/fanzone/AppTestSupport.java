package com.sydetec.fanzone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sydetec.android.sdk.SdkTestSupport;

import java.time.Duration;

import org.robolectric.Robolectric;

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
        Activity launcher = Robolectric.buildActivity(FanzoneLauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return next(launcher);
    }

    /** Opens the activity that the given one asked for last, or null when it asked for none. */
    @SuppressWarnings("unchecked")
    public static Activity next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
