/*
 * A Robolectric test that pages the onboarding's ViewPager onto the "catch me" page, then checks
 * that paging is switched off and that the badge game is requested for a result. It then builds
 * the badge activity from that request and moves the clock on frame by frame until the badge is on
 * screen. It taps the badge and hands the game's result back to the onboarding, which switches
 * paging on again. Frames are paused before each test, so time passes only through the test's own
 * idle calls.
 */
package com.sydetec.fanzone.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sydetec.apps.fanzone.R;
import com.sydetec.fanzone.AppTestSupport;
import com.sydetec.fanzone.tools.activity.SydetecBadgeActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

/** The onboarding's "catch me" page: the badge game it opens, and paging once the badge is caught. */
@RunWith(RobolectricTestRunner.class)
public class BadgePageTest {

    @BeforeClass
    public static void startServer() {
        // Only checks that the shared AppServer exists before any test runs.
        assertNotNull(AppTestSupport.SERVER);
    }

    /**
     * The badge flies again and again until it is tapped, and by default Robolectric's frames move
     * the clock on by themselves, so an idle would never end. Paused, frames come only as a test
     * moves the clock.
     */
    @Before
    public void loggedOutWithPausedFrames() {
        AppTestSupport.logOut();
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void settle() throws InterruptedException {
        AppTestSupport.settle();
        // Logs out after the test, so the next test starts with no saved session.
        AppTestSupport.logOut();
    }

    @Test
    public void swipingOntoCatchMeOpensTheBadgeGameAndACatchEnablesPagingAgain() {
        Activity onboarding = AppTestSupport.launch();
        ViewPager pager = (ViewPager) onboarding.findViewById(R.id.onBoardingPager);
        // Moves one page at a time, without smooth scrolling, and runs a second of looper time
        // after each so every page's own handling runs before the next.
        for (int page = 1; page <= OnBoardingFragmentActivity.PAGE_INDEX_CATCH_ME; page++) {
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(OnBoardingFragmentActivity.PAGE_INDEX_CATCH_ME, pager.getCurrentItem());
        // Paging stays off until the badge is caught.
        assertFalse(pager.isEnabled());

        ShadowActivity.IntentForResult request = shadowOf(onboarding).getNextStartedActivityForResult();
        assertNotNull("the badge game is asked for", request);
        assertEquals(SydetecBadgeActivity.class.getName(), request.intent.getComponent().getClassName());
        // The badge game is started for a result with SydetecBadgeActivity.REQUEST_CODE, so the
        // onboarding can tell its result apart from others.
        assertEquals(SydetecBadgeActivity.REQUEST_CODE, request.requestCode);

        // Robolectric records started activities but does not run them, so the test builds the
        // badge game from the same intent and takes it through setup.
        Activity badge = Robolectric.buildActivity(SydetecBadgeActivity.class, request.intent).setup().get();
        View flying = badge.findViewById(R.id.gameplay_catch_me_part_image);
        View screen = flying.getRootView();
        // Tapped once its centre is on the screen.
        assertTrue("the badge flies onto the screen", idleUntil(() -> flying.isShown()
                && Math.abs(flying.getX() + flying.getWidth() / 2f - screen.getWidth() / 2f) < screen.getWidth() / 2f
                && Math.abs(flying.getY() + flying.getHeight() / 2f - screen.getHeight() / 2f) < screen.getHeight() / 2f, 3000));
        assertNotNull("the badge has a picture", flying.getBackground());
        AppTestSupport.tap(flying);
        assertTrue("the badge game ends", idleUntil(badge::isFinishing, 10000));
        // Catching the badge ends the game with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(badge).getResultCode());

        // Hands the game's result to the onboarding as its result callback, with the request's
        // intent.
        shadowOf(onboarding).receiveResult(request.intent, shadowOf(badge).getResultCode(), shadowOf(badge).getResultIntent());
        assertTrue(pager.isEnabled());
    }

    /** Moves the clock on in frame-sized steps until the condition holds or the time is up. */
    private static boolean idleUntil(BooleanSupplier condition, long millis) {
        // Uses 16 ms steps, about one frame at 60 Hz, so 3000 ms allows at most 188 steps. The
        // condition is read once more at the end, so a condition that becomes true on the last
        // step still counts.
        for (long t = 0; t < millis && !condition.getAsBoolean(); t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        return condition.getAsBoolean();
    }
}
