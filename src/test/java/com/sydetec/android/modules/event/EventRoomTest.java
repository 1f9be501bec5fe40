package com.sydetec.android.modules.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydetec.android.components.navigationbar.TopNavigationBar;
import com.sydetec.android.sdk.SdkTestSupport;
import com.sydetec.android.sdk.client.EventClient;
import com.sydetec.android.sdk.client.UserClient;
import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.managers.LoginManager;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.sdk.model.User;
import com.sydetec.android.sdk.remote.twitter.TwitterSession;
import com.sydetec.android.sdk.timeline.EventRealTimeController;
import com.sydetec.android.templates.event.badge.BadgeCatchActivity;
import com.sydetec.apps.fanzone.R;
import com.sydetec.fanzone.AppTestSupport;
import com.sydetec.fanzone.FanzoneModuleAccess;
import com.sydetec.fanzone.onboard.room.FanzonePhoneEventRoomActivity;
import com.sydetec.fanzone.onboard.room.FanzoneTabletEventRoomActivity;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.AppServer;
import twitter4j.auth.AccessToken;

/** The event room as Alice uses it: check-in, timeline, polling, menu, tweets, check-out. */
@RunWith(RobolectricTestRunner.class)
public class EventRoomTest {

    private static AppServer server;
    private ActivityController<? extends Activity> room;

    @BeforeClass
    public static void startServer() {
        server = AppTestSupport.SERVER;
        seededGamesOut();
        // twitter4j reads its REST base URL once, from the system properties.
        System.setProperty("twitter4j.restBaseURL", server.url() + "/1.1/");
    }

    @Before
    public void loggedOut() {
        AppTestSupport.logOut();
        forgetRooms();
    }

    @After
    public void settle() throws InterruptedException {
        closeRoom(room);
        AppTestSupport.settle();
        AppTestSupport.logOut();
        forgetRooms();
    }

    @Test
    public void roomChecksInShowsScoreboardStatsAndTimelineAndChecksOutOnClose() throws InterruptedException {
        room = openRoom("e1");
        Activity activity = room.get();
        assertTrue(activity instanceof FanzonePhoneEventRoomActivity);
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/events/e1/checkin/") && r.status == 200));

        ListView timeline = timeline(activity);
        SdkTestSupport.await(() -> row(timeline, "GOAL! Silva puts the Lions ahead") != null);
        assertNotNull(row(timeline, "In which year were the Lions founded?"));
        assertEquals("Lions vs Tigers", ((TextView) activity.findViewById(R.id.topnavigationbar_title)).getText().toString());
        assertEquals("Lions", text(activity, R.id.scoreboard_part_a_tv));
        assertEquals("1", text(activity, R.id.scoreboard_teamA_score_textview));
        assertEquals("0", text(activity, R.id.scoreboard_teamB_score_textview));
        assertEquals("1st half", text(activity, R.id.scoreboard_period_textview));
        assertTrue(activity.findViewById(R.id.user_stats_value_points_illustratedlabel).isShown());

        // Polling runs while the room is open and stops once it closes.
        SdkTestSupport.await(() -> polls() > 0);
        closeRoom(room);
        room = null;
        long polled = polls();
        for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            ShadowLooper.idleMainLooper();
        }
        assertEquals(polled, polls());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletRoomShowsItsMenuBesideTheTimeline() {
        room = openRoom("e1");
        Activity activity = room.get();
        assertTrue(activity instanceof FanzoneTabletEventRoomActivity);
        SdkTestSupport.await(() -> row(timeline(activity), "In which year were the Lions founded?") != null);
        ListView menu = (ListView) activity.findViewById(R.id.slide_menu_list);
        assertTrue(menu.isShown());
        assertNotNull(row(menu, "Leaderboard"));
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/events/e1/checkin/") && r.status == 200));
    }

    @Test
    public void aGameThePollBringsOpensItsPickAndJoinsTheTimeline() {
        room = openRoom("e1");
        Activity activity = room.get();
        SdkTestSupport.await(() -> row(timeline(activity), "In which year were the Lions founded?") != null);

        server.addGame("e1", "t-e1-question-2", null);
        SdkTestSupport.await(() -> shows(activity.getWindow().getDecorView(), "Will the Lions score first?")
                && shows(activity.getWindow().getDecorView(), "Your pick"));
        assertNotNull(row(timeline(activity), "Will the Lions score first?"));
    }

    @Test
    public void aGameWhoseTimeRunsOutTurnsMissedInTheTimeline() throws Exception {
        server.addTemplate("e1", new JSONObject("{\"id\": \"t-room-quick\", \"type\": \"trivia\", \"title\": \"Trivia\","
                + " \"question\": \"Who wore the Lions' first number 10?\", \"subtype\": {\"title\": \"Trivia\"}, \"apps\": [],"
                + " \"countdown\": 8, \"countdown_from_event_start\": false, \"points\": 10, \"credits\": 1,"
                + " \"choices\": [{\"id\": \"c-quick-a\", \"value\": \"Meyer\"}, {\"id\": \"c-quick-b\", \"value\": \"Brandt\"}]}"));
        server.addGame("e1", "t-room-quick", "c-quick-a");
        room = openRoom("e1");
        ListView timeline = timeline(room.get());
        SdkTestSupport.await(() -> row(timeline, "Who wore the Lions' first number 10?") != null);
        assertTrue(shows(row(timeline, "Who wore the Lions' first number 10?"), "left"));

        SdkTestSupport.await(() -> shows(row(timeline, "Who wore the Lions' first number 10?"), "You did not answer"));
        ImageView status = (ImageView) row(timeline, "Who wore the Lions' first number 10?").findViewById(R.id.kw_timeline_question_status_imageview);
        assertEquals(R.drawable.sydetec_timeline_trivia_missed_icon, shadowOf(status.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aNewQuestionOutsideTheTimelineShowsTheTooltipThatLeadsBack() {
        room = openRoom("e1");
        Activity activity = room.get();
        openMenuItem(activity, "Leaderboard");

        server.addGame("e1", "t-e1-question-2", null);
        SdkTestSupport.await(() -> window("new question") != null);
        AppTestSupport.tap((View) showing(window("new question"), "new question").getParent());
        SdkTestSupport.await(() -> timeline(activity) != null && row(timeline(activity), "Will the Lions score first?") != null);
    }

    @Test
    public void leaderboardMenuItemShowsTheEventsTopPlayers() {
        room = openRoom("e1");
        Activity activity = room.get();
        openMenuItem(activity, "Leaderboard");

        AppTestSupport.tap(text(activity.getWindow().getDecorView(), "All"));
        SdkTestSupport.await(() -> shows(activity.getWindow().getDecorView(), "Bob N."));
        View bob = text(activity.getWindow().getDecorView(), "Bob N.");
        assertTrue(shows((View) bob.getParent(), "120"));
    }

    @Test
    public void webMenuItemsOpenTheirPagesOneAfterAnotherThenTheTimeline() {
        room = openRoom("e1");
        Activity activity = room.get();
        openMenuItem(activity, "Match stats");

        WebView page = (WebView) activity.findViewById(R.id.sydetec_event_module_webview);
        assertEquals("https://club.example/matches/e1/stats", shadowOf(page).getLastLoadedUrl());
        assertEquals("Lions", text(activity, R.id.scoreboard_part_a_tv));

        // Each module holds its own scoreboard: the old one must be gone before the next inflates.
        openMenuItem(activity, "Club website");
        page = (WebView) activity.findViewById(R.id.sydetec_event_module_webview);
        assertEquals("https://club.example/", shadowOf(page).getLastLoadedUrl());
        openMenuItem(activity, "Timeline");
        SdkTestSupport.await(() -> row(timeline(activity), "In which year were the Lions founded?") != null);
        assertEquals("Lions", text(activity, R.id.scoreboard_part_a_tv));

        // Turned while a page of the check-in's menu shows, the room opens again on its timeline,
        // and turned there, on its timeline again.
        openMenuItem(activity, "Match stats");
        for (int turn = 0; turn < 2; turn++) {
            room.recreate();
            SdkTestSupport.await(() -> row(timeline(room.get()), "In which year were the Lions founded?") != null);
        }
    }

    @Test
    public void aNewlySignedUpUserOpensALiveRoomAndChecksIn() {
        assertEquals(0, (int) signUp("nina.park@example.com").getPointsSafe());
        room = enterRoom("e1");
        SdkTestSupport.await(() -> server.requests().stream().anyMatch(r -> r.path.equals("/events/e1/checkin/") && r.status == 200));
        SdkTestSupport.await(() -> row(timeline(room.get()), "In which year were the Lions founded?") != null);
    }

    @Test
    public void retweetAndFavouriteCountOnTheTweetsCell() {
        String tweet = server.addTweet("e1", "lionsfc", "Second goal for the Lions #LIOTIG");
        // The user's Twitter token, as the app's Twitter sign-in keeps it.
        new TwitterSession(RuntimeEnvironment.getApplication()).storeAccessToken(new AccessToken("fan-token", "fan-secret"), "Fanzone Fan");
        room = openRoom("e1");
        ListView timeline = timeline(room.get());
        SdkTestSupport.await(() -> row(timeline, "Second goal for the Lions") != null);

        AppTestSupport.tap(row(timeline, "Second goal for the Lions").findViewById(R.id.kw_timeline_tweet_retweet_button));
        SdkTestSupport.await(() -> "1".equals(text(row(timeline, "Second goal for the Lions"), R.id.kw_timeline_tweet_retweet_count)));
        AppTestSupport.tap(row(timeline, "Second goal for the Lions").findViewById(R.id.kw_timeline_tweet_favorite_button));
        SdkTestSupport.await(() -> "1".equals(text(row(timeline, "Second goal for the Lions"), R.id.kw_timeline_tweet_favorite_count)));
        assertEquals(1, server.tweet(tweet).optInt("retweet_count"));
        assertEquals(1, server.tweet(tweet).optInt("favourites_count"));
    }

    /** Timeline polls the stand-in has seen (those after the first timeline). */
    private static long polls() {
        return server.requests().stream().filter(r -> r.path.equals("/events/e1/timeline/") && r.query.containsKey("since_id")).count();
    }

    /**
     * The seed schedules a trivia and a badge for 45 s and 120 s after the stand-in starts. A room
     * open at that moment gets them by poll (a pick opens, a badge game starts) in the middle of
     * another job, so they are brought out now and every room has them from its first timeline.
     */
    public static void seededGamesOut() {
        AppTestSupport.SERVER.triggerNow("g-e1-trivia-2");
        AppTestSupport.SERVER.triggerNow("g-e1-badge-2");
    }

    /** Signs a new fan up as the onboarding's form does; the new fan is then the signed-in user. */
    static User signUp(String email) {
        Map<String, Object> details = new HashMap<>();
        details.put(UserClient.USER_FIRSTNAME, "New");
        details.put(UserClient.USER_LASTNAME, "Fan");
        details.put(UserClient.USER_EMAIL, email);
        details.put(UserClient.USER_PASSWORD, "newfan123");
        details.put(UserClient.USER_BIRTHDAY, new GregorianCalendar(1990, 4, 2));
        details.put(UserClient.USER_MALINGLIST, false);
        return fetched(callback -> new UserClient().signUp(details, callback));
    }

    /** Makes the request and waits for what it fetched. */
    private static <T> T fetched(Consumer<ClientCallback<T>> request) {
        AtomicReference<T> result = new AtomicReference<>();
        request.accept(new ClientCallback<T>() {
            @Override
            public void onSuccess(T element) {
                result.set(element);
            }

            @Override
            public void onError(ClientError error) {
            }
        });
        SdkTestSupport.await(() -> result.get() != null);
        return result.get();
    }

    /** Logs Alice in, loads the event from the server and opens its room as the lobby does. */
    static ActivityController<? extends Activity> openRoom(String eventId) {
        final boolean[] loggedIn = {false};
        LoginManager.getSharedInstance().loginWithUserNamePassword("alice@example.com", "alice123",
                new LoginManager.LoginResultListener() {
                    @Override
                    public void onSuccess(User user) {
                        loggedIn[0] = true;
                    }

                    @Override
                    public void onError(ClientError error) {
                    }
                });
        SdkTestSupport.await(() -> loggedIn[0]);
        return enterRoom(eventId);
    }

    /** Loads the event from the server and opens its room as the lobby does, for the signed-in user. */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> enterRoom(String eventId) {
        Event event = fetched(callback -> new EventClient().getEventWithIdentifier(eventId, callback));
        Intent intent = FanzoneModuleAccess.getEventRoomActivityIntent(event);
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Closes the room as Back does. A badge game the room started flies by untouched first, as it
     * would on a device, so the next room may start one again.
     */
    public static void closeRoom(ActivityController<? extends Activity> room) {
        if (room == null) {
            return;
        }
        badgesFlyBy(room.get());
        room.get().finish();
        room.pause().stop().destroy();
    }

    /** Takes the screens the room started so far; a badge game among them flies by untouched. */
    public static void badgesFlyBy(Activity room) {
        for (Intent started; (started = shadowOf(room).getNextStartedActivity()) != null;) {
            if (BadgeCatchActivity.class.getName().equals(started.getComponent().getClassName())) {
                ActivityController<BadgeCatchActivity> badge = Robolectric.buildActivity(BadgeCatchActivity.class, started).setup();
                ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
                badge.pause().stop().destroy();
            }
        }
    }

    /**
     * Forgets the real-time controllers of earlier tests: the SDK keeps one per event for the
     * process, with the event of a database that each test makes anew.
     */
    public static void forgetRooms() {
        for (EventRealTimeController controller : EventRealTimeController.getSharedEventRealTimeControllers().values()) {
            controller.checkout();
        }
        EventRealTimeController.getSharedEventRealTimeControllers().clear();
    }

    static ListView timeline(Activity room) {
        return (ListView) room.findViewById(R.id.kw_timeline_listview);
    }

    /** Opens the room's menu with the top bar's menu button and picks an item. */
    static void openMenuItem(Activity room, String title) {
        View bar = room.findViewById(R.id.sydetec_top_navigation_bar);
        if (bar == null) { // a web module has a bar of its own
            bar = room.findViewById(R.id.sydetec_webview_top_navigation_bar);
        }
        AppTestSupport.tap(((TopNavigationBar) bar).getRightImageButton());
        ListView menu = (ListView) room.findViewById(R.id.slide_menu_list);
        // The event's own items join the menu once the room has checked in.
        SdkTestSupport.await(() -> row(menu, title) != null);
        tapRow(menu, title);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Scrolls the list to the row that shows the text and returns it, or null when no row does. */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            ShadowLooper.idleMainLooper();
            View row = list.getChildAt(i - list.getFirstVisiblePosition());
            if (row != null && shows(row, text)) {
                return row;
            }
        }
        return null;
    }

    static void tapRow(ListView list, String text) {
        View row = row(list, text);
        assertNotNull(text, row);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The text of the view with the id in the activity, or in the view. */
    static String text(Object root, int id) {
        View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** The shown text view whose whole text is the given one, or null. */
    static TextView text(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a shown text view under the view contains the text. */
    public static boolean shows(View view, String text) {
        return showing(view, text) != null;
    }

    /** The first shown text view under the view that contains the text, or null. */
    static TextView showing(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = showing(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The root of a shown window (dialog, popup) that shows the text, or null. */
    public static View window(String text) {
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            if (root != null && shows(root, text)) {
                return root;
            }
        }
        return null;
    }
}
