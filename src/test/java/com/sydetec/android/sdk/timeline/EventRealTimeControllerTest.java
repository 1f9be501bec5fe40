/*
 * Logs a user in, stores a bare event row e1, gets the real-time controller for it and registers a
 * delegate that records each callback by name in calls and collects the games it receives. The
 * test then checks in, requests the timeline and waits for each callback in turn. Next it adds a
 * game on the test app server without making any request, so only the controller's own polling can
 * deliver it through didReceiveGame. awaitCall waits either on a flag array or on a callback name
 * appearing in calls. @After checks the controller out so it stops before the next test.
 */
package com.sydetec.android.sdk.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sydetec.android.sdk.SdkTestSupport;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.managers.LoginManager;
import com.sydetec.android.sdk.model.AbstractGame;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.sdk.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.AppServer;

/** Check-in, the first timeline and the poll that brings a new game, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventRealTimeControllerTest {

    /**
     * Callback names in the order they arrive; a single game is recorded as "game " plus its
     * identifier.
     */
    private final List<String> calls = new ArrayList<String>();
    /**
     * Both the open and the already-taken games from every timeline callback.
     */
    private final List<AbstractGame> received = new ArrayList<AbstractGame>();
    private EventRealTimeController controller;
    /** Held here: the controller holds its delegates weakly, so a collected one would hear nothing. */
    private AbstractEventRealTimeControllerDelegate delegate;

    @After
    public void checkout() {
        // Null when the test failed before it obtained a controller.
        if (controller != null) {
            controller.checkout();
        }
    }

    @Test
    public void checkinAndPollingStoreTheGamesAndTellTheDelegate() {
        AppServer server = SdkTestSupport.startSdk();
        final boolean[] loggedIn = {false};
        // An account that the test app server accepts; onError does nothing, so a failed login
        // just leaves the flag false.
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
        // With a flag given, the call name is ignored.
        awaitCall(null, loggedIn);

        // Only the id is stored; the title assertion below shows that check-in or the timeline
        // filled in the rest from the server.
        Event event = new Event("e1");
        Sydetec.getSharedInstance().getDaoSession().getEventDao().insertOrReplace(event);
        controller = EventRealTimeController.getEventRealTimeControllerForEvent(event, true);
        controller.addDelegate(delegate = new AbstractEventRealTimeControllerDelegate() {
            @Override
            public void didCheckinToEvent(EventRealTimeController eventController, Event event) {
                calls.add("checkin");
            }

            @Override
            public void didReceiveTimelineWithGames(EventRealTimeController eventController, List<AbstractGame> games, List<AbstractGame> gamesTaken) {
                calls.add("timeline");
                received.addAll(games);
                received.addAll(gamesTaken);
            }

            @Override
            public void didReceiveGame(EventRealTimeController eventController, AbstractGame game) {
                calls.add("game " + game.getIdentifier());
            }
        });
        // Check-in is awaited before the timeline is requested, and each step waits for its own
        // callback name.
        controller.checkin();
        awaitCall("checkin", null);
        controller.requestTimeline();
        awaitCall("timeline", null);

        // A lower bound, not an exact count: it covers open plus taken games from the server's
        // data for e1.
        assertTrue(received.size() >= 5);
        assertEquals("Lions vs Tigers", Sydetec.getSharedInstance().getDaoSession().getEventDao().load("e1").getTitle());
        // The first argument is the game type key that AbstractGame.load looks the identifier up
        // under.
        assertNotNull(AbstractGame.load("Trivia", "g-e1-trivia-1"));

        // addGame returns the new game's identifier; the wait succeeds only once polling has
        // stored the game and reported it.
        String newGame = server.addGame("e1", "t-e1-poll-1", null);
        awaitCall("game " + newGame, null);
        assertNotNull(AbstractGame.load("Poll", newGame));
    }

    /**
     * Passing a non-null flag makes the wait use the flag; otherwise it waits for call to appear
     * in calls.
     */
    private void awaitCall(final String call, final boolean[] flag) {
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return flag != null ? flag[0] : calls.contains(call);
            }
        });
    }
}
