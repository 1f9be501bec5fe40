package com.sydetec.fanzone.onboard.leaderboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.facebook.Session;
import com.sydetec.android.components.navigationbar.TopNavigationBar;
import com.sydetec.android.modules.profile.UserProfileModuleFragment;
import com.sydetec.android.sdk.SdkTestSupport;
import com.sydetec.android.sdk.managers.FriendsManager;
import com.sydetec.android.sdk.managers.LoginManager;
import com.sydetec.android.templates.facebook.FacebookAuthActivity;
import com.sydetec.android.templates.facebook.FacebookConnector;
import com.sydetec.android.templates.friends.FriendRequestDialog;
import com.sydetec.apps.fanzone.R;
import com.sydetec.fanzone.AppTestSupport;
import com.sydetec.fanzone.onboard.OnBoardTabFragmentActivity;
import com.sydetec.fanzone.onboard.fancard.FanzoneProfileFragment;
import com.sydetec.fanzone.tools.activity.SingleFragmentActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import standin.AppServer;

/** The Leaderboard tab: the global list and its tags, a player's profile, the friends list, friend search. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {

    private static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = AppTestSupport.SERVER;
    }

    @Before
    public void loggedOut() {
        forgetUserAndFriends();
    }

    @After
    public void settle() throws InterruptedException {
        AppTestSupport.settle();
        forgetUserAndFriends();
    }

    @Test
    public void theGlobalListRanksThePlayersAndMarksTheUser() {
        ListView all = allPlayers(tabsAs("bob@example.com", "bob123"));

        // As seeded: Alice M. 1,500, Me 900, Carol D. 400 (other tests may have scored since).
        List<String> rows = awaitTopRows(all, board("global", "u2", "u1", "u2", "u3"));
        List<Boolean> marked = marked(all);
        assertEquals(1, Collections.frequency(marked, true));
        assertEquals("Me", names(rows).get(marked.indexOf(true)));
    }

    @Test
    public void aTagOfTheMenuShowsThatBoard() {
        Activity tabs = tabsAs("bob@example.com", "bob123");
        ListView all = allPlayers(tabs);
        awaitTopRows(all, board("global", "u2", "u1", "u2", "u3"));

        // The tag button that the tab puts in its top bar opens the menu of the application's tags.
        TopNavigationBar bar = (TopNavigationBar) tabs.findViewById(R.id.fanzone_top_navigation_bar);
        AppTestSupport.tap(bar.getRightImageButton());
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        AppTestSupport.tap(row(menu.getContentView(), "Basketball"));

        assertFalse(menu.isShowing());
        // As seeded: Carol D. 300, Alice M. 90, and Bob not on that board.
        awaitTopRows(all, board("basketball", "u2", "u1", "u2", "u3"));
    }

    @Test
    public void tappingAPlayerOpensTheirProfile() {
        Activity tabs = tabsAs("bob@example.com", "bob123");
        ListView all = allPlayers(tabs);
        int alice = names(awaitTopRows(all, board("global", "u2", "u1", "u2", "u3"))).indexOf("Alice M.");

        all.performItemClick(all.getChildAt(alice), alice, all.getItemIdAtPosition(alice));

        Intent intent = shadowOf(tabs).peekNextStartedActivity();
        assertEquals(FanzoneProfileFragment.class.getName(), intent.getStringExtra(SingleFragmentActivity.INTENT_KEY_FRAGMENT_CLASS_NAME));
        assertEquals("u1", intent.getStringExtra(UserProfileModuleFragment.INTENT_KEY_USER_ID));
        Activity profile = AppTestSupport.next(tabs);
        assertTrue(profile instanceof SingleFragmentActivity);
        TextView title = (TextView) profile.findViewById(R.id.topnavigationbar_title);
        await(() -> title.isShown() && "Alice M.".equals(title.getText().toString()));
    }

    @Test
    public void theFriendsListAsksToConnectFacebookThenRanksTheSyncedFriends() {
        Session.setStandInUser("fb-token-alice", "1001");
        Session.setStandInFriends(new String[]{"1002", "Bob", "Nguyen"}, new String[]{"1003", "Dave", "Smith"});
        Activity tabs = tabsAs("alice@example.com", "alice123");
        ListView friends = leaderboardTab(tabs).findViewById(R.id.kw_leaderboard_list_friend_list_view);

        // Without Facebook: only the user's own row, and the way to connect.
        awaitRows(friends, board("global", "u1", "u1"));
        View connect = tabs.findViewById(R.id.connectFBButton);
        assertTrue(connect.isShown());
        assertFalse(tabs.findViewById(R.id.searchButton).isShown());

        // Connect: the Facebook log-in covers the tabs, which stop meanwhile, start again and get its
        // result, in Android's order. The list skips the refresh on the synced friends while an earlier
        // fetch is still out; the polling that the new start begins catches up.
        AppTestSupport.tap(connect);
        ShadowActivity.IntentForResult request = shadowOf(tabs).getNextStartedActivityForResult();
        assertEquals(FacebookAuthActivity.class.getName(), request.intent.getComponent().getClassName());
        Instrumentation android = ShadowInstrumentation.getInstrumentation();
        android.callActivityOnPause(tabs);
        android.callActivityOnStop(tabs);
        Activity facebook = Robolectric.buildActivity(FacebookAuthActivity.class, request.intent).setup().get();
        await(facebook::isFinishing);
        android.callActivityOnRestart(tabs);
        android.callActivityOnStart(tabs);
        shadowOf(tabs).receiveResult(request.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        android.callActivityOnResume(tabs);

        // The friends synced from Facebook's graph: Bob plays and is ranked, Dave can be challenged.
        awaitRows(friends, board("global", "u1", "u1", "u2"));
        awaitRows(tabs.findViewById(R.id.kw_leaderboard_list_challenge_list_view), Collections.singletonList("Dave S."));
        assertFalse(connect.isShown());
        assertTrue(tabs.findViewById(R.id.searchButton).isEnabled());
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/friends/social-graph/") && r.status == 200
                && r.body.contains("\"fb:1002\"") && r.body.contains("\"fb:1003\"")));
        // Stopped again, so the list's polling, which the new start began, does not run into later tests.
        android.callActivityOnPause(tabs);
        android.callActivityOnStop(tabs);
    }

    @Test
    public void searchFindsAFacebookFriendAndSendsTheFriendRequest() {
        Session.setStandInUser("fb-token-alice", "1001");
        Session.setStandInFriends(new String[]{"1002", "Bob", "Nguyen"}, new String[]{"1004", "Erin", "Jones"},
                new String[]{"1005", "Frank", "Miller"});
        ActivityController<OnBoardTabFragmentActivity> screen = facebookTabs();
        View before = leaderboardTab(screen.get()).findViewById(R.id.searchButton);
        await(() -> before.isShown() && before.isEnabled());
        // Turned on the tab, the screen shows the friends and their search again.
        screen.recreate();
        Activity tabs = screen.get();
        View search = leaderboardTab(tabs).findViewById(R.id.searchButton);
        await(() -> search.isShown() && search.isEnabled());

        AppTestSupport.tap(search);
        await(() -> tabs.findViewById(R.id.kw_friend_search_bar) != null);
        ListView found = tabs.findViewById(R.id.kw_search_challenge_list_view);
        awaitRows(found, Arrays.asList("Erin J.", "Frank M.", tabs.getString(R.string.kw_friend_search_dividing_segment_lable), "Bob N."));
        ((EditText) tabs.findViewById(R.id.kw_friend_search_bar)).setText("eri");
        awaitRows(found, Collections.singletonList("Erin J."));

        // A tap on Erin: Facebook's request dialog, then the friend request to the server.
        found.performItemClick(found.getChildAt(0), 0, found.getItemIdAtPosition(0));
        Dialog facebookRequest = ShadowDialog.getLatestDialog();
        AppTestSupport.tap(button(facebookRequest.getWindow().getDecorView(), "Send"));

        await(() -> server.friendRequests("u1").contains("fb:1004"));
        await(() -> ShadowDialog.getLatestDialog() instanceof FriendRequestDialog && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(server.friendRequests("u1").contains("fb:1005"));
    }

    /**
     * Forgets the user, the saved token, the Facebook token that an earlier test's Facebook log-in
     * cached, and the friends it synced, as logging out does (they outlast a test).
     */
    private static void forgetUserAndFriends() {
        FacebookConnector.sharedInstance().loginFromCache();
        FacebookConnector.sharedInstance().logout();
        AppTestSupport.logOut();
        FriendsManager.getSharedManager().reset();
        Session.setStandInUser(Session.DEFAULT_STAND_IN_ACCESS_TOKEN, Session.DEFAULT_STAND_IN_USER_ID);
        Session.setStandInFriends();
    }

    /** Logs in through the onboarding form and returns the main tabs. */
    private static Activity tabsAs(String email, String password) {
        Activity onboarding = loginForm();
        ((TextView) onboarding.findViewById(R.id.linearLogin_txt_login_user_name)).setText(email);
        ((TextView) onboarding.findViewById(R.id.linearLogin_txt_login_password)).setText(password);
        AppTestSupport.tap(onboarding.findViewById(R.id.linearLogin_login_button));
        await(() -> shadowOf(onboarding).peekNextStartedActivity() != null);
        Activity tabs = AppTestSupport.next(onboarding);
        assertTrue(tabs instanceof OnBoardTabFragmentActivity);
        return tabs;
    }

    /** Logs in with Facebook from the onboarding form and returns the main tabs. */
    private static ActivityController<OnBoardTabFragmentActivity> facebookTabs() {
        Activity onboarding = loginForm();
        AppTestSupport.tap(onboarding.findViewById(R.id.login_facebook_sign_in));
        ShadowActivity.IntentForResult request = shadowOf(onboarding).getNextStartedActivityForResult();
        Activity facebook = Robolectric.buildActivity(FacebookAuthActivity.class, request.intent).setup().get();
        await(() -> facebook.isFinishing() && LoginManager.getSharedInstance().isConnected());
        while (shadowOf(onboarding).getNextStartedActivity() != null) {
        }
        shadowOf(onboarding).receiveResult(request.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        Intent tabs = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(OnBoardTabFragmentActivity.class.getName(), tabs.getComponent().getClassName());
        return Robolectric.buildActivity(OnBoardTabFragmentActivity.class, tabs).setup();
    }

    private static Activity loginForm() {
        Activity onboarding = AppTestSupport.launch();
        AppTestSupport.tap(onboarding.findViewById(R.id.navigationbarbottom_login));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return onboarding;
    }

    /**
     * Selects the Leaderboard tab, as a tap on it does (Robolectric's TabHost keeps no tab views to
     * tap), and returns its screen.
     */
    public static View leaderboardTab(Activity tabs) {
        TabHost tabHost = (TabHost) tabs.findViewById(android.R.id.tabhost);
        tabHost.setCurrentTabByTag(GlobalLeaderboardFragment.TAB_IDENTIFIER);
        return tabs.findViewById(R.id.fanzone_globalleaderboard_fragment);
    }

    /** The Leaderboard tab's "All" segment. */
    private static ListView allPlayers(Activity tabs) {
        ViewGroup segments = leaderboardTab(tabs).findViewById(R.id.segmented_control_container);
        AppTestSupport.tap(segments.getChildAt(1));
        ListView all = tabs.findViewById(R.id.kw_leaderboard_list_list_view);
        await(all::isShown);
        return all;
    }

    /**
     * The rows a board shows for these seeded players, best first, with the stand-in's scores: the
     * player's name ("Me" for the user) and points.
     */
    private static List<String> board(String board, String me, String... players) {
        List<String> ids = new ArrayList<>(Arrays.asList(players));
        ids.removeIf(id -> server.leaderboardScore(board, id) == null);
        ids.sort(Comparator.comparing(id -> -server.leaderboardScore(board, id)));
        List<String> rows = new ArrayList<>();
        for (String id : ids) {
            JSONObject user = server.user(id);
            String name = id.equals(me) ? "Me" : user.optString("first_name") + " " + user.optString("last_name").charAt(0) + ".";
            rows.add(name + " " + String.format("%,d", server.leaderboardScore(board, id)));
        }
        return rows;
    }

    private static List<String> names(List<String> rows) {
        List<String> names = new ArrayList<>();
        for (String row : rows) {
            names.add(row.substring(0, row.lastIndexOf(' ')));
        }
        return names;
    }

    /** Waits until the list shows these rows (a player's name and points, a friend's name, or a heading). */
    private static List<String> awaitRows(ListView list, List<String> expected) {
        awaitRows(list, expected, false);
        return expected;
    }

    /**
     * Waits until a board shows these rows first: players that other tests signed up (with no
     * points) may follow.
     */
    private static List<String> awaitTopRows(ListView list, List<String> expected) {
        awaitRows(list, expected, true);
        return expected;
    }

    private static void awaitRows(ListView list, List<String> expected, boolean top) {
        try {
            await(() -> {
                List<String> rows = rows(list);
                return expected.equals(top && rows.size() > expected.size() ? rows.subList(0, expected.size()) : rows);
            });
        } catch (AssertionError e) {
            throw new AssertionError("expected " + expected + " but the list shows " + rows(list)
                    + " after " + server.requests(), e);
        }
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (!row.isShown()) {
                continue;
            }
            TextView name = row.findViewById(R.id.kw_leaderboard_list_cell_user_name);
            TextView points = row.findViewById(R.id.kw_illustrated_label_text);
            if (name != null) {
                rows.add(name.getText() + " " + points.getText());
            } else if (row.findViewById(R.id.kw_friend_list_cell_user_name) != null) {
                rows.add(((TextView) row.findViewById(R.id.kw_friend_list_cell_user_name)).getText().toString());
            } else {
                rows.add(((TextView) row).getText().toString());
            }
        }
        return rows;
    }

    /** Which rows carry the mark of the user's own row. */
    private static List<Boolean> marked(ListView list) {
        List<Boolean> marked = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            marked.add(list.getChildAt(i).findViewById(R.id.kw_leaderboard_list_cell_indicator_bar).isShown());
        }
        return marked;
    }

    /** The row of a popup menu with this title. */
    public static View row(View menu, String title) {
        ViewGroup rows = menu.findViewById(R.id.tracks);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.tv_title);
            if (title.equals(text.getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no " + title + " in the menu");
    }

    private static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper (and its clock, for layouts and posted work) until the condition holds. */
    private static void await(Callable<Boolean> condition) {
        SdkTestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }
}
