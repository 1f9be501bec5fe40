/*
 * Runs the app under Robolectric from the log-in form into the Profile tab, then checks each
 * screen against the shared test server's seeded data and its log of recorded requests. Each test
 * logs in with tabsAs, usually switches tabs with profileTab, taps views and then drains the main
 * looper with settleAndIdle before it reads anything. The request log is cleared at chosen points,
 * so requested() only sees calls made after them. The static server is AppTestSupport.SERVER, so
 * each test starts and ends logged out.
 */
package com.sydetec.fanzone.onboard.fancard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.facebook.Session;
import com.sydetec.android.components.navigationbar.TopNavigationBar;
import com.sydetec.android.modules.event.EventRoomActivity;
import com.sydetec.android.modules.profile.SettingsFragment;
import com.sydetec.android.sdk.SdkTestSupport;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.internal.managers.CredentialManager;
import com.sydetec.android.sdk.managers.LoginManager;
import com.sydetec.android.sdk.model.DaoSession;
import com.sydetec.android.templates.facebook.FacebookAuthActivity;
import com.sydetec.android.templates.facebook.FacebookConnector;
import com.sydetec.android.utils.SydetecSharedPreferences;
import com.sydetec.apps.fanzone.R;
import com.sydetec.fanzone.AppTestSupport;
import com.sydetec.fanzone.FanzoneLauncherActivity;
import com.sydetec.fanzone.onboard.OnBoardTabFragmentActivity;
import com.sydetec.fanzone.onboard.room.FanzonePhoneEventRoomActivity;
import com.sydetec.fanzone.onboarding.OnBoardingFragmentActivity;
import com.sydetec.fanzone.tools.activity.SingleFragmentActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.AppServer;

/** The Profile tab (fan card): own and another player's card, trophies, settings, log-out, About and its text pages. */
@RunWith(RobolectricTestRunner.class)
public class FanCardTest {

    /**
     * Title id from the modules library's R class. Pushed screens such as the trophy case, trophy
     * detail and About pages are read with it; the card's own title is read with the app's
     * R.id.topnavigationbar_title.
     */
    private static final int MODULES_TITLE = com.sydetec.android.modules.R.id.topnavigationbar_title;

    /**
     * Set once in startServer and read by every test and helper; requests() and user() return the
     * server's current log and data.
     */
    private static AppServer server;

    /**
     * Gives each test a fresh directory that JUnit deletes afterwards; the photo test writes its
     * picked image here.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() {
        server = AppTestSupport.SERVER;
        // Logs out once before any test, so a session left in the shared SDK state does not carry
        // into the first test.
        AppTestSupport.logOut();
    }

    @Before
    public void loggedOut() {
        AppTestSupport.logOut();
        // Clearing the log here lets requested() prove that a call was made by this test, not by
        // an earlier one.
        server.clearRequests();
    }

    @After
    public void settle() throws InterruptedException {
        // Drains pending work before logging out, so a late response cannot restore state after
        // the logout.
        AppTestSupport.settle();
        AppTestSupport.logOut();
        // Puts back Session's default Facebook user, because the Facebook test swaps in another
        // token and id before it logs in.
        Session.setStandInUser(Session.DEFAULT_STAND_IN_ACCESS_TOKEN, Session.DEFAULT_STAND_IN_USER_ID);
    }

    @Test
    public void theOwnFanCardShowsPointsCreditsHistoryAndTrophiesAndAPlayedEventOpensItsRoom() throws Exception {
        // Log-in must come first: profileTab only switches tabs on an activity that tabsAs has
        // already opened.
        Activity tabs = profileTab(tabsAs("alice@example.com", "alice123"));
        // Expected figures come from the server's live record, so points earned in other tests do
        // not break the comparison.
        JSONObject alice = server.user("u1");
        // Lookups are scoped to the tab content area, so the card's ids are searched only under
        // the shown tab.
        View card = tabs.findViewById(android.R.id.tabcontent);

        assertEquals("Alice M.", text(card, R.id.topnavigationbar_title));
        assertEquals(tabs.getString(R.string.profile_header_points_and_credits), text(card, R.id.profile_points_and_credits_text));
        // Points and credits are compared as US-grouped text: for example, 1500 points must read
        // "1,500".
        assertEquals(number(alice.getJSONObject("scores").getInt("points")), labelText(card, R.id.profile_points_label));
        assertEquals(number(alice.getJSONObject("scores").getInt("credits")), labelText(card, R.id.profile_credits_label));
        // "See all" appears only on the user's own card; the other-player test asserts that it is
        // hidden.
        assertTrue(card.findViewById(R.id.profile_see_all_button).isShown());
        // The settings button sits in the navigation bar of the user's own card.
        assertTrue(((TopNavigationBar) card.findViewById(R.id.sydetec_top_navigation_bar)).getRightImageButton().isShown());

        // Seeded: Alice played e5 and caught its badge.
        View played = card.findViewById(R.id.recently_played_list);
        // shownCells counts only visible cells, so cells for events that were not seeded do not
        // count.
        assertEquals(1, shownCells(played, R.id.cell_image));
        assertEquals(1, shownCells(card.findViewById(R.id.recently_caught_list), R.id.profile_trophy_image));

        // A raw touch is sent to the list at the cell's centre, because the list turns touches
        // into the item click.
        tapOn(played, played.findViewById(R.id.cell_image));
        // getNextStartedActivity takes the intent off the queue, so later checks in this test see
        // only newer starts.
        Intent room = shadowOf(tabs).getNextStartedActivity();
        assertNotNull(room);
        assertEquals(FanzonePhoneEventRoomActivity.class.getName(), room.getComponent().getClassName());
        // The room must be opened for the played event's lobby id, e5 as seeded.
        assertEquals("e5", room.getStringExtra(EventRoomActivity.INTENT_KEY_EVENT_LOBBY_ID));
    }

    @Test
    public void anotherPlayersFanCardFromTheLeaderboardShowsTheirPointsHistoryAndTrophiesOnly() throws Exception {
        Activity tabs = tabsAs("alice@example.com", "alice123");
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Leaderboard_Global");
        // Switching tabs triggers fetches and layout, which settleAndIdle lets finish before the
        // segments are read.
        settleAndIdle();
        ViewGroup segments = (ViewGroup) tabs.findViewById(R.id.segmented_control_container);
        AppTestSupport.tap(segments.getChildAt(1)); // "All"
        settleAndIdle();
        ListView all = (ListView) tabs.findViewById(R.id.kw_leaderboard_list_list_view);
        // rowWithText returns an adapter position; performItemClick sends the same click that a
        // tap on that row does.
        int bob = rowWithText(all, "Bob N.");
        all.performItemClick(all.getChildAt(bob), bob, all.getItemIdAtPosition(bob));

        // Cleared after the leaderboard has loaded, so the profile fetch checked below can only
        // come from the new screen.
        server.clearRequests();
        Intent opened = shadowOf(tabs).getNextStartedActivity();
        assertEquals(SingleFragmentActivity.class.getName(), opened.getComponent().getClassName());
        // Robolectric does not start activities by itself, so the profile screen is built from the
        // captured intent; setup() runs create, start and resume.
        ActivityController<SingleFragmentActivity> screen = Robolectric.buildActivity(SingleFragmentActivity.class, opened).setup();
        Activity profile = screen.get();
        settleAndIdle();
        // Lookups are scoped to the single-fragment container that holds the profile fragment.
        View card = profile.findViewById(R.id.sydetec_single_fragment_layout);
        JSONObject bobNow = server.user("u2");

        assertEquals("Bob N.", text(card, R.id.topnavigationbar_title));
        // Only a response with status 200 on this exact path counts, so the card must have loaded
        // the profile of u2.
        assertTrue(requested("/users/u2/profile/"));
        // Points only: another player's credits, trophy case and settings are not shown.
        assertEquals(tabs.getString(R.string.profile_header_points), text(card, R.id.profile_points_and_credits_text));
        assertEquals(number(bobNow.getJSONObject("scores").getInt("points")), labelText(card, R.id.profile_points_label));
        assertFalse(card.findViewById(R.id.profile_credits_label).isShown());
        assertFalse(card.findViewById(R.id.profile_see_all_button).isShown());
        TopNavigationBar bar = (TopNavigationBar) card.findViewById(R.id.sydetec_top_navigation_bar);
        // On another player's card the right button may be absent or only hidden; both count as
        // "no settings".
        assertFalse(bar.getRightImageButton() != null && bar.getRightImageButton().isShown());

        // Seeded: Bob played e1 and e5 and caught e5's badge; his played events open nothing.
        View played = card.findViewById(R.id.recently_played_list);
        assertEquals(2, shownCells(played, R.id.cell_image));
        assertEquals(1, shownCells(card.findViewById(R.id.recently_caught_list), R.id.profile_trophy_image));
        tapOn(played, played.findViewById(R.id.cell_image));
        // Null means the tap started no activity at all.
        assertNull(shadowOf(profile).getNextStartedActivity());

        // Turned, the screen shows Bob's card, once.
        screen.recreate();
        settleAndIdle();
        ViewGroup cards = (ViewGroup) screen.get().findViewById(R.id.sydetec_single_fragment_layout);
        // One child proves the restored fragment was not joined by a second, newly added copy.
        assertEquals(1, cards.getChildCount());
        assertEquals("Bob N.", text(cards, R.id.topnavigationbar_title));
    }

    @Test
    public void seeAllOpensTheTrophyCaseAndATrophyItsDetailWithItsTemplate() throws Exception {
        Activity tabs = profileTab(tabsAs("alice@example.com", "alice123"));
        // Cleared after log-in, so the trophies request checked below comes from tapping "See
        // all".
        server.clearRequests();

        AppTestSupport.tap(tabs.findViewById(R.id.profile_see_all_button));
        settleAndIdle();
        // lastShownText is needed because the card's views stay in the window under the trophy
        // case.
        assertEquals("Trophy case", lastShownText(tabs, MODULES_TITLE));
        GridView grid = (GridView) tabs.findViewById(R.id.fragment_trophy_case_gridview);
        assertEquals(1, shownCells(grid, R.id.profile_trophy_image));
        assertTrue(requested("/users/u1/trophies/"));

        // Clicks the first and only cell, the caught badge.
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        settleAndIdle();
        // The badge's game template is fetched for the detail.
        assertTrue(requested("/games/templates/t-e5-badge-1/"));
        // The module title changes to the badge's name once its template has loaded.
        assertEquals("Derby day badge", lastShownText(tabs, MODULES_TITLE));
        assertEquals("Derby day badge", lastShownText(tabs, R.id.trophy_details_title));
        assertEquals("Caught during the derby", lastShownText(tabs, R.id.trophy_details_description));

        // Back to the case, back to the card; there a trophy opens its detail as well.
        tabs.onBackPressed();
        // The first back press pops only the detail; a null lookup shows that its views have left
        // the window.
        settleAndIdle();
        assertNull(tabs.findViewById(R.id.trophy_details_title));
        tabs.onBackPressed();
        settleAndIdle();
        // The second back press pops the trophy case, which returns the card.
        assertNull(tabs.findViewById(R.id.fragment_trophy_case_gridview));
        View caught = tabs.findViewById(R.id.recently_caught_list);
        // A trophy on the card's caught list opens the same detail as a cell in the case.
        tapOn(caught, caught.findViewById(R.id.profile_trophy_image));
        settleAndIdle();
        assertEquals("Caught during the derby", lastShownText(tabs, R.id.trophy_details_description));
    }

    @Test
    public void theSoundsSwitchIsSavedAndShownAgainWhenSettingsReopen() throws Exception {
        Activity tabs = profileTab(tabsAs("alice@example.com", "alice123"));
        openSettings(tabs);
        CheckBox sounds = (CheckBox) tabs.findViewById(R.id.profile_settings_sounds_checkbox);
        // Sounds are on by default for a freshly logged-in user.
        assertTrue(sounds.isChecked());

        AppTestSupport.tap(sounds);
        assertFalse(sounds.isChecked());
        // The tap alone saves the new value to shared preferences; no separate save step exists.
        assertFalse(SydetecSharedPreferences.areSoundsEnabled(tabs));

        tabs.onBackPressed();
        // Leaving settings removes them from the window; reopening them must read the saved value
        // back.
        settleAndIdle();
        assertNull(tabs.findViewById(R.id.profile_settings_sounds_checkbox));
        openSettings(tabs);
        assertFalse(((CheckBox) tabs.findViewById(R.id.profile_settings_sounds_checkbox)).isChecked());
        // The notifications box keeps its default, so the sounds switch changed only its own
        // setting.
        assertTrue(((CheckBox) tabs.findViewById(R.id.profile_settings_notif_checkbox)).isChecked());
    }

    @Test
    public void aPhotoPickedFromTheGalleryIsUploadedAndShown() throws Exception {
        Activity tabs = profileTab(tabsAs("alice@example.com", "alice123"));
        openSettings(tabs);
        // The settings fragment is found by the tag of its canonical class name, and its view
        // scopes the lookups below.
        View settings = ((FragmentActivity) tabs).getSupportFragmentManager()
                .findFragmentByTag(SettingsFragment.class.getCanonicalName()).getView();
        // Cleared so the only PUT to /users/u1/ in the log is the upload.
        server.clearRequests();

        AppTestSupport.tap(settings.findViewById(R.id.profile_set_picture_btn));
        // The picture button starts the system content picker for a result.
        ShadowActivity.IntentForResult gallery = shadowOf(tabs).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        assertEquals("image/*", gallery.intent.getType());

        // A real 300 by 200 PNG is written with ImageIO and then handed back as the picker's
        // result.
        File picture = folder.newFile("picture.png");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(tabs).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The upload completes off the main looper, so the test polls until a successful request
        // on /users/u1/ is logged.
        SdkTestSupport.await(() -> requested("/users/u1/"));
        settleAndIdle();

        // findFirst().get() cannot fail here, because the await above has already seen this
        // request.
        AppServer.Recorded update = server.requests().stream().filter(r -> r.path.equals("/users/u1/")).findFirst().get();
        assertEquals("PUT", update.method);
        assertEquals(200, update.status);
        assertTrue(update.form.toString(), String.valueOf(update.form.get("photo")).matches("<file [1-9][0-9]* bytes>"));
        String photoUrl = server.user("u1").getJSONObject("artwork").getString("photo");
        // The URL that the server stored for the photo must be the one that the logged-in user now
        // reports.
        assertEquals(photoUrl, LoginManager.getSharedInstance().getUser().getPhotoArtworkUrl());
        // The settings page shows the picture sent (reduced, still wider than high).
        ImageView avatar = (ImageView) settings.findViewById(R.id.profile_user_image);
        assertTrue(avatar.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        // The source is 300 by 200, so the shown bitmap must keep its landscape shape; a failing
        // check reports its size as "WxH".
        assertTrue(shown.getWidth() + "x" + shown.getHeight(), shown.getWidth() > shown.getHeight());
    }

    @Test
    public void facebookCanBeLinkedThenUnlinkedFromSettings() throws Exception {
        // Session's Facebook user is set before logging in, so the Facebook log-in below returns
        // this token and id.
        Session.setStandInUser("fb-token-carol", "1003");
        Activity tabs = profileTab(tabsAs("carol@example.com", "carol123"));
        openSettings(tabs);
        Button facebook = (Button) tabs.findViewById(R.id.profile_settings_facebook_button);
        // Before linking, the button offers to connect.
        assertEquals(tabs.getString(R.string.profile_settings_fb_connect_button), facebook.getText().toString());

        // Link: the Facebook log-in, whose token the server now knows as Carol's.
        AppTestSupport.tap(facebook);
        Intent request = shadowOf(tabs).getNextStartedActivity();
        assertEquals(FacebookAuthActivity.class.getName(), request.getComponent().getClassName());
        // The Facebook log-in activity is built from the captured intent; it finishes by itself
        // after talking to the server.
        Activity login = Robolectric.buildActivity(FacebookAuthActivity.class, request).setup().get();
        // Both conditions are needed: finishing alone does not prove that the /facebook/ call has
        // succeeded.
        SdkTestSupport.await(() -> login.isFinishing() && requested("/facebook/"));
        settleAndIdle();
        // The same Button instance is relabelled to offer disconnecting.
        assertEquals(tabs.getString(R.string.profile_settings_fb_disconnect_button), facebook.getText().toString());

        // Unlink: the server forgets it, and so does the app.
        AppTestSupport.tap(facebook);
        SdkTestSupport.await(() -> requested("/facebook/disconnect/"));
        settleAndIdle();
        assertEquals(tabs.getString(R.string.profile_settings_fb_connect_button), facebook.getText().toString());
        assertFalse(FacebookConnector.sharedInstance().isSessionOpen());
        // The server's record of u3 loses its social identifier once the disconnect has gone
        // through.
        assertFalse(server.user("u3").has("social_identifier"));
    }

    @Test
    public void logOutForgetsTheUserAndEmptiesTheDatabaseAndOpensTheOnboarding() throws Exception {
        Activity tabs = profileTab(tabsAs("alice@example.com", "alice123"));
        // The session is captured before logging out, so the counts below read the same database
        // that was filled.
        DaoSession db = Sydetec.getSharedInstance().getDaoSession();
        // All three tables must hold data first; otherwise the zero counts after logging out would
        // prove nothing.
        assertTrue(db.getUserDao().count() > 0 && db.getEventDao().count() > 0 && db.getTrophyDao().count() > 0);
        openSettings(tabs);

        AppTestSupport.tap(tabs.findViewById(R.id.profile_settings_logout_button));
        // Logging out finishes the tabs activity, which is what the test waits for.
        SdkTestSupport.await(tabs::isFinishing);

        assertNull(LoginManager.getSharedInstance().getUser());
        // The saved credential goes too, not only the user held in memory.
        assertNull(CredentialManager.getUserIdentifier());
        assertEquals(0, db.getUserDao().count());
        assertEquals(0, db.getEventDao().count());
        assertEquals(0, db.getTrophyDao().count());

        // The app starts again from its launcher, which opens the onboarding.
        Activity launcher = AppTestSupport.next(tabs);
        assertTrue(launcher instanceof FanzoneLauncherActivity);
        // Advances the main looper's clock two seconds, so work that the launcher posted with a
        // delay runs before its next start is read.
        idle(2000);
        Activity onboarding = AppTestSupport.next(launcher);
        assertTrue(onboarding instanceof OnBoardingFragmentActivity);
    }

    @Test
    public void aboutShowsTheTeamAndItsTermsButtonOpensTheTermsText() throws Exception {
        Activity tabs = profileTab(tabsAs("alice@example.com", "alice123"));
        openSettings(tabs);
        AppTestSupport.tap(tabs.findViewById(R.id.profile_about_button));
        settleAndIdle();

        // The settings screen stays in the window under About, so the top title is read with
        // lastShownText.
        assertEquals(tabs.getString(R.string.settings_about_title), lastShownText(tabs, MODULES_TITLE));
        assertEquals(tabs.getString(R.string.settings_about_carlos), lastShownText(tabs, R.id.member_name));
        assertEquals(tabs.getString(R.string.settings_about_job_carlos), lastShownText(tabs, R.id.member_position));

        AppTestSupport.tap(tabs.findViewById(R.id.settings_terms_button));
        settleAndIdle();
        assertEquals(tabs.getString(R.string.settings_about_terms), lastShownText(tabs, MODULES_TITLE));
        // The terms page must show the raw terms resource; both sides are trimmed so that
        // surrounding whitespace is ignored.
        assertEquals(raw(tabs, R.raw.terms_of_service).trim(), lastShownText(tabs, R.id.text_fragment_textview).trim());
    }

    // ---------------------------------------------------------------- helpers

    /** The tabs, reached by logging in on the onboarding's log-in form. */
    private static Activity tabsAs(String email, String password) throws InterruptedException {
        // AppTestSupport.launch returns the onboarding screen, from which the log-in form is
        // opened.
        Activity onboarding = AppTestSupport.launch();
        AppTestSupport.tap(onboarding.findViewById(R.id.navigationbarbottom_login));
        // Gives the log-in form two seconds of looper time to appear before its fields are filled.
        idle(2000);
        ((TextView) onboarding.findViewById(R.id.linearLogin_txt_login_user_name)).setText(email);
        ((TextView) onboarding.findViewById(R.id.linearLogin_txt_login_password)).setText(password);
        AppTestSupport.tap(onboarding.findViewById(R.id.linearLogin_login_button));
        // peekNextStartedActivity leaves the intent queued, so AppTestSupport.next can still take
        // it.
        SdkTestSupport.await(() -> shadowOf(onboarding).peekNextStartedActivity() != null);
        Activity tabs = AppTestSupport.next(onboarding);
        assertTrue(tabs instanceof OnBoardTabFragmentActivity);
        // Lets the first tab's fetches finish, so callers find a settled screen.
        settleAndIdle();
        return tabs;
    }

    /** Chooses the Profile tab, as a tap on its tab does (Robolectric's TabHost has no tab widget to click). */
    private static Activity profileTab(Activity tabs) throws InterruptedException {
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag(OnBoardTabFragmentActivity.INTENT_KEY_TAB_PROFILE_NAME);
        // Switching tabs starts the tab's fetches; settleAndIdle lets them finish.
        settleAndIdle();
        return tabs;
    }

    /** Taps the settings button in the fan card's navigation bar. */
    private static void openSettings(Activity tabs) throws InterruptedException {
        // Scoped to the tab content: on the user's own card the right button of this bar is the
        // settings button.
        TopNavigationBar bar = (TopNavigationBar) tabs.findViewById(android.R.id.tabcontent).findViewById(R.id.sydetec_top_navigation_bar);
        AppTestSupport.tap(bar.getRightImageButton());
        settleAndIdle();
        // Fails here if settings did not open, rather than at a later lookup.
        assertTrue(tabs.findViewById(R.id.profile_settings_logout_button).isShown());
    }

    private static void settleAndIdle() throws InterruptedException {
        // Settling comes first, then one second of looper time for the layout and posted work it
        // has triggered.
        AppTestSupport.settle();
        idle(1000);
    }

    private static void idle(long millis) {
        // Runs every task due within the period and moves the looper's clock forward by the same
        // amount.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static boolean requested(String path) {
        // The path must match exactly, trailing slash included, and only responses with status 200
        // count.
        return server.requests().stream().anyMatch(r -> r.path.equals(path) && r.status == 200);
    }

    private static String number(int value) {
        // Fixed to Locale.US, so grouping uses commas whatever the JVM's default locale is: 12345
        // gives "12,345".
        return NumberFormat.getIntegerInstance(Locale.US).format(value);
    }

    private static String text(View root, int id) {
        // Fails with a cast or null error if the id is missing or is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String labelText(View root, int id) {
        // Points and credits labels are compound views; their text sits in an inner view with its
        // own id.
        return text(root.findViewById(id), R.id.kw_illustrated_label_text);
    }

    /** The text of the last shown view with this id: the screen on top. */
    private static String lastShownText(Activity activity, int id) {
        // collect visits views depth first, parents before children, so views added later come
        // later in the list.
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), v -> {
            if (v.getId() == id && v.isShown()) {
                found.add(v);
            }
        });
        // An empty result fails with the id in the message, rather than with an index error.
        assertFalse("no view shown with id " + id, found.isEmpty());
        return ((TextView) found.get(found.size() - 1)).getText().toString();
    }

    /** How many cells of a list show the view with this id. */
    private static int shownCells(View list, int id) {
        int n = 0;
        // Only direct children of the list, meaning the laid-out cells, are inspected.
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View v = ((ViewGroup) list).getChildAt(i).findViewById(id);
            // A cell without the view, or with the view hidden, does not count.
            if (v != null && v.isShown()) {
                n++;
            }
        }
        return n;
    }

    private static int rowWithText(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            List<View> found = new ArrayList<>();
            // Each row's whole subtree is searched for a TextView whose text matches exactly.
            collect(list.getChildAt(i), v -> {
                if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
                    found.add(v);
                }
            });
            if (!found.isEmpty()) {
                // A child index is turned into an adapter position by adding the first visible
                // position.
                return list.getFirstVisiblePosition() + i;
            }
        }
        // Fails when no laid-out row shows the text, including rows that were scrolled out.
        throw new AssertionError("no row shows " + text);
    }

    private static void collect(View view, java.util.function.Consumer<View> each) {
        // The view itself is visited before its children, which gives the pre-order that
        // lastShownText depends on.
        each.accept(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), each);
            }
        }
    }

    private static String raw(Activity activity, int id) throws Exception {
        // try-with-resources closes the resource stream; the whole file is read and decoded as
        // UTF-8.
        try (InputStream in = activity.getResources().openRawResource(id)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A finger tap on a view inside a list, as the list receives it. */
    private static void tapOn(View list, View target) {
        // A missing target fails here with a clear assertion, not with a null error inside the
        // touch maths.
        assertNotNull(target);
        int[] at = new int[2];
        int[] origin = new int[2];
        target.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // The target's centre is taken relative to the list: a target at (40, 300) sized 100 by 80
        // in a list at (0, 200) gives (90, 140).
        float x = at[0] - origin[0] + target.getWidth() / 2f;
        float y = at[1] - origin[1] + target.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point 50 ms apart form a short tap, not a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Half a second of looper time lets the list turn the touches into a click and run it.
        idle(500);
    }
}
