/*
 * Robolectric tests that follow a share to Facebook from four starting points: a question's
 * result, a badge, an event victory and an achievement won in an event room. Each test logs Bob in
 * through the onboarding form and may open a Facebook session directly through FacebookConnector.
 * It builds the announcement's model with game(), which loads it from the server into the local
 * DAO, and calls shareToFacebook. It then follows the FacebookSharingActivity that starts and its
 * FacebookSharingDialog, building each FacebookAuthActivity that the flow starts so the log-in and
 * permission steps run. Posts are read back from Request's list of posted requests. The Facebook
 * user, the FacebookConnector session, the app's log-in and that list are shared between tests, so
 * they are reset before and after each one.
 */
package com.sydetec.fanzone.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Session;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydetec.android.components.navigationbar.TopNavigationBar;
import com.sydetec.android.modules.event.EventRoomTest;
import com.sydetec.android.sdk.SdkTestSupport;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.client.GameClient;
import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.model.Badge;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.sdk.model.LeaderboardDao;
import com.sydetec.android.sdk.model.Question;
import com.sydetec.android.templates.event.announcement.BadgeAnnouncement;
import com.sydetec.android.templates.event.announcement.EventVictoryAnnouncement;
import com.sydetec.android.templates.event.announcement.QuestionAnnouncement;
import com.sydetec.android.templates.facebook.FacebookAuthActivity;
import com.sydetec.android.templates.facebook.FacebookConnector;
import com.sydetec.apps.fanzone.R;
import com.sydetec.fanzone.AppTestSupport;
import com.sydetec.fanzone.onboard.OnBoardTabFragmentActivity;
import com.sydetec.fanzone.onboard.leaderboard.LeaderboardTest;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing to Facebook from a game result, a trophy and an announcement: the share dialog, the
 * Facebook log-in and publish-permission steps it needs, and the post the Facebook stand-in keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    /**
     * Extra key under which FacebookAuthActivity's started intents carry their mode; tests compare
     * its value with a Mode constant's name to tell a log-in from a publish-permission request.
     */
    private static final String MODE = FacebookAuthActivity.class.getName() + "EXTRAS_KEY.MODE";

    @BeforeClass
    public static void startServer() {
        // Touches the shared server once before any test; the returned URL is not kept.
        AppTestSupport.SERVER.url();
    }

    @Before
    public void loggedOut() {
        forgetFacebook();
        AppTestSupport.logOut();
        // Emptied so that onlyPost and the isEmpty checks see only this test's posts.
        Request.clearPostedRequests();
        // The Facebook user that every log-in in these tests gets, unless a test replaces it.
        Session.setStandInUser("fb-token-bob", "1002");
    }

    @After
    public void settle() throws InterruptedException {
        AppTestSupport.settle();
        forgetFacebook();
        AppTestSupport.logOut();
        // Puts back the default Facebook user so the next test or class starts from it.
        Session.setStandInUser(Session.DEFAULT_STAND_IN_ACCESS_TOKEN, Session.DEFAULT_STAND_IN_USER_ID);
    }

    @Test
    public void aGameResultPostsTheEditedTextAndItsPicture() throws Exception {
        Activity tabs = tabsAs("bob@example.com", "bob123");
        // With read and publish permissions already granted, the share needs no further screen,
        // which the check that no activity started relies on.
        facebookConnected(tabs, true);
        Question question = game("e1", "g-e1-question-2", Question.class);
        // The expected text "Right again!" holds only for a correctly answered question.
        assertTrue(question.isUserCorrect());

        new QuestionAnnouncement(question).shareToFacebook(tabs);
        Activity sharing = sharingScreen(tabs);
        Dialog dialog = shareDialog(sharing);
        // Expected text is the announcement's message, a space, then the app's share-URL string.
        assertEquals("Right again! " + sharing.getString(R.string.facebook_connection_dialog_message_share_url), text(dialog).getText().toString());
        Bitmap shown = picture(dialog);
        // The dialog's picture must match the question template's artwork pixel for pixel,
        // downloaded from its own URL.
        try (InputStream artwork = new URL(question.getQuestionTemplate().getArtwork()).openStream()) {
            assertTrue(BitmapFactory.decodeStream(artwork).sameAs(shown));
        }
        assertNull(shadowOf(sharing).peekNextStartedActivity());

        text(dialog).setText("Right again! Go Lions");
        // The top bar's right text button sends the share.
        AppTestSupport.tap(dialog.findViewById(R.id.topnavigationbar_right_textbutton));
        await(sharing::isFinishing);
        Request post = onlyPost();
        assertEquals("me/photos", post.getGraphPath());
        assertEquals("Right again! Go Lions", post.getParameters().getString("message"));
        byte[] jpeg = post.getParameters().getByteArray("picture");
        // The picture is posted as JPEG, which is lossy, so only its size is compared with the
        // shown bitmap, not its pixels.
        Bitmap posted = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(shown.getWidth(), posted.getWidth());
        assertEquals(shown.getHeight(), posted.getHeight());
    }

    @Test
    public void aTrophyWithoutAFacebookSessionLogsInFirstThenPosts() {
        Activity tabs = tabsAs("bob@example.com", "bob123");
        // No facebookConnected call here, so the share starts without a Facebook session.
        Badge badge = game("e5", "g-e5-badge-1", Badge.class);

        new BadgeAnnouncement(badge).shareToFacebook(tabs);
        Activity sharing = sharingScreen(tabs);
        Dialog dialog = shareDialog(sharing);
        String message = "Badge caught! " + sharing.getString(R.string.facebook_connection_dialog_message_share_url);
        assertEquals(message, text(dialog).getText().toString());

        // The log-in comes first, over the dialog, which stays for the share.
        Intent login = shadowOf(sharing).getNextStartedActivity();
        assertEquals(FacebookAuthActivity.class.getName(), login.getComponent().getClassName());
        // The first screen is a log-in, not a permission request.
        assertEquals(FacebookAuthActivity.Mode.LogIn.name(), login.getStringExtra(MODE));
        Activity facebook = Robolectric.buildActivity(FacebookAuthActivity.class, login).setup().get();
        await(facebook::isFinishing);
        assertTrue(FacebookConnector.sharedInstance().isSessionOpen());
        assertTrue(dialog.isShowing());
        // A log-in alone posts nothing; the user still has to send.
        assertTrue(Request.getPostedRequests().isEmpty());

        AppTestSupport.tap(dialog.findViewById(R.id.topnavigationbar_right_textbutton));
        // The log-in gave no publish permission, so sending starts the permission screen first.
        grantPublishing(sharing);
        await(sharing::isFinishing);
        assertEquals(message, onlyPost().getParameters().getString("message"));
    }

    @Test
    public void anAnnouncementWithoutPublishPermissionAsksForItThenPosts() {
        Activity tabs = tabsAs("bob@example.com", "bob123");
        // Read permissions only, so the share must ask for publishing.
        facebookConnected(tabs, false);
        Event event = game("e1", "g-e1-question-2", Question.class).getEvent();

        new EventVictoryAnnouncement(event).shareToFacebook(tabs);
        Activity sharing = sharingScreen(tabs);
        Dialog dialog = shareDialog(sharing);
        String message = "We won Lions FC vs Tigers! Playing on Fanzone. " + sharing.getString(R.string.facebook_connection_dialog_message_share_url);
        assertEquals(message, text(dialog).getText().toString());
        // Without artwork of its own, the event victory shows the app's header drawable.
        assertTrue(BitmapFactory.decodeResource(sharing.getResources(), R.drawable.sydetec_announcement_event_victory_header).sameAs(picture(dialog)));
        assertNull(shadowOf(sharing).peekNextStartedActivity());

        // The share waits behind its progress dialog while the permission is asked for.
        AppTestSupport.tap(dialog.findViewById(R.id.topnavigationbar_right_textbutton));
        // Right after the tap, the newest dialog is the share's progress dialog.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(sharing.getString(R.string.facebook_share_dialog_progress_message), shadowOf(progress).getMessage().toString());
        assertTrue(Request.getPostedRequests().isEmpty());
        // Nothing is posted until this permission screen has run.
        grantPublishing(sharing);

        await(sharing::isFinishing);
        assertEquals(message, onlyPost().getParameters().getString("message"));
        assertFalse(progress.isShowing());
        // The permission granted here stays on the session for later shares.
        assertTrue(FacebookConnector.sharedInstance().hasPublishPermissions());
    }

    @Test
    public void aFailedFacebookLogInClosesTheShareWithoutPosting() {
        Activity tabs = tabsAs("bob@example.com", "bob123");
        Badge badge = game("e5", "g-e5-badge-1", Badge.class);
        // With no Facebook user to log in as, the log-in screen fails.
        Session.setStandInUser(null, null);

        new BadgeAnnouncement(badge).shareToFacebook(tabs);
        Activity sharing = sharingScreen(tabs);
        shareDialog(sharing);
        // The intent the sharing screen started is its log-in; building the activity from it runs
        // that log-in.
        Activity facebook = Robolectric.buildActivity(FacebookAuthActivity.class, shadowOf(sharing).getNextStartedActivity()).setup().get();
        await(facebook::isFinishing);
        assertEquals(FacebookAuthActivity.LOGIN_FACEBOOK_RESULT_CODE_FAILED, shadowOf(facebook).getResultCode());
        await(sharing::isFinishing);
        assertTrue(Request.getPostedRequests().isEmpty());
    }

    @Test
    public void aPostFacebookRefusesShowsAToast() {
        Activity tabs = tabsAs("bob@example.com", "bob123");
        facebookConnected(tabs, true);
        Question question = game("e1", "g-e1-question-2", Question.class);
        Session.setStandInUser("fb-token-bob-renewed", "1002"); // Facebook no longer takes the session's token

        new QuestionAnnouncement(question).shareToFacebook(tabs);
        Activity sharing = sharingScreen(tabs);
        // Connected with publishing, so the send goes straight to the post, which is refused.
        AppTestSupport.tap(shareDialog(sharing).findViewById(R.id.topnavigationbar_right_textbutton));
        await(sharing::isFinishing);
        // The toast's own text is the message, so a failure shows what it said.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Failed to share"));
        assertTrue(Request.getPostedRequests().isEmpty());
    }

    @Test
    public void anUnlockedAchievementInTheRoomSharesItsPicture() throws Exception {
        // The room helpers reset here, and forgetRooms runs again in the finally block.
        EventRoomTest.seededGamesOut();
        EventRoomTest.forgetRooms();
        // Bob leads the event's cup; he has played e1 already, so his history stays as seeded. He
        // looks at the cup on the Leaderboard tab, which keeps its boards for the event.
        Activity tabs = tabsAs("bob@example.com", "bob123");
        ListView friends = LeaderboardTest.leaderboardTab(tabs).findViewById(R.id.kw_leaderboard_list_friend_list_view);
        // Waits for the friends list to fill before opening the tag menu from the top bar.
        SdkTestSupport.awaitFrames(() -> friends.getChildCount() > 0);
        AppTestSupport.tap(((TopNavigationBar) tabs.findViewById(R.id.fanzone_top_navigation_bar)).getRightImageButton());
        AppTestSupport.tap(LeaderboardTest.row(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Cup"));
        LeaderboardDao boards = Sydetec.getSharedInstance().getDaoSession().getLeaderboardDao();
        // The room is entered only once the Cup's friends board for e1 is stored locally.
        SdkTestSupport.awaitFrames(() -> boards.load("tournament:cup:e1:friends") != null);
        ActivityController<? extends Activity> room = EventRoomTest.enterRoom("e1");
        try {
            ShadowChoreographer.setPaused(true); // the achievement screen pulses for ever
            // Completing the event brings up the win announcement; the finally block puts it back
            // to live for other tests.
            AppTestSupport.SERVER.setEventState("e1", "completed");
            SdkTestSupport.awaitFrames(() -> EventRoomTest.shows(room.get().getWindow().getDecorView(), "You won: Cup winner"));
            EventRoomTest.badgesFlyBy(room.get());

            AppTestSupport.tap(room.get().findViewById(R.id.announcement_payout_facebook_share_button));
            // The share button starts the sharing screen asynchronously, so the test waits for the
            // intent.
            SdkTestSupport.awaitFrames(() -> shadowOf(room.get()).peekNextStartedActivity() != null);
            Activity sharing = sharingScreen(room.get());
            Dialog dialog = shareDialog(sharing);
            assertEquals("You won: Cup winner " + sharing.getString(R.string.facebook_connection_dialog_message_share_url), text(dialog).getText().toString());
            // The achievement's picture comes from the server's media path, not from the model.
            try (InputStream artwork = new URL(AppTestSupport.SERVER.url() + "/media/achievements/cup_winner.png").openStream()) {
                assertTrue(BitmapFactory.decodeStream(artwork).sameAs(picture(dialog)));
            }

            // Shared again and the screen left before the picture has loaded: the room shares it.
            while (shadowOf(room.get()).getNextStartedActivity() != null) { // the first share's screens
            }
            // Held so its share button can be tapped again and so its removal can be awaited after
            // leaving.
            Fragment screen = ((FragmentActivity) room.get()).getSupportFragmentManager().findFragmentById(R.id.event_content);
            // While paused, the picture cannot load before the screen is gone, which is the case
            // under test.
            ImageLoader.getInstance().pause();
            try {
                AppTestSupport.tap(screen.getView().findViewById(R.id.announcement_payout_facebook_share_button));
                room.get().onBackPressed();
                // Leaving asks for confirmation; the positive button confirms it.
                AppTestSupport.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
                SdkTestSupport.awaitFrames(() -> !screen.isAdded());
            } finally {
                // Resumed in finally so a failed step does not leave later image loads held.
                ImageLoader.getInstance().resume();
            }
            SdkTestSupport.awaitFrames(() -> shadowOf(room.get()).peekNextStartedActivity() != null);
            Activity again = sharingScreen(room.get());
            // Even though the screen is gone, the room still starts a sharing screen with the same
            // text.
            assertEquals("You won: Cup winner " + again.getString(R.string.facebook_connection_dialog_message_share_url), text(shareDialog(again)).getText().toString());
        } finally {
            AppTestSupport.SERVER.setEventState("e1", "live");
            // Closed in finally so a failed check does not leave the room open for later tests.
            EventRoomTest.closeRoom(room);
            EventRoomTest.forgetRooms();
        }
    }

    /** Runs the publish-permission screen that the share asked for. */
    private static void grantPublishing(Activity sharing) {
        Intent permissions = shadowOf(sharing).getNextStartedActivity();
        assertEquals(FacebookAuthActivity.class.getName(), permissions.getComponent().getClassName());
        assertEquals(FacebookAuthActivity.Mode.PublishPermissions.name(), permissions.getStringExtra(MODE));
        // setup runs the permission screen through create, start and resume; callers then wait on
        // the sharing screen.
        Robolectric.buildActivity(FacebookAuthActivity.class, permissions).setup();
    }

    private static Activity sharingScreen(Activity caller) {
        // The caller starts the sharing screen asynchronously, so wait for its intent first.
        await(() -> shadowOf(caller).peekNextStartedActivity() != null);
        // AppTestSupport.next brings up the activity of that intent.
        Activity sharing = AppTestSupport.next(caller);
        assertTrue(sharing instanceof FacebookSharingActivity);
        return sharing;
    }

    private static Dialog shareDialog(Activity sharing) {
        FacebookSharingDialog fragment = (FacebookSharingDialog) ((FacebookSharingActivity) sharing)
                .getSupportFragmentManager().findFragmentByTag(FacebookSharingDialog.TAG);
        // A share dialog that is not showing fails the test here.
        assertTrue(fragment.getDialog().isShowing());
        return fragment.getDialog();
    }

    private static EditText text(Dialog dialog) {
        return dialog.findViewById(R.id.facebook_share_dialog_edit_text);
    }

    private static Bitmap picture(Dialog dialog) {
        // Assumes the dialog's image holds a BitmapDrawable; the bitmap is used for sameAs and
        // size checks.
        return ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.facebook_share_dialog_image)).getDrawable()).getBitmap();
    }

    private static Request onlyPost() {
        List<Request> posts = Request.getPostedRequests();
        // Exactly one post: none or a second post fails the test.
        assertEquals(1, posts.size());
        return posts.get(0);
    }

    /** A game of the user's, as the event room has it: the event's timeline, then the user's answers. */
    private static <T> T game(String eventId, String gameId, Class<T> type) {
        Event event = new Event(eventId);
        // The event is stored first so the client calls can work with it.
        Sydetec.getSharedInstance().getDaoSession().getEventDao().insertOrReplace(event);
        // One flag per fetch: index 0 for the timeline, 1 for the game check.
        boolean[] done = {false, false};
        new GameClient().getTimelineForEvent(event, callback(done, 0));
        await(() -> done[0]);
        // Runs only after the timeline has arrived, as the room does.
        new GameClient().getCheckForGames(Collections.singletonList(gameId), event, callback(done, 1));
        await(() -> done[1]);
        // The model is read back from the DAO by its class and game id.
        return Sydetec.getSharedInstance().getDaoSession().load(type, gameId);
    }

    private static <T> ClientCallback<T> callback(boolean[] done, int index) {
        return new ClientCallback<T>() {
            @Override
            public void onSuccess(T result) {
                done[index] = true;
            }

            @Override
            public void onError(ClientError error) {
                // A client error becomes a test failure carrying the error's text.
                throw new AssertionError(error.toString());
            }
        };
    }

    /** Connects Facebook with the app's read permissions, and publishing too when asked (as a share made earlier did). */
    private static void facebookConnected(Activity activity, boolean publishing) {
        // When publishing is false, done[1] starts true, so the second wait returns at once; when
        // true, both slots start false.
        boolean[] done = {false, !publishing};
        // The callback only records that the session call has finished.
        FacebookConnector.sharedInstance().login(activity, (session, state, exception) -> done[0] = true);
        await(() -> done[0]);
        if (publishing) {
            FacebookConnector.sharedInstance().requestPublishPermissions(activity, (session, state, exception) -> done[1] = true);
        }
        await(() -> done[1]);
        // The session must have publish permission exactly when it was asked for.
        assertEquals(publishing, FacebookConnector.sharedInstance().hasPublishPermissions());
    }

    /** Forgets the Facebook session and the token the stand-in caches, as the app's Facebook log-out does. */
    private static void forgetFacebook() {
        // Loads the cached token into a session first so logout has it to close.
        FacebookConnector.sharedInstance().loginFromCache();
        FacebookConnector.sharedInstance().logout();
    }

    /** Logs in through the onboarding form and returns the main tabs. */
    private static Activity tabsAs(String email, String password) {
        Activity onboarding = AppTestSupport.launch();
        AppTestSupport.tap(onboarding.findViewById(R.id.navigationbarbottom_login));
        // Two seconds of the main looper's clock so the login form is shown before its fields are
        // filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((TextView) onboarding.findViewById(R.id.linearLogin_txt_login_user_name)).setText(email);
        ((TextView) onboarding.findViewById(R.id.linearLogin_txt_login_password)).setText(password);
        AppTestSupport.tap(onboarding.findViewById(R.id.linearLogin_login_button));
        // The login finishes asynchronously, so wait until the tabs' intent has been started.
        await(() -> shadowOf(onboarding).peekNextStartedActivity() != null);
        Activity tabs = AppTestSupport.next(onboarding);
        assertTrue(tabs instanceof OnBoardTabFragmentActivity);
        return tabs;
    }

    private static void await(Callable<Boolean> condition) {
        // Passes the condition straight to SdkTestSupport.await without idling the main looper in
        // between.
        SdkTestSupport.await(condition);
    }
}
