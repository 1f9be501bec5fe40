/*
 * Plays each kind of game in event e1 against the shared server from AppTestSupport. A test adds a
 * game from a template, opens the room with the EventRoomTest helpers, picks a choice and taps OK.
 * answerSent then searches the server's request log, from index answeredAt onwards, for the POST
 * the app made, and returns the answer it carried. The test then checks what the game screen, the
 * timeline or the announcement windows show. Logging out and forgetting the real-time controllers
 * before and after each test keeps one test's user and rooms out of the next.
 */
package com.sydetec.android.modules.event;

import static com.sydetec.android.modules.event.EventRoomTest.closeRoom;
import static com.sydetec.android.modules.event.EventRoomTest.enterRoom;
import static com.sydetec.android.modules.event.EventRoomTest.forgetRooms;
import static com.sydetec.android.modules.event.EventRoomTest.openMenuItem;
import static com.sydetec.android.modules.event.EventRoomTest.openRoom;
import static com.sydetec.android.modules.event.EventRoomTest.row;
import static com.sydetec.android.modules.event.EventRoomTest.seededGamesOut;
import static com.sydetec.android.modules.event.EventRoomTest.shows;
import static com.sydetec.android.modules.event.EventRoomTest.signUp;
import static com.sydetec.android.modules.event.EventRoomTest.tapRow;
import static com.sydetec.android.modules.event.EventRoomTest.text;
import static com.sydetec.android.modules.event.EventRoomTest.timeline;
import static com.sydetec.android.modules.event.EventRoomTest.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.sydetec.android.modules.event.announcement.AnnouncementController;
import com.sydetec.android.sdk.SdkTestSupport;
import com.sydetec.android.templates.event.AbstractGameFragment;
import com.sydetec.android.templates.event.badge.BadgeCatchActivity;
import com.sydetec.apps.fanzone.R;
import com.sydetec.fanzone.AppTestSupport;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import standin.AppServer;

/** The room's games as Alice plays them: trivia, poll, prediction, rating and badge. */
@RunWith(RobolectricTestRunner.class)
public class EventRoomGamesTest {

    private static final String TRIVIA = "In which year were the Lions founded?";
    private static final String PREDICTION = "Who scores the next goal?";

    private static AppServer server;
    /**
     * The room the test opened. settle closes it, and closeRoom does nothing when it is null.
     */
    private ActivityController<? extends Activity> room;
    /** How many requests the stand-in had seen when Alice answered. */
    private int answeredAt;

    @BeforeClass
    public static void startServer() {
        server = AppTestSupport.SERVER;
        // Brings the seeded timed games out before any room opens.
        seededGamesOut();
    }

    @Before
    public void loggedOut() {
        AppTestSupport.logOut();
        forgetRooms();
    }

    @After
    public void settle() throws InterruptedException {
        // The room is closed first, which drains any badge screen it started, before the server is
        // settled and the user logged out.
        closeRoom(room);
        AppTestSupport.settle();
        AppTestSupport.logOut();
        forgetRooms();
    }

    @Test
    public void rightTriviaAnswerWinsItsPayout() {
        // The third argument is the choice the server counts as right. Here it is c-e1t1-b, which
        // is what picking 1923 sends, so the answer wins.
        String game = server.addGame("e1", "t-e1-trivia-1", "c-e1t1-b");
        Activity activity = answer(TRIVIA, "1923");

        assertEquals("c-e1t1-b", answerSent(game));
        SdkTestSupport.await(() -> activity.findViewById(R.id.game_result_ribbon).isShown());
        assertEquals(R.drawable.sydetec_announcement_ribbon_win, ribbon(activity));
        // Only one fan answered this game, so that choice holds 100.0% of the answers.
        assertEquals("100.0%", choicePercent(activity, "1923"));
        assertTrue(shows(activity.findViewById(R.id.kw_game_payout_footer), "Payout"));
        // Points and credits are read from the text view inside each illustrated label.
        assertEquals("100", text(activity.findViewById(R.id.kw_game_payout_footer_points_label), R.id.kw_illustrated_label_text));
        assertEquals("10", text(activity.findViewById(R.id.kw_game_answer_footer_credits_label), R.id.kw_illustrated_label_text));
    }

    @Test
    public void wrongTriviaAnswerWinsNothing() {
        String game = server.addGame("e1", "t-e1-trivia-1", "c-e1t1-b");
        Activity activity = answer(TRIVIA, "1901");

        // Picking 1901 sends c-e1t1-a, which is not the right choice, so the ribbon is the failing
        // one and both labels read 0.
        assertEquals("c-e1t1-a", answerSent(game));
        SdkTestSupport.await(() -> activity.findViewById(R.id.game_result_ribbon).isShown());
        assertEquals(R.drawable.sydetec_announcement_ribbon_fail, ribbon(activity));
        assertEquals("0", text(activity.findViewById(R.id.kw_game_payout_footer_points_label), R.id.kw_illustrated_label_text));
        assertEquals("0", text(activity.findViewById(R.id.kw_game_answer_footer_credits_label), R.id.kw_illustrated_label_text));
    }

    @Test
    public void pollVoteShowsTheFansShares() throws Exception {
        String game = server.addGame("e1", "t-e1-poll-1", null);
        // The other fan votes over HTTP before this answer. With two voters, each of their choices
        // then holds 50.0% and the third choice holds 0.0%.
        vote("bob@example.com", game, "c-e1p1-b");
        Activity activity = answer("Who is your player of the first half?", "Silva");

        assertEquals("c-e1p1-a", answerSent(game));
        // The shares arrive after the answer is sent, so both are awaited together.
        SdkTestSupport.await(() -> "50.0%".equals(choicePercent(activity, "Silva")) && "50.0%".equals(choicePercent(activity, "Okafor")));
        assertEquals("0.0%", choicePercent(activity, "Meyer"));
        // A poll has no right choice, yet the footer still shows +20.
        assertEquals("+20", text(activity.findViewById(R.id.kw_game_payout_footer_points_label), R.id.kw_illustrated_label_text));
    }

    @Test
    public void predictionIsSentWithItsPayout() {
        String game = server.addGame("e1", "t-e1-question-1", null);
        Activity activity = answer(PREDICTION, "No more goals");

        // No more goals is sent as c-e1q1-none. The game is still open, so the test checks the
        // shares and the footer and not a ribbon.
        assertEquals("c-e1q1-none", answerSent(game));
        SdkTestSupport.await(() -> "100.0%".equals(choicePercent(activity, "No more goals")));
        assertEquals("300", text(activity.findViewById(R.id.kw_game_payout_footer_points_label), R.id.kw_illustrated_label_text));
        assertEquals("30", text(activity.findViewById(R.id.kw_game_answer_footer_credits_label), R.id.kw_illustrated_label_text));
    }

    @Test
    public void resolvedPredictionShowsItsAnnouncement() {
        String game = server.addGame("e1", "t-e1-question-1", null);
        Activity activity = answer(PREDICTION, "Lions");
        // The return value is not needed; the call only waits until the answer has reached the
        // server.
        answerSent(game);
        // Back leaves the game screen for the room before the game is resolved.
        activity.onBackPressed();

        // Resolving with c-e1q1-lions makes the pick right, and the room then shows a You won
        // window.
        server.resolveGame(game, "c-e1q1-lions");
        SdkTestSupport.await(() -> window("You won") != null);
        View announcement = window("You won");
        assertTrue(shows(announcement, "Your answer is correct"));
        assertTrue(shows(announcement, PREDICTION));
        assertNotNull(text(announcement, "150"));
    }

    @Test
    public void aWinAndALevelUpAtOnceAreEachAnnouncedOnceAfterAPickAndBack() {
        String game = server.addGame("e1", "t-e1-question-1", null);
        // A new fan (0 points) wins 150: the win and the level it reaches are announced together.
        signUp("omar.haddad@example.com");
        room = enterRoom("e1");
        Activity activity = pick(PREDICTION, "Lions");
        answerSent(game);
        activity.onBackPressed();
        server.resolveGame(game, "c-e1q1-lions");
        // Both windows must be up before the next game arrives.
        SdkTestSupport.await(() -> window("You won") != null && window("Rookie 2") != null);

        // The next game's pick pauses the announcements; Back brings them again, each once.
        server.addGame("e1", "t-e1-question-2", null);
        SdkTestSupport.await(() -> shows(activity.getWindow().getDecorView(), "Your pick"));
        activity.onBackPressed();
        // After Back, the same two announcements show again.
        SdkTestSupport.await(() -> window("You won") != null && window("Rookie 2") != null);
        // The controller is the fragment tagged with its class's simple name. A count of 2 shows
        // that the pause and Back did not queue either announcement a second time.
        AnnouncementController announcements = (AnnouncementController) ((FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentByTag(AnnouncementController.class.getSimpleName());
        assertEquals(2, announcements.getAnnouncementCount());
    }

    @Test
    public void ratingSendsTheStarsAndShowsTheAverage() throws Exception {
        // A rating template made for this test, with at most five stars and a 900 s countdown, so
        // the game stays open throughout the test.
        server.addTemplate("e1", new JSONObject("{\"id\": \"t-room-rating\", \"type\": \"rating\", \"title\": \"Rating\","
                + " \"question\": \"Rate the Lions' defence\", \"subtype\": {\"title\": \"Rating\"}, \"apps\": [], \"countdown\": 900,"
                + " \"countdown_from_event_start\": false, \"points\": 10, \"credits\": 1, \"max_rating\": 5}"));
        String game = server.addGame("e1", "t-room-rating", null);
        room = openRoom("e1");
        ListView timeline = timeline(room.get());
        SdkTestSupport.await(() -> row(timeline, "Rate the Lions' defence") != null);

        // The fourth star of the game's timeline cell is touched with a raw down and up, so the
        // cell's own touch handling picks the rating.
        View star = row(timeline, "Rate the Lions' defence").findViewById(R.id.kw_timeline_rating_cell_star_4);
        // Taken before the touch, so answerSent searches only the requests the touch causes.
        answeredAt = server.requests().size();
        star.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        star.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("4", answerSent(game));
        // The 4 is the only rating, so the average is 4.0.
        SdkTestSupport.await(() -> window("Average rating: 4.0") != null);
        assertTrue(shows(window("Average rating: 4.0"), "Rate the Lions' defence"));
    }

    @Test
    public void caughtBadgeIsAnnouncedAndLandsInTheProfile() {
        room = openRoom("e1");
        Activity activity = room.get();
        // The badge game is added only once the first timeline is in, so it reaches a room that is
        // already running.
        SdkTestSupport.await(() -> row(timeline(activity), TRIVIA) != null);
        String game = server.addGame("e1", "t-e1-badge-1", null);
        // Robolectric records started activities instead of running them, so the badge screen is
        // built here from the intent the room started.
        Intent launched = awaitBadgeGame(activity, game);

        // The badge flies on the device's clock: a frame at a time, so it can be tapped in flight.
        ShadowChoreographer.setPaused(true);
        ActivityController<BadgeCatchActivity> badge = Robolectric.buildActivity(BadgeCatchActivity.class, launched).setup();
        View flying = badge.get().findViewById(R.id.gameplay_catch_me_part_image);
        // Steps frames until the badge image is on screen.
        SdkTestSupport.awaitFrames(flying::isShown);
        // One more second puts the badge in flight before the tap.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        answeredAt = server.requests().size();
        AppTestSupport.tap(flying);
        // Ten seconds of looper time let the catch be handled while frames stay paused. Resuming
        // frames and idling again lets the screen finish, as the next assertion expects.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        ShadowChoreographer.setPaused(false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(badge.get().isFinishing());
        // The test built the badge screen, so it tears it down itself.
        badge.pause().stop().destroy();
        // Only waits until the catch has reached the server.
        answerSent(game);
        SdkTestSupport.await(() -> window("You caught the kick-off badge!") != null);

        // The caught badge shows in the profile's recently caught list, and clicking the first
        // item opens its details.
        openMenuItem(activity, "Profile");
        AdapterView<?> trophies = (AdapterView<?>) activity.findViewById(R.id.recently_caught_list);
        SdkTestSupport.await(() -> trophies.findViewById(R.id.profile_trophy_image) != null);
        trophies.performItemClick(trophies.getChildAt(0), 0, 0);
        SdkTestSupport.await(() -> activity.findViewById(R.id.trophy_details_title) != null
                && "Kick-off badge".equals(text(activity, R.id.trophy_details_title)));
    }

    /** Opens the room, opens the game from its timeline cell, picks the choice and taps OK. */
    private Activity answer(String question, String choice) {
        room = openRoom("e1");
        return pick(question, choice);
    }

    /** In the open room, opens the game from its timeline cell, picks the choice and taps OK. */
    private Activity pick(String question, String choice) {
        Activity activity = room.get();
        SdkTestSupport.await(() -> row(timeline(activity), question) != null);
        tapRow(timeline(activity), question);
        // Lets the game screen opened by the row tap come up before its choices list is looked up.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tapRow((ListView) activity.findViewById(R.id.game_choices_list), choice);
        // Set after the pick and before OK, so answerSent looks only at requests from the OK tap
        // onwards.
        answeredAt = server.requests().size();
        // The OK button is found by its tag anywhere in the window.
        AppTestSupport.tap(activity.getWindow().getDecorView().findViewWithTag(AbstractGameFragment.TEXT_BUTTON_VALIDATION_TAG));
        return activity;
    }

    /** Waits for the answer to the game that the stand-in took from Alice's app, and returns it. */
    private String answerSent(String game) {
        // For a game g7 the path is /events/e1/games/g7/.
        String path = "/events/e1/games/" + game + "/";
        // Waits for a POST to that path answered with 200 after answeredAt, so answers to earlier
        // games are skipped.
        SdkTestSupport.await(() -> server.requests().stream().skip(answeredAt).anyMatch(r -> r.method.equals("POST") && r.path.equals(path) && r.status == 200));
        // Then reads response[answer] from the first POST to the path after answeredAt.
        return server.requests().stream().skip(answeredAt).filter(r -> r.method.equals("POST") && r.path.equals(path)).findFirst().get().form.get("response[answer]");
    }

    /** The percentage shown on a choice of the open game. */
    private static String choicePercent(Activity activity, String choice) {
        return text(row((ListView) activity.findViewById(R.id.game_choices_list), choice), R.id.kw_question_answered_cell_percentage);
    }

    private static int ribbon(Activity activity) {
        // Robolectric's drawable shadow gives the resource id the ribbon image was made from,
        // which the tests compare with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(R.id.game_result_ribbon)).getDrawable()).getCreatedFromResId();
    }

    private static Intent awaitBadgeGame(Activity room, String game) {
        // An array, so the lambda can store the intent it finds.
        final Intent[] launched = {null};
        SdkTestSupport.await(() -> {
            // Each call takes the next started intent off the queue, so intents for other screens
            // or other badges are dropped.
            Intent started = shadowOf(room).getNextStartedActivity();
            if (started != null && game.equals(started.getStringExtra(BadgeCatchActivity.KEY_BADGE_ID))) {
                launched[0] = started;
            }
            return launched[0] != null;
        });
        return launched[0];
    }

    /** Another fan's answer, sent to the stand-in as that fan's app would. */
    private static void vote(String email, String game, String choice) throws Exception {
        // The token is issued for that fan's user id, so the server counts the vote as theirs.
        String token = server.issueToken(server.user(email).getString("id"));
        HttpURLConnection post = (HttpURLConnection) new URL(server.url() + "/events/e1/games/" + game
                + "/?client_id=" + server.clientId() + "&access_token=" + token).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream body = post.getOutputStream()) {
            // response%5Banswer%5D is response[answer] percent-encoded, and the choice ids need no
            // encoding.
            body.write(("response%5Banswer%5D=" + choice).getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code sends the request, so the vote is stored before the test
        // answers.
        assertEquals(200, post.getResponseCode());
    }
}
