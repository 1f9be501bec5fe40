package com.sydetec.fanzone.onboarding.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.sydetec.android.sdk.SdkTestSupport;
import com.sydetec.android.sdk.internal.managers.CredentialManager;
import com.sydetec.android.sdk.managers.LoginManager;
import com.sydetec.apps.fanzone.R;
import com.sydetec.fanzone.AppTestSupport;
import com.sydetec.fanzone.onboard.OnBoardTabFragmentActivity;
import com.sydetec.fanzone.onboarding.OnBoardingFragmentActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.AppServer;

/** Start and onboarding: creating an account, logging in, and starting again with the saved token. */
@RunWith(RobolectricTestRunner.class)
public class SignUpAndLogInTest {

    private static AppServer server;

    @BeforeClass
    public static void startServer() {
        // The server comes from AppTestSupport rather than being built here, so the accounts these
        // tests log in with (alice, bob) must already be known to it.
        server = AppTestSupport.SERVER;
        AppTestSupport.logOut(); // a token left by another test class would log the next app start in
    }

    @Before
    public void loggedOut() {
        AppTestSupport.logOut();
        // Cleared so the noneMatch and anyMatch checks on server.requests() look only at calls
        // made by the current test.
        server.clearRequests();
    }

    /** Lets the app finish its calls, then forgets the user, so the next app start is a fresh install. */
    @After
    public void settleAndLogOut() throws InterruptedException {
        AppTestSupport.settle();
        AppTestSupport.logOut();
    }

    @Test
    public void signUpCreatesTheAccountAndOpensTheMainTabs() throws Exception {
        Activity onboarding = openForm(R.id.navigationbarbottom_create_account);
        type(onboarding, R.id.txt_create_first_name, "Dana");
        type(onboarding, R.id.txt_create_last_name, "Lopez");
        type(onboarding, R.id.txt_create_email, "Dana.Lopez@example.com");
        type(onboarding, R.id.txt_create_password, "dana1234");
        click(onboarding, R.id.btn_pic_gender);
        // Picks the second gender entry, index 1; the assertion at the end expects it to be stored
        // as "F".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        // The birth date is still today: too young, so the form is refused and nothing is sent.
        click(onboarding, R.id.login_create_new_account);
        // The expected text is formatted from the minimum-age integer resource and the app name
        // string, so changing either resource does not break the test.
        assertEquals(onboarding.getString(R.string.create_account_not_old_enough,
                onboarding.getResources().getInteger(R.integer.age_minimum_to_create_account),
                onboarding.getString(com.belmenia.R.string.app_name)), alertMessage());
        // No POST to /users/ may have been made: the age check refuses the form before any account
        // call.
        assertTrue(server.requests().stream().noneMatch(r -> r.path.equals("/users/")));
        assertNull(shadowOf(onboarding).peekNextStartedActivity());

        click(onboarding, R.id.btn_pic_date_birth);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 2 is March; that is why the stored birthday
        // is expected to begin with 1992-03-14.
        picker.updateDate(1992, 2, 14);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date-set callback queued on the main looper, so the form holds the new date
        // before the next tap reads it.
        shadowOf(Looper.getMainLooper()).idle();
        click(onboarding, R.id.login_create_new_account);

        assertEquals(OnBoardTabFragmentActivity.class, nextActivity(onboarding));
        // Looked up by the lower-case address although mixed case was typed, so the account is
        // expected to be stored under the lower-cased email.
        JSONObject user = server.user("dana.lopez@example.com");
        assertNotNull(user);
        assertEquals("Dana", user.getString("first_name"));
        assertEquals("Lopez", user.getString("last_name"));
        assertEquals("F", user.getString("gender"));
        // Only the prefix is compared because the stored value may carry more than the date; the
        // value itself is the failure message.
        assertTrue(user.getString("birthday"), user.getString("birthday").startsWith("1992-03-14"));
    }

    @Test
    public void logInWithTheRightPasswordOpensTheMainTabsAndAWrongOneShowsTheAlert() {
        Activity onboarding = openForm(R.id.navigationbarbottom_login);
        type(onboarding, R.id.linearLogin_txt_login_user_name, "alice@example.com");
        type(onboarding, R.id.linearLogin_txt_login_password, "wrong-password");
        click(onboarding, R.id.linearLogin_login_button);
        assertEquals(onboarding.getString(R.string.login_alert_error_login), alertMessage());
        assertNull(shadowOf(onboarding).peekNextStartedActivity());

        // The user name typed above stays in its field; only the password is replaced before the
        // second attempt.
        type(onboarding, R.id.linearLogin_txt_login_password, "alice123");
        click(onboarding, R.id.linearLogin_login_button);
        assertEquals(OnBoardTabFragmentActivity.class, nextActivity(onboarding));
        // "u1" is the id the server gives alice, proving the log-in set the shared user.
        assertEquals("u1", LoginManager.getSharedInstance().getUserId());
    }

    @Test
    public void aSavedTokenStartsStraightOnTheMainTabs() {
        Activity onboarding = openForm(R.id.navigationbarbottom_login);
        type(onboarding, R.id.linearLogin_txt_login_user_name, "bob@example.com");
        type(onboarding, R.id.linearLogin_txt_login_password, "bob123");
        click(onboarding, R.id.linearLogin_login_button);
        assertEquals(OnBoardTabFragmentActivity.class, nextActivity(onboarding));

        // Read before the restart, because the check below requires the relaunch to send this same
        // token.
        String token = CredentialManager.getAuthToken();

        // The app is started again: the signed-in user is gone from memory, the saved token is not.
        LoginManager.getSharedInstance().setUser(null);
        server.clearRequests();
        // The relaunch must land directly on the main tabs, skipping the onboarding activity that
        // openForm expects.
        assertEquals(OnBoardTabFragmentActivity.class, AppTestSupport.launch().getClass());
        // The user is loaded from the server asynchronously after launch, so the test waits for
        // bob's id "u2" to appear.
        SdkTestSupport.await(() -> "u2".equals(LoginManager.getSharedInstance().getUserId()));
        // The relaunch must have called /users/me/ with the saved token as its access_token query
        // value and received status 200.
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/users/me/")
                && token.equals(r.query.get("access_token")) && r.status == 200));
    }

    /** Launches the app and taps a button of the onboarding bottom bar. */
    private static Activity openForm(int bottomButton) {
        Activity onboarding = AppTestSupport.launch();
        assertEquals(OnBoardingFragmentActivity.class, onboarding.getClass());
        click(onboarding, bottomButton);
        // Advances the main looper two seconds, so work the tap posted with a delay runs before
        // fields are typed; type() asserts each field is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return onboarding;
    }

    private static void click(Activity activity, int id) {
        AppTestSupport.tap(activity.findViewById(id));
    }

    private static void type(Activity activity, int id, String text) {
        TextView field = activity.findViewById(id);
        // Fails early with "visible" if the form did not open, instead of silently typing into a
        // hidden field.
        assertTrue("visible", field.isShown());
        field.setText(text);
    }

    /** Waits for the alert that follows a refused form or a failed call, and returns its message. */
    private static String alertMessage() {
        AlertDialog alert = AppTestSupport.awaitAlert(null);
        String message = shadowOf(alert).getMessage().toString();
        // Dismissed so the next alert in the same test is the one found, not this one again.
        alert.dismiss();
        return message;
    }

    private static Class<?> nextActivity(Activity activity) {
        // Waits for the start request, then asks AppTestSupport for the activity that was started,
        // whose class is returned.
        SdkTestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return AppTestSupport.next(activity).getClass();
    }
}
