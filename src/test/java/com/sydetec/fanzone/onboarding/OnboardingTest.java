/*
 * Robolectric tests of the onboarding screen. They cover Skip into the tab screen as a guest, the
 * forgot-password screen for unknown and known emails, and a Facebook log-in that should leave a
 * single tab screen. Activities that the onboarding starts are rebuilt from their intents with
 * Robolectric and driven directly. Server traffic is checked by counting the shared AppServer's
 * recorded requests after an index taken just before the step under test.
 */
package com.sydetec.fanzone.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.facebook.Session;
import com.sydetec.android.sdk.SdkTestSupport;
import com.sydetec.android.sdk.managers.LoginManager;
import com.sydetec.android.templates.facebook.FacebookAuthActivity;
import com.sydetec.apps.fanzone.R;
import com.sydetec.fanzone.AppTestSupport;
import com.sydetec.fanzone.onboard.OnBoardTabFragmentActivity;
import com.sydetec.fanzone.onboarding.login.LoginForgetPassword;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.AppServer;

/** The first screens a user meets: skip to the tabs, reset a password, log in with Facebook. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    private static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = AppTestSupport.SERVER;
    }

    /** Each test starts as a fresh install: no saved log-in or Facebook session from an earlier test. */
    @Before
    public void loggedOut() {
        AppTestSupport.logOut();
    }

    /**
     * Waits for pending calls to finish before logging out, so nothing still in flight logs back
     * in after the test.
     */
    @After
    public void settle() throws InterruptedException {
        AppTestSupport.settle();
        AppTestSupport.logOut();
    }

    @Test
    public void skipOpensTheTabsAsAGuest() {
        Activity onboarding = AppTestSupport.launch();
        assertTrue(onboarding instanceof OnBoardingFragmentActivity);

        AppTestSupport.tap(onboarding.findViewById(R.id.onboarding_skip));

        Activity tabs = AppTestSupport.next(onboarding);
        assertTrue(tabs instanceof OnBoardTabFragmentActivity);
        // Skip also finishes the onboarding, and the tab screen opens on the lobby tab.
        assertTrue(onboarding.isFinishing());
        TabHost tabHost = (TabHost) tabs.findViewById(android.R.id.tabhost);
        assertEquals(OnBoardTabFragmentActivity.INTENT_KEY_TAB_LOBBY_NAME, tabHost.getCurrentTabTag());
    }

    @Test
    public void forgotPasswordSendsTheResetAndClosesOrSaysTheEmailIsUnknown() throws InterruptedException {
        Activity onboarding = loginForm();

        AppTestSupport.tap(onboarding.findViewById(R.id.login_forgetpwd_btn));
        Intent forgot = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(LoginForgetPassword.class.getName(), forgot.getComponent().getClassName());

        // An unknown email: the screen stays and says so.
        Activity screen = Robolectric.buildActivity(LoginForgetPassword.class, forgot).setup().get();
        send(screen, "nobody@example.com");
        // awaitAlert is given the alert already handled, none yet here, just as the later calls
        // pass the previous one.
        AlertDialog unknown = AppTestSupport.awaitAlert(null);
        assertEquals(screen.getString(R.string.forgotpassword_email_not_exists), shadowOf(unknown).getMessage().toString());
        // Cancelling the error dialog leaves the forgot-password screen open.
        unknown.cancel();
        assertFalse(screen.isFinishing());

        // Send tapped twice before the answer sends it once.
        int typed = server.requests().size();
        send(screen, "nobody@example.com");
        send(screen, "nobody@example.com");
        unknown = AppTestSupport.awaitAlert(unknown);
        AppTestSupport.settle();
        // Only one reset request follows the two taps, because the second tap comes while the
        // first request is still unanswered.
        assertEquals(1, server.requests().subList(typed, server.requests().size()).stream()
                .filter(r -> r.path.startsWith("/users/forgot-password/reset")).count());
        unknown.cancel();

        // Alice's email: the stand-in records the reset, and OK closes the screen.
        int before = server.requests().size();
        send(screen, "alice@example.com");
        AlertDialog sent = AppTestSupport.awaitAlert(unknown);
        assertEquals(screen.getString(R.string.forgotpassword_success_message), shadowOf(sent).getMessage().toString());
        // requestsSince counts only answers with status 200 whose form carries this email.
        assertEquals(1, requestsSince(before, "/users/forgot-password/reset", "email", "alice@example.com"));
        assertTrue(server.passwordResets().contains("alice@example.com"));
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the OK button's click handling, which closes the screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void facebookLogInOpensOneTabScreenAsAlice() {
        // Sets the Facebook token and user id that the Facebook log-in will report.
        Session.setStandInUser("fb-token-alice", "1001");
        Activity onboarding = loginForm();

        AppTestSupport.tap(onboarding.findViewById(R.id.login_facebook_sign_in));
        ShadowActivity.IntentForResult request = shadowOf(onboarding).getNextStartedActivityForResult();
        // The Facebook log-in runs in FacebookAuthActivity, started for a result.
        assertEquals(FacebookAuthActivity.class.getName(), request.intent.getComponent().getClassName());

        int before = server.requests().size();
        Activity facebook = Robolectric.buildActivity(FacebookAuthActivity.class, request.intent).setup().get();
        // Waits until the Facebook screen has closed and the app's LoginManager reports a
        // connected user.
        SdkTestSupport.await(() -> facebook.isFinishing() && LoginManager.getSharedInstance().isConnected());
        // Exactly one successful /facebook request that carries the Facebook token.
        assertEquals(1, requestsSince(before, "/facebook", "token", "fb-token-alice"));
        assertEquals("alice@example.com", LoginManager.getSharedInstance().getUser().getEmail());
        assertEquals(FacebookAuthActivity.LOGIN_FACEBOOK_RESULT_CODE_SUCCESS, shadowOf(facebook).getResultCode());

        // The result goes back to the onboarding. The log-in broadcast and the result both start the
        // tabs, in either order: each start has CLEAR_TOP, so the second reuses the tab screen the
        // first opened.
        shadowOf(onboarding).receiveResult(request.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        Intent tabs = null;
        int starts = 0;
        // Drains every intent the onboarding started, counting those aimed at the tab screen and
        // checking that each has CLEAR_TOP.
        for (Intent started; (started = shadowOf(onboarding).getNextStartedActivity()) != null; ) {
            if (OnBoardTabFragmentActivity.class.getName().equals(started.getComponent().getClassName())) {
                starts++;
                assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
                tabs = started;
            }
        }
        assertEquals(2, starts);
        // Building the tab screen from the last intent shows that it can start.
        Robolectric.buildActivity(OnBoardTabFragmentActivity.class, tabs).setup();
        assertTrue(onboarding.isFinishing());
    }

    /** The onboarding screen after a tap on the bottom bar's "Log in". */
    private static Activity loginForm() {
        Activity onboarding = AppTestSupport.launch();
        AppTestSupport.tap(onboarding.findViewById(R.id.navigationbarbottom_login));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return onboarding;
    }

    /**
     * Types the email, then taps the top bar's text button after checking that its label is the
     * "Send" string.
     */
    private static void send(Activity screen, String email) {
        ((EditText) screen.findViewById(R.id.forgetpassword_mail_edittext)).setText(email);
        // The top bar's "Send" button.
        TextView send = (TextView) screen.findViewById(R.id.top_bar_navigation).findViewById(R.id.topnavigationbar_right_textbutton);
        assertEquals(screen.getString(R.string.forgotpassword_send), send.getText().toString());
        AppTestSupport.tap(send);
    }

    /** The stand-in's successful answers, after the first n requests, to a path with a form value. */
    private static long requestsSince(int n, String path, String key, String value) {
        List<AppServer.Recorded> requests = server.requests();
        return requests.subList(n, requests.size()).stream()
                .filter(r -> r.path.startsWith(path) && value.equals(r.form.get(key)) && r.status == 200).count();
    }
}
