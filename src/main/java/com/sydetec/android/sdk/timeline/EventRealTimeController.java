/*
 * Drives the live timeline of one event and keeps one controller per event identifier in a static
 * registry. A caller gets a controller through getEventRealTimeControllerForEvent, adds delegates,
 * calls checkin, then requestTimeline to fetch the first timeline and start a fixed-rate poll
 * timer, and finally calls checkout to stop the timers. Each tick fetches missing game templates,
 * polls games and tweets when a time gate allows it, and refreshes the status and checks of
 * tracked games in chunks. Results go through processGames, which hands each game by its exact
 * class to the question or badge handler. Those handlers keep maps of seen, unresolved, unchecked
 * and uncaught games, and score routines turn the results into points, credits, levels and
 * delegate callbacks.
 */
package com.sydetec.android.sdk.timeline;

import android.util.Log;

import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.SydetecUtils;
import com.sydetec.android.sdk.client.EventClient;
import com.sydetec.android.sdk.client.GameClient;
import com.sydetec.android.sdk.client.GameTemplateClient;
import com.sydetec.android.sdk.client.LeaderboardClient;
import com.sydetec.android.sdk.client.TweetClient;
import com.sydetec.android.sdk.client.base.AbstractClientCallback;
import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.internal.managers.ServerTimeManager;
import com.sydetec.android.sdk.managers.AchievementManager;
import com.sydetec.android.sdk.managers.LoginManager;
import com.sydetec.android.sdk.managers.UserLevelManager;
import com.sydetec.android.sdk.model.AbstractGame;
import com.sydetec.android.sdk.model.AbstractGameTemplate;
import com.sydetec.android.sdk.model.AbstractGameTemplateChoice;
import com.sydetec.android.sdk.model.Achievement;
import com.sydetec.android.sdk.model.Badge;
import com.sydetec.android.sdk.model.BadgeTemplate;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.sdk.model.Leaderboard;
import com.sydetec.android.sdk.model.LeaderboardUser;
import com.sydetec.android.sdk.model.Poll;
import com.sydetec.android.sdk.model.Question;
import com.sydetec.android.sdk.model.Rating;
import com.sydetec.android.sdk.model.Trivia;
import com.sydetec.android.sdk.model.Tweet;
import com.sydetec.android.sdk.model.User;
import com.sydetec.android.sdk.model.UserLevel;
import com.sydetec.android.sdk.sort.GameTriggerTimeComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * An {@link EventRealTimeController} controls the games and re-renders a timeline that polls information from
 * the Sydetec Server at regular intervals.
 */
public class EventRealTimeController {
    private static final String TAG = EventRealTimeController.class.getSimpleName();

    /**
     * Largest number of game identifiers sent in one getCheckForGames request by fetchGamesCheck.
     */
    private static final int CHUNK_SIZE_FOR_CHECK_CALLS = 10;

    /**
     * Milliseconds: resetPollingTimer(true) leaves the timer alone when the last tick fired less
     * than this long ago.
     */
    public static final int DEFAULT_POLL_INTERVAL_CHECK = 6000;

    /**
     * Default period in milliseconds of the fixed-rate poll timer; each tick runs updateGames.
     */
    public static final int DEFAULT_POLL_INTERVAL = 3000;

    /**
     * Milliseconds the timeline gate is pushed out when a poll is sent, so if no response ever
     * arrives, another poll is allowed after 30 seconds.
     */
    public static final int FAILSAFE_POLL_CATCH = 30000;
    /**
     * Extra milliseconds a user-selection game stays in unCheckedGames once its buffered end has
     * already passed; this is renewed on each incremental update that still finds it unselected.
     */
    public static final int DEFAULT_BUFFUREING_TIME = 15000;
    /**
     * Milliseconds after a timeline response, successful or not, before the next timeline poll is
     * allowed.
     */
    public static final int DEFAULT_TIMELINE_POLL_RELAX_TIME = 1000;

    // conects event to event timeline.
    private static Map<String, EventRealTimeController> sharedEventRealTimeControllers;

    /**
     * Event being tracked; processEventUpdate replaces it with each polled event object, so the
     * reference returned by getCurrentEvent changes after polls.
     */
    private Event currentEvent;

    /**
     * addDelegate stores entries wrapped in WeakEventRealTimeControllerDelegate; most callers
     * iterate a copy so callbacks that add or remove delegates do not disturb the loop.
     */
    private Set<EventRealTimeControllerDelegate> delegates;

    // timely actions
    private Timer pollTimer;

    /**
     * Task scheduled on pollTimer, kept so checkout can cancel it directly.
     */
    private TimerTask pollingTask;

    /**
     * One-shot timer that fires gameExpired for the open seen game with the earliest end time;
     * setTimerForExpiredGame replaces it on every call.
     */
    private Timer expireTimer;

    /**
     * Poll period in milliseconds; setPollingTimeInterval accepts only positive values.
     */
    private int pollingTimeInterval;

    // short lived computations
    private float lastKnownCorrectnessRatio;

    // local cached objects
    private Map<String, AbstractGame> gamesWithoutDefinitions;
    /**
     * Questions still waiting for their correct answer, keyed by identifier; they are part of
     * every status refresh.
     */
    private Map<String, AbstractGame> unresolvedGames;
    /**
     * Games whose answer counts keep being refreshed: open games, or expired ones that have no
     * answer counts yet.
     */
    private Map<String, AbstractGame> refreshUserDistributionGames;
    /**
     * Badges not yet caught; fetchGamesCheck moves the expired ones into unCheckedGames.
     */
    private Map<String, Badge> unCaughtBadges;
    /**
     * Maps an identifier to the time after which the entry is dropped; while an entry is present,
     * that game or badge is sent to the server check call on every tick.
     */
    private Map<String, Date> unCheckedGames;
    /**
     * Tweets already passed to delegates, keyed by identifier, so repeated poll results are
     * filtered out.
     */
    private Map<String, Tweet> seenTweets;
    /**
     * Every game or badge handled since the last full load; it decides whether an update is a new
     * game or a change to a known one.
     */
    private Map<String, AbstractGame> seenGames;

    // server clients
    private LeaderboardClient leaderboardClient;
    private EventClient eventClient;
    private GameClient gameClient;
    private TweetClient tweetClient;

    // time keeping
    private Date timelinePollAllowedAfter = null;
    /**
     * Time of the latest poll timer tick, used by resetPollingTimer to skip resets shortly after a
     * tick.
     */
    private Date pollTimerLastFired = null;
    // last known event state
    private byte[] lastKnownScores;
    /**
     * Together with lastKnownScores, this is compared against each polled event; a change in
     * either triggers the matching delegate callback.
     */
    private String lastKnownPeriodId;

    /**
     * Set by the first requestTimeline and cleared by checkout; it chooses between a full server
     * fetch and a replay of cached games and tweets.
     */
    private boolean requestedGames = false;

    /**
     * Set by checkin when the event is live or scheduled. processEventUpdate clears it the first
     * time a polled event reports completed, so the victory and achievement checks run once per
     * arming.
     */
    private boolean isEventAlreadyCompleted;
    /**
     * didCheckIn and didGetInfo record which of the two check-in requests has finished; whichever
     * finishes second sends didCheckinToEvent.
     */
    private boolean didCheckIn;
    private boolean didGetInfo;

    private int randomCountIterator = 1;

    /**
     * Non-null from checkin until checkout or a check-in failure; while it is set, setEvent
     * throws.
     */
    private Event currentlyCheckedIntoEvent;

    /**
     * Created on each checkin from the logged-in user; it receives points from userWonPoints and
     * reports level ups to delegates.
     */
    private UserLevelManager mUserLevelManager;

    /**
     * Maps an exact game class to its handler. processAbstractGame looks up by getClass(), so a
     * game whose runtime class is not one of the registered keys is not processed.
     */
    private Map<Class<? extends AbstractGame>, GameProcessor<?>> gameSelectors;

    /**
     * Builds the server clients and handlers and starts from empty caches through setEvent;
     * polling starts only later, through requestTimeline or startPolling.
     */
    private EventRealTimeController(Event event) {
        setEvent(event);
        delegates = Collections.synchronizedSet(new HashSet<EventRealTimeControllerDelegate>());
        pollingTimeInterval = DEFAULT_POLL_INTERVAL;
        lastKnownCorrectnessRatio = -1.0f;
        leaderboardClient = new LeaderboardClient();
        eventClient = new EventClient();
        gameClient = new GameClient();
        tweetClient = new TweetClient();
        setupSelectors();
    }

    /**
     * Creates a controller with no event and does not register it; checkin on it reports
     * didFailToCheckinToEvent with a null event.
     */
    public EventRealTimeController() {
        this(null);
    }

    /**
     * Lazily creates the shared registry, which is keyed by event identifier.
     */
    public synchronized static Map<String, EventRealTimeController> getSharedEventRealTimeControllers() {
        if (sharedEventRealTimeControllers == null) {
            sharedEventRealTimeControllers = new HashMap<String, EventRealTimeController>();
        }
        return sharedEventRealTimeControllers;
    }

    /**
     * Keys the controller by its current event identifier; an existing entry for the same
     * identifier is replaced.
     */
    public synchronized static void registerEventRealTimeController(EventRealTimeController eventRealTimeController) {
        sharedEventRealTimeControllers.put(eventRealTimeController.currentEvent.getIdentifier(), eventRealTimeController);
    }

    /**
     * Removal uses the identifier of the controller's current event.
     */
    public synchronized static void unregisterEventRealTimeController(EventRealTimeController eventRealTimeController) {
        sharedEventRealTimeControllers.remove(eventRealTimeController.currentEvent.getIdentifier());
    }

    /**
     * Returns the registered controller for the event's identifier. When none exists, it creates
     * and registers one only if shouldCreate is true, and otherwise returns null; a null event
     * throws IllegalArgumentException.
     */
    public synchronized static EventRealTimeController getEventRealTimeControllerForEvent(Event event, boolean shouldCreate) {

        if (event == null) {
            throw new IllegalArgumentException("Cannot pass null event to this method");
        }

        EventRealTimeController eventRealTimeController = getSharedEventRealTimeControllers().get(event.getIdentifier());

        if (eventRealTimeController == null && shouldCreate) {
            eventRealTimeController = new EventRealTimeController(event);
            registerEventRealTimeController(eventRealTimeController);
        }
        return eventRealTimeController;
    }

    /**
     * Handler called for each game by processAbstractGame, with the isFirst flag passed down from
     * processGames.
     */
    private interface GameProcessor<T extends AbstractGame> {
        void processGame(T game, boolean isFirst);
    }

    /**
     * Sets up functionality needed to process different {@link com.sydetec.android.sdk.model.AbstractGame}
     * types.
     */
    private void setupSelectors() {
        // Question, Trivia, Poll and Rating share the question path, and Badge uses the badge
        // path.
        gameSelectors = new HashMap<Class<? extends AbstractGame>, GameProcessor<?>>();
        gameSelectors.put(Question.class, new GameProcessor<Question>() {
            @Override
            public void processGame(Question game, boolean isFirst) {
                processQuestionBasedGame(game, isFirst);

            }
        });
        gameSelectors.put(Trivia.class, new GameProcessor<Trivia>() {
            @Override
            public void processGame(Trivia game, boolean isFirst) {
                processQuestionBasedGame(game, isFirst);
            }
        });
        gameSelectors.put(Poll.class, new GameProcessor<Poll>() {
            @Override
            public void processGame(Poll game, boolean isFirst) {
                processQuestionBasedGame(game, isFirst);
            }
        });
        gameSelectors.put(Rating.class, new GameProcessor<Rating>() {
            @Override
            public void processGame(Rating game, boolean isFirst) {
                processQuestionBasedGame(game, isFirst);
            }
        });
        gameSelectors.put(Badge.class, new GameProcessor<Badge>() {
            @Override
            public void processGame(Badge game, boolean isFirst) {
                processBadgeGame(game, isFirst);
            }
        });
    }

    /**
     * Refuses the change while checked in, then gives every tracking map a new empty instance, so
     * the new event starts with no games, badges or tweets from the previous one.
     */
    public void setEvent(Event event) {
        if (currentlyCheckedIntoEvent != null) {
            throw new IllegalStateException("Cannot set a new event while we are still checked in");
        }

        currentEvent = event;
        unresolvedGames = new ConcurrentHashMap<String, AbstractGame>();
        refreshUserDistributionGames = new ConcurrentHashMap<String, AbstractGame>();
        unCaughtBadges = new ConcurrentHashMap<String, Badge>();
        unCheckedGames = new ConcurrentHashMap<String, Date>();
        seenGames = new ConcurrentHashMap<String, AbstractGame>();
        gamesWithoutDefinitions = new ConcurrentHashMap<String, AbstractGame>();
        seenTweets = new ConcurrentHashMap<String, Tweet>();
    }

    public Event getCurrentEvent() {
        return currentEvent;
    }

    /**
     * Wraps plain delegates in WeakEventRealTimeControllerDelegate. A wrapper that is already weak
     * is added as it is, unless its referent is already gone, and null is ignored.
     */
    public void addDelegate(EventRealTimeControllerDelegate delegate) {
        if (delegate != null) {
            if (delegate instanceof WeakEventRealTimeControllerDelegate) {
                if (((WeakEventRealTimeControllerDelegate) delegate).get() != null) {
                    delegates.add(delegate);
                }
            } else {
                delegates.add(new WeakEventRealTimeControllerDelegate(delegate));
            }
        }
    }

    /**
     * Swaps in a new empty synchronized set instead of clearing the old one.
     */
    public void removeAllDelegates() {
        for (final EventRealTimeControllerDelegate delegate : delegates) {

        }

        delegates = Collections.synchronizedSet(new HashSet<EventRealTimeControllerDelegate>());
    }

    /**
     * Matches by equal hashCode with the given delegate and removes only the first match; the loop
     * breaks right after the removal, so the iterator is not advanced over the changed set.
     */
    public void removeDelegate(EventRealTimeControllerDelegate eventRealTimeControllerDelegate) {

        for (Iterator<EventRealTimeControllerDelegate> eventRealTimeControllerDelegateIterator = delegates.iterator();
             eventRealTimeControllerDelegateIterator.hasNext(); ) {
            EventRealTimeControllerDelegate currentEventRealTimeControllerDelegate =
                    eventRealTimeControllerDelegateIterator.next();

            if (currentEventRealTimeControllerDelegate.hashCode() == eventRealTimeControllerDelegate.hashCode()) {
                delegates.remove(currentEventRealTimeControllerDelegate);
                break;
            }
        }
    }

    /**
     * A caught badge is marked and saved locally at once and then reported to the server. On
     * success the event score is recomputed; on failure the caught flag is rolled back and saved
     * again. Delegates get didCollectBadge or didMissBadge right away, before the server replies.
     */
    public void setBadgeCatchResult(final Badge badge, final boolean caught) {

        if (caught) {
            badge.setHasBeenCaught(true);
            Sydetec.getSharedInstance().getDaoSession().update(badge);
            GameClient gameClient = new GameClient();
            gameClient.catchBadgeWithRetry(badge, new AbstractClientCallback<Void>() {
                @Override
                public void onSuccess(Void element) {
                    computeUserEventScores();
                }

                @Override
                public void onError(ClientError error) {
                    badge.setHasBeenCaught(false);
                    Sydetec.getSharedInstance().getDaoSession().update(badge);
                }
            });

        }

        if (delegates != null) {
            List<EventRealTimeControllerDelegate> eventRealTimeControllerDelegatesCopy =
                    new ArrayList<EventRealTimeControllerDelegate>(delegates);

            for (EventRealTimeControllerDelegate delegate : eventRealTimeControllerDelegatesCopy) {
                if (caught) {
                    delegate.didCollectBadge(this, badge);
                } else {
                    delegate.didMissBadge(this, badge);
                }
            }
        }
    }

    /**
     * Stays at -1 until processUserCorrectnessRatio has seen at least one answered game with a
     * known correct answer.
     */
    public float getLastKnownCorrectnessRatio() {
        return lastKnownCorrectnessRatio;
    }

    public int getLastKnownUserPoints() {
        return currentEvent.getUserPointsSafe();
    }

    public int getLastKnownUserCredits() {
        return currentEvent.getUserCreditsSafe();
    }

    /**
     * Check-in sends two requests in parallel: the check-in call and the full event definition
     * fetch. Each callback sets its flag under the controller's lock and sends didCheckinToEvent
     * only if the other has already finished, so delegates get it once after both succeed. A
     * failure in either clears currentlyCheckedIntoEvent and sends didFailToCheckinToEvent. A
     * missing user is only logged.
     */
    public void checkin() {
        User currentUser = LoginManager.getSharedInstance().getUser();

        if (currentUser == null) {
            Log.e("Sydetec", "Cannot check into event with no active user.");
        }

        Log.d("Sydetec", "EventRealTimeController checkIN");

        if (currentlyCheckedIntoEvent != null) {
        }

        // Set before any request goes out, so setEvent is blocked from here on, even if check-in
        // later fails.
        currentlyCheckedIntoEvent = currentEvent;
        mUserLevelManager = new UserLevelManager(currentUser);
        mUserLevelManager.setListener(new UserLevelManager.LevelUpListener() {
            @Override
            public void onLevelUp(UserLevel level) {
                List<EventRealTimeControllerDelegate> eventRealTimeControllerDelegatesCopy = new ArrayList<EventRealTimeControllerDelegate>(delegates);

                for (EventRealTimeControllerDelegate delegate : eventRealTimeControllerDelegatesCopy) {
                    delegate.didLevelUpForCurrentUser(EventRealTimeController.this, level);
                }
            }
        });

        // willAttemptCheckinToEvent goes out even when there is no event; in that case the failure
        // callback follows below.
        List<EventRealTimeControllerDelegate> eventRealTimeControllerDelegatesCopy = new ArrayList<EventRealTimeControllerDelegate>(delegates);

        for (EventRealTimeControllerDelegate delegate : eventRealTimeControllerDelegatesCopy) {
            delegate.willAttemptCheckinToEvent(this, currentEvent);
        }

        if (currentEvent == null) {
            Log.d(TAG, "checkin, currentEvent == null");

            for (EventRealTimeControllerDelegate delegate : eventRealTimeControllerDelegatesCopy) {
                delegate.didFailToCheckinToEvent(this, null);
            }
            return;
        }

        // Arms the completion watch in processEventUpdate only for events that have not finished
        // yet.
        if (currentEvent.isLive() || currentEvent.isScheduled()) {
            isEventAlreadyCompleted = true;
        }

        // Both flags are reset so that a repeated checkin waits for two fresh responses.
        didCheckIn = false;
        didGetInfo = false;

        eventClient.checkinIntoEventWithRetry(currentEvent.getIdentifier(), new ClientCallback<Void>() {
            @Override
            public void onSuccess(Void element) {

                synchronized (EventRealTimeController.this) {
                    if (didGetInfo) {
                        List<EventRealTimeControllerDelegate> eventRealTimeControllerDelegatesCopy =
                                new ArrayList<EventRealTimeControllerDelegate>(delegates);

                        for (EventRealTimeControllerDelegate delegate : eventRealTimeControllerDelegatesCopy) {
                            delegate.didCheckinToEvent(EventRealTimeController.this, currentEvent);
                        }
                    }

                    didCheckIn = true;

                }

            }

            @Override
            public void onError(final ClientError error) {
                currentlyCheckedIntoEvent = null;
                List<EventRealTimeControllerDelegate> eventRealTimeControllerDelegatesCopy =
                        new ArrayList<EventRealTimeControllerDelegate>(delegates);

                for (EventRealTimeControllerDelegate delegate : eventRealTimeControllerDelegatesCopy) {
                    delegate.didFailToCheckinToEvent(EventRealTimeController.this, currentEvent);
                }
            }
        });

        // The definition fetch is the other half of the check-in handshake; no extra callback is
        // passed here.
        fetchFullTimelineDefinitionWithCompletion(null);
    }

    /**
     * Fetches the event definition. On success it completes its half of the check-in handshake and
     * calls the optional callback inside the same lock. On error it clears the check-in in the
     * same way a check-in failure does, then forwards the error.
     */
    void fetchFullTimelineDefinitionWithCompletion(final ClientCallback<Event> callback) {
        eventClient.getEventDefinitionWithIdentifier(currentEvent.getIdentifier(), new ClientCallback<Event>() {
            @Override
            public void onSuccess(Event element) {
                synchronized (EventRealTimeController.this) {

                    if (didCheckIn) {
                        List<EventRealTimeControllerDelegate> eventRealTimeControllerDelegatesCopy =
                                new ArrayList<EventRealTimeControllerDelegate>(delegates);

                        for (EventRealTimeControllerDelegate delegate : eventRealTimeControllerDelegatesCopy) {
                            delegate.didCheckinToEvent(EventRealTimeController.this, currentEvent);
                        }
                    }

                    didGetInfo = true;

                    if (callback != null) {
                        callback.onSuccess(element);
                    }
                }

            }

            @Override
            public void onError(ClientError error) {
                currentlyCheckedIntoEvent = null;
                List<EventRealTimeControllerDelegate> eventRealTimeControllerDelegatesCopy =
                        new ArrayList<EventRealTimeControllerDelegate>(delegates);

                for (EventRealTimeControllerDelegate delegate : eventRealTimeControllerDelegatesCopy) {
                    delegate.didFailToCheckinToEvent(EventRealTimeController.this, currentEvent);
                }

                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Fetches the initial timeline games and tweets of the current event and starts polling.
     */
    private void postGetInfo() {

        // The first fetch has no cursor and is processed with isFirst true, which rebuilds all
        // tracking state. Either outcome opens the timeline gate; until then
        // timelinePollAllowedAfter stays null and ticks do not poll the timeline.
        gameClient.getTimelineForEvent(currentEvent, new AbstractClientCallback<GameClient.TimelineResult>() {
            @Override
            public void onSuccess(GameClient.TimelineResult result) {
                Log.d(TAG, "first time game fetch finished");

                processEventUpdate(result.event);
                processGames(result.games, true);

                if (result.games.size() > 0) {
                    // The first game of a non-empty response becomes the cursor for the
                    // incremental fetches in pollTimeline.
                    lastSeenGame = result.games.get(0);
                }

                setNewTimelinePollAllowedAfter();
            }

            @Override
            public void onError(ClientError error) {
                super.onError(error);
                setNewTimelinePollAllowedAfter();
            }
        });

        // Tweets also start with no cursor and are processed as a fresh list that resets
        // seenTweets.
        tweetClient.getTweetsForEvent(currentEvent, null, new ClientCallback<TweetClient.TimelineTweetResult>() {
            @Override
            public void onSuccess(TweetClient.TimelineTweetResult result) {
                processTweets(result.tweets, true);
            }

            @Override
            public void onError(ClientError error) {
                Log.e("TIMELINE", "Could not get timeline tweets! : " + error);
            }
        });

        // Polling starts at once. The early ticks still refresh status and checks but skip
        // timeline polls until the gate above opens.
        startPolling();
    }

    /**
     * Ignores values that are not positive or are unchanged. When polling is running, cancelling
     * the Timer also drops its task, and startPolling builds both again with the new period.
     */
    public void setPollingTimeInterval(int newPollingTimerInterval) {
        if (newPollingTimerInterval > 0 && newPollingTimerInterval != pollingTimeInterval) {
            pollingTimeInterval = newPollingTimerInterval;

            if (pollTimer != null) {
                pollTimer.cancel();
                // a scheduled TimerTask cannot be rescheduled, so start over with a new task
                pollTimer = null;
                startPolling();
            }
        }
    }

    /**
     * Takes the pending games and clears the pending map before reprocessing, so games that still
     * lack a valid template are parked again by processGames.
     */
    void processGamesNowWithDefinitions() {
        ArrayList<AbstractGame> games = new ArrayList<AbstractGame>(gamesWithoutDefinitions.values());
        gamesWithoutDefinitions = new ConcurrentHashMap<String, AbstractGame>();
        processGames(games, false);
    }

    /**
     * Polls only when the gate is set and has already passed; a null gate means the first timeline
     * fetch has not answered yet.
     */
    void pollTimelineAfterAllowed() {
        Date now = new Date();
        Date pollAfter = getTimelinePollAllowedAfter();

        if (pollAfter != null && now.after(pollAfter)) {
            pollTimeline();
        }
    }

    /**
     * Fetches missing game definitions, polls the timeline when allowed and refreshes the status and checks
     * of the tracked games.
     */
    void updateGames() {
        // With exactly one game missing its template, only that template is fetched; with more,
        // the whole event definition is fetched. On success the pending games are reprocessed. The
        // timeline poll follows on both success and error, so a template failure does not hold up
        // polling.
        if (gamesWithoutDefinitions.size() == 1) {
            AbstractGame gameToUpdate = new ArrayList<AbstractGame>(gamesWithoutDefinitions.values()).get(0);
            String gameTemplateId = gameToUpdate.getGameTemplateId();
            GameTemplateClient client = new GameTemplateClient();
            client.getGameTemplateWithIdentifier(gameTemplateId, new ClientCallback<AbstractGameTemplate>() {
                @Override
                public void onSuccess(AbstractGameTemplate result) {
                    processGamesNowWithDefinitions();
                    pollTimelineAfterAllowed();
                }

                @Override
                public void onError(ClientError error) {
                    pollTimelineAfterAllowed();
                }
            });
        } else if (gamesWithoutDefinitions.size() > 0) {
            // Full definition fetch, use as last resort
            eventClient.getEventDefinitionWithIdentifier(currentEvent.getIdentifier(), new AbstractClientCallback<Event>() {
                @Override
                public void onSuccess(Event element) {
                    processGamesNowWithDefinitions();
                    pollTimelineAfterAllowed();
                }

                @Override
                public void onError(ClientError error) {
                    pollTimelineAfterAllowed();
                }
            });
        } else {
            pollTimelineAfterAllowed();
        }

        // Status and check requests go out on every tick, independent of the template and timeline
        // requests above.
        fetchGamesStatus();
        fetchGamesCheck();
    }

    /**
     * First game of the last non-empty timeline response, passed as the cursor for the next
     * incremental fetch.
     */
    private AbstractGame lastSeenGame;
    /**
     * Tweet with the largest numeric epoch id seen so far, used as the tweet cursor.
     */
    private Tweet lastTweet;

    /**
     * Pushes the gate 30 seconds out before sending, so ticks that arrive while this poll is in
     * flight do not send another one. The response, success or error, moves the gate back to one
     * second after it arrives.
     */
    void pollTimeline() {
        setTimelineLastPolled();

        gameClient.getTimelineForEvent(currentEvent, lastSeenGame, new AbstractClientCallback<GameClient.TimelineResult>() {
            @Override
            public void onSuccess(GameClient.TimelineResult result) {
                processEventUpdate(result.event);
                processGames(result.games, false);

                if (result.games.size() > 0) {
                    lastSeenGame = result.games.get(0);
                }

                setNewTimelinePollAllowedAfter();
            }

            @Override
            public void onError(final ClientError error) {
                super.onError(error);
                error.printToLog();
                setNewTimelinePollAllowedAfter();
            }
        });

        // The tweet request is covered by the same gate as the games request but does not move it.
        tweetClient.getTweetsForEvent(currentEvent, lastTweet, new ClientCallback<TweetClient.TimelineTweetResult>() {
            @Override
            public void onSuccess(TweetClient.TimelineTweetResult result) {
                processTweets(result.tweets, false);
            }

            @Override
            public void onError(ClientError error) {
                Log.e("TIMELINE", "Could not get timeline tweets! : " + error);
            }
        });
    }

    /**
     * Fetch the status for unresolved games and games whose user distribution needs refreshing. After fetching,
     * the {@link com.sydetec.android.sdk.timeline.EventRealTimeControllerDelegate}
     * called {@link com.sydetec.android.sdk.timeline.EventRealTimeControllerDelegate#didReceiveUpdateForGames(EventRealTimeController, List)}
     */
    void fetchGamesStatus() {
        // Merges both maps into one list so a single status request covers them; nothing is sent
        // when both are empty.
        ArrayList<AbstractGame> gamesToRefresh = new ArrayList<AbstractGame>();

        if (unresolvedGames != null && unresolvedGames.size() > 0) {
            gamesToRefresh.addAll(unresolvedGames.values());
        }

        if (refreshUserDistributionGames != null && refreshUserDistributionGames.size() > 0) {
            gamesToRefresh.addAll(refreshUserDistributionGames.values());
        }

        if (gamesToRefresh.size() == 0) {
            return;
        }

        // Delegates get the raw status list first; processGames then applies it with isFirst
        // false, so known games are updated rather than reported as new.
        gameClient.getStatusForGames(gamesToRefresh, currentEvent, new AbstractClientCallback<List<AbstractGame>>() {
            @Override
            public void onSuccess(List<AbstractGame> objects) {
                List<EventRealTimeControllerDelegate> eventRealTimeControllerDelegatesCopy =
                        new ArrayList<EventRealTimeControllerDelegate>(delegates);

                for (EventRealTimeControllerDelegate delegate : eventRealTimeControllerDelegatesCopy) {
                    delegate.didReceiveUpdateForGames(EventRealTimeController.this, objects);
                }

                processGames(objects, false);
            }
        });
    }

    /**
     * Checks the unchecked games and badges with the server, then stops tracking the games whose buffered
     * end time has passed.
     */
    void fetchGamesCheck() {
        // Nothing is handled, including badge expiry, while no game or badge is waiting for a
        // check.
        if (unCheckedGames == null || unCheckedGames.size() == 0) {
            return;
        }

        // Expired uncaught badges move to unCheckedGames with their buffered end time, so the
        // check call can learn whether they were caught.
        if (unCaughtBadges != null) {
            ArrayList<String> keysToDelete = new ArrayList<String>(unCaughtBadges.size());

            for (Badge game : unCaughtBadges.values()) {

                if (game.hasExpired()) {
                    unCheckedGames.put(game.getIdentifier(), game.getBufferedEndTime());
                    keysToDelete.add(game.getIdentifier());
                }
            }

            for (String key : keysToDelete) {
                unCaughtBadges.remove(key);
            }
        }

        // Expired entries are collected here but removed only after the check requests below have
        // been built, so each of them gets one final check.
        ArrayList<String> keysToDelete = new ArrayList<String>(unCheckedGames.size());

        for (String key : unCheckedGames.keySet()) {
            Date expireDate = unCheckedGames.get(key);

            if (expireDate.before(new Date())) {
                keysToDelete.add(key);
            }
        }

        // games are checked in chunks of CHUNK_SIZE_FOR_CHECK_CALLS
        List<String> gamesArr = new ArrayList<String>(unCheckedGames.keySet());
        // The chunk count is round(0.5 + n / 10). For 25 ids that gives round(3.0) = 3 chunks of
        // 10, 10 and 5. For 20 ids it gives round(2.5) = 3, and the third chunk, which would start
        // at 30 past the end at 20, is skipped by the start <= end test.
        long chunks = Math.round(.5 + gamesArr.size() / (float) EventRealTimeController.CHUNK_SIZE_FOR_CHECK_CALLS);

        if (chunks <= 0) {
            chunks = 1;
        }

        for (int i = 0; i < chunks; i++) {
            int start = i * EventRealTimeController.CHUNK_SIZE_FOR_CHECK_CALLS;
            int end = Math.min(start + EventRealTimeController.CHUNK_SIZE_FOR_CHECK_CALLS, gamesArr.size());

            if (start <= end) {
                List<String> subArray = gamesArr.subList(start, end);
                // Each chunk's response updates the games and then recomputes the event score from
                // scratch.
                gameClient.getCheckForGames(subArray, currentEvent, new AbstractClientCallback<List<AbstractGame>>() {
                    @Override
                    public void onSuccess(List<AbstractGame> objects) {
                        processGames(objects, false);
                        computeUserEventScores();
                    }
                });
            }
        }

        for (String key : keysToDelete) {
            unCheckedGames.remove(key);
        }
    }

    /**
     * Process ratio of correct games the user has seen.
     */
    private void processUserCorrectnessRatio() {
        // Counts only games that have both a known correct answer and a user selection; for
        // example, 3 correct out of 4 answered gives 0.75. Delegates hear the ratio only when it
        // changes, and the starting value of -1 means the first real ratio is always reported.
        int correctGames = 0;
        int answeredGames = 0;

        for (AbstractGame game : currentEvent.getCorrectAnswerTypeGameList()) {
            if (game.hasCorrectSelection() && game.hasUserSelection()) {
                answeredGames++;

                if (game.isUserCorrect()) {
                    correctGames++;
                }
            }
        }

        if (answeredGames != 0) {
            float ratio = 1.0f * correctGames / answeredGames;

            if (ratio != lastKnownCorrectnessRatio) {
                lastKnownCorrectnessRatio = ratio;
                List<EventRealTimeControllerDelegate> eventRealTimeControllerDelegatesCopy = new ArrayList<EventRealTimeControllerDelegate>(delegates);

                for (EventRealTimeControllerDelegate delegate : eventRealTimeControllerDelegatesCopy) {
                    delegate.didUpdateUserCorrectnessRatio(this, ratio);
                }
            }
        }
    }

    /**
     * Adds to the stored event total, saves it, feeds the level manager and notifies delegates
     * with the new total; zero is ignored, so no save or callback happens.
     */
    private void userWonPoints(int points) {

        if (points == 0) {
            return;
        }

        int newUserPoints = currentEvent.getUserPointsSafe() + points;
        currentEvent.setUserPoints(newUserPoints);
        Sydetec.getSharedInstance().getDaoSession().update(currentEvent);

        if (mUserLevelManager != null) {
            mUserLevelManager.addPoints(points);
        }

        List<EventRealTimeControllerDelegate> eventRealTimeControllerDelegatesCopy = new ArrayList<EventRealTimeControllerDelegate>(delegates);

        for (EventRealTimeControllerDelegate delegate : eventRealTimeControllerDelegatesCopy) {
            delegate.didUpdatePointsForCurrentUser(this, newUserPoints);
        }
    }

    /**
     * Works like userWonPoints for credits, but without the level manager.
     */
    private void userWonCredits(int credits) {
        if (credits == 0) {
            return;
        }

        int newUserCredits = currentEvent.getUserCreditsSafe() + credits;
        currentEvent.setUserCredits(newUserCredits);
        Sydetec.getSharedInstance().getDaoSession().update(currentEvent);
        List<EventRealTimeControllerDelegate> eventRealTimeControllerDelegatesCopy = new ArrayList<EventRealTimeControllerDelegate>(delegates);

        for (EventRealTimeControllerDelegate delegate : eventRealTimeControllerDelegatesCopy) {
            delegate.didUpdateCreditsForCurrentUser(this, newUserCredits);
        }
    }

    /**
     * Check if user wins event (has most points)
     */
    private void checkVictoryCondition() {
        // Finds the highest leaderboard score, starting from -1. The user also wins on a tie, and
        // with an empty leaderboard any score of 0 or more wins. For example, with leaders at 120
        // and 95 and the user at 120, the victory credits and points are awarded and
        // didReceiveEventVictoryForCurrentUser is sent.
        leaderboardClient.getLeaderboardWithIdentifier(currentEvent.getIdentifier(), new AbstractClientCallback<Leaderboard>() {
            @Override
            public void onSuccess(Leaderboard leaderboard) {
                List<LeaderboardUser> leaderboardUsers = leaderboard.getLeaderboardUserList();
                int mostPoints = -1;

                for (LeaderboardUser user : leaderboardUsers) {
                    if (mostPoints < user.getPointsSafe()) {
                        mostPoints = user.getPointsSafe();
                    }
                }

                if (currentEvent.getUserPointsSafe() >= mostPoints) {
                    userWonCredits(currentEvent.getVictoryCreditsSafe());
                    userWonPoints(currentEvent.getVictoryPointsSafe());

                    List<EventRealTimeControllerDelegate> eventRealTimeControllerDelegatesCopy = new ArrayList<EventRealTimeControllerDelegate>(delegates);

                    for (EventRealTimeControllerDelegate delegate : eventRealTimeControllerDelegatesCopy) {
                        delegate.didReceiveEventVictoryForCurrentUser(EventRealTimeController.this, currentEvent);
                    }
                }
            }
        });
    }

    /**
     * When a timeline poll occurs the master event definition is fetched in order to process the updated score and period
     * information. Then score and period updates are processed.
     *
     * @param event The polled event definition
     */
    void processEventUpdate(Event event) {

        // Ignored before an event is set, or when the response carries no event.
        if (currentEvent == null || event == null) {
            return;
        }

        // The polled object replaces the current event, and the checked-in reference follows it
        // when it is the same event, so both fields point to the same object.
        currentEvent = event;

        if (currentlyCheckedIntoEvent != null && currentEvent.getIdentifier().equals(currentlyCheckedIntoEvent.getIdentifier())) {
            currentlyCheckedIntoEvent = currentEvent;
        }

        boolean updatePeriod = false;
        boolean updateScores = false;

        if (lastKnownPeriodId == null || !lastKnownPeriodId.equals(currentEvent.getEventPeriodId())) {
            lastKnownPeriodId = currentEvent.getEventPeriodId();
            updatePeriod = true;
        }

        // Scores are compared byte by byte with Arrays.equals. A null previous value counts as a
        // change, so the first processed update reports both the period and the scores.
        byte[] scores = event.getScores();

        if (lastKnownScores == null || !Arrays.equals(scores, lastKnownScores)) {
            lastKnownScores = scores;
            updateScores = true;
        }

        // Runs the victory and achievement checks once, on the first polled state that reports
        // completed after checkin armed the flag.
        if (isEventAlreadyCompleted && currentEvent.isCompleted()) {
            isEventAlreadyCompleted = false;
            checkVictoryCondition();
            checkAchievements();
        }

        if (updatePeriod || updateScores) {
            List<EventRealTimeControllerDelegate> eventRealTimeControllerDelegatesCopy = new ArrayList<EventRealTimeControllerDelegate>(delegates);

            for (EventRealTimeControllerDelegate delegate : eventRealTimeControllerDelegatesCopy) {
                if (updatePeriod) {
                    delegate.didUpdatePeriodForEvent(this, currentEvent);
                }

                if (updateScores) {
                    delegate.didUpdateScoresForEvent(this, currentEvent);
                }
            }
        }
    }

    /**
     * For a given set of games, process each one depending on their type and invoke
     * {@link com.sydetec.android.sdk.timeline.EventRealTimeControllerDelegate#didReceiveTimelineWithGames(EventRealTimeController, List, List)}
     * on all {@link com.sydetec.android.sdk.timeline.EventRealTimeControllerDelegate}
     *
     * @param gameSet The games to process
     * @param isFirst Whether or not these games were returned as part of the initial timeline poll
     */
    void processGames(List<AbstractGame> gameSet, boolean isFirst) {

        // games stays null when gameSet is null; then, of the steps below, only the first-load
        // notification and score recompute run.
        List<AbstractGame> games = null;

        // A full load clears the pending list first, so afterwards only games from this set can be
        // waiting for definitions.
        if (isFirst) {
            gamesWithoutDefinitions = new ConcurrentHashMap<String, AbstractGame>();
        }

        if (gameSet != null) {
            games = new ArrayList<AbstractGame>();
            for (AbstractGame abstractGame : gameSet) {
                // Games whose template is missing or invalid are parked by identifier until
                // updateGames fetches definitions; a later copy of the same game overwrites the
                // parked one.
                if ((abstractGame.getGameTemplate() != null) && abstractGame.getGameTemplate().isValid()) {
                    games.add(abstractGame);
                } else {
                    gamesWithoutDefinitions.put(abstractGame.getIdentifier(), abstractGame);
                }
            }
            // Valid games are sorted with GameTriggerTimeComparator before dispatch, which sets
            // the order in which delegates receive them.
            Collections.sort(games, new GameTriggerTimeComparator());
        }

        // A full load rebuilds every tracking map, splits the valid games into open and closed by
        // hasExpired, gives both lists to delegates and recomputes the score. Only after that does
        // the per-game processing below fill the maps again.
        if (isFirst) {
            int gamesCount = (games == null) ? 0 : games.size();
            seenGames = new ConcurrentHashMap<String, AbstractGame>(gamesCount);

            unresolvedGames = new ConcurrentHashMap<String, AbstractGame>(gamesCount);
            refreshUserDistributionGames = new ConcurrentHashMap<String, AbstractGame>(gamesCount);
            unCaughtBadges = new ConcurrentHashMap<String, Badge>(gamesCount);
            unCheckedGames = new ConcurrentHashMap<String, Date>(gamesCount);

            List<AbstractGame> openGames = new ArrayList<AbstractGame>(gamesCount);
            List<AbstractGame> closedGames = new ArrayList<AbstractGame>(gamesCount);

            if (games != null) {
                for (AbstractGame game : games) {
                    if (game == null || game.getGameTemplate() == null) {
                        continue;
                    }

                    if (!game.hasExpired()) {
                        openGames.add(game);
                    } else {
                        closedGames.add(game);
                    }
                }
            }

            List<EventRealTimeControllerDelegate> eventRealTimeControllerDelegatesCopy = new ArrayList<EventRealTimeControllerDelegate>(delegates);

            for (EventRealTimeControllerDelegate delegate : eventRealTimeControllerDelegatesCopy) {
                delegate.didReceiveTimelineWithGames(EventRealTimeController.this, openGames, closedGames);
            }

            computeUserEventScores();
        }

        if (games == null || games.size() == 0) {
            return;
        }

        // Each game goes to the handler registered for its exact class.
        for (AbstractGame game : games) {
            if (game != null) {
                processAbstractGame(game.getClass(), game, isFirst);
            }
        }

        // After a full load the expiry timer is armed once for the whole set; incremental updates
        // arm it inside the question handler.
        if (isFirst) {
            setTimerForExpiredGame();
        }

        processUserCorrectnessRatio();
    }

    /**
     * The unchecked casts hold because the processor is looked up with the game's own runtime
     * class.
     */
    private <T extends AbstractGame> void processAbstractGame(Class<T> type, AbstractGame game, boolean isFirst) {
        GameProcessor<T> processor = (GameProcessor<T>) gameSelectors.get(type);

        if (processor != null) {
            processor.processGame((T) game, isFirst);
        }
    }

    /**
     * Called to process traditional game types such as Question, Trivia, Poll, Rating.
     *
     * @param game    The entity to process
     * @param isFirst Whether or not this was return during the initial timeline poll
     */
    void processQuestionBasedGame(AbstractGame game, boolean isFirst) {

        // On a full load a game is only registered. It is unresolved when it is a Question without
        // a correct answer, unchecked when it is a selection-type game the user has not answered
        // yet, and refreshed while it is open or lacks answer counts. No per-game callback is
        // sent, because processGames has already reported the whole timeline.
        if (isFirst) {

            // only care about this if we can possibly win points from it.
            if (game instanceof Question && !game.hasCorrectSelection()) {
                unresolvedGames.put(game.getIdentifier(), game);
            }

            if (game.getGameTemplate().isUserSelectionType() && !game.hasUserSelection()) {
                unCheckedGames.put(game.getIdentifier(), game.getBufferedEndTime());
            }

            if (!game.hasExpired() || !game.hasAnswerCounts()) {
                refreshUserDistributionGames.put(game.getIdentifier(), game);
            }

            // "seen" question
            seenGames.put(game.getIdentifier(), game);

            return;
        }

        // A known game means an update. A pending correct-answer game that now has its correct
        // answer earns points and is removed from unresolvedGames, so a later update cannot award
        // it again.
        AbstractGame seenQuestion = seenGames.get(game.getIdentifier());

        if (seenQuestion != null) {
            // maybe we tried answering game but server could not process.

            // this is final result of a question, nothing to do here other than
            // update status.
            if (game.getGameTemplate().isCorrectAnswerType()) {

                AbstractGame unResolvedQuestion = unresolvedGames.get(game.getIdentifier());

                if (unResolvedQuestion != null) {
                    if (game.hasCorrectSelection()) {
                        // Re-arms the expiry timer so it points at the earliest open seen game.
                        setTimerForExpiredGame();
                        adjustPointsCredits(game);

                        List<EventRealTimeControllerDelegate> eventRealTimeControllerDelegatesCopy =
                                new ArrayList<EventRealTimeControllerDelegate>(delegates);

                        for (EventRealTimeControllerDelegate delegate : eventRealTimeControllerDelegatesCopy) {
                            delegate.didReceiveResponseForGame(this, game);
                        }

                        unresolvedGames.remove(game.getIdentifier());
                    }
                }
            }

            // An expired game stops being refreshed here, even if it has no answer counts yet.
            if (game.hasExpired() && refreshUserDistributionGames.containsKey(game.getIdentifier())) {
                refreshUserDistributionGames.remove(game.getIdentifier());
            }

            if (game.getGameTemplate().isUserSelectionType() && !game.hasUserSelection()) {
                // If the game is updated 5 seconds after its buffered end, it is kept for 15
                // seconds from now, that is 20 seconds past that end, and the deadline is renewed
                // on each update while the game stays unselected.
                if (game.hasExpiredWithBuffer()) {
                    //There maybe a result here for the user. We cannot be sure until the buffering
                    //time has ellapsed so keep processing the result
                    unCheckedGames.put(game.getIdentifier(),
                            new Date(new Date().getTime() + DEFAULT_BUFFUREING_TIME));
                } else {
                    unCheckedGames.put(game.getIdentifier(), game.getBufferedEndTime());
                }
            }

            return;

        } else {

            // A game not seen before is recorded here and then handled as newly arrived.
            seenGames.put(game.getIdentifier(), game);
        }

        setTimerForExpiredGame();

        // A new correct-answer game either waits for its answer, when it is a Question without one
        // that is still within its buffer, or awards points at once when it is already resolved
        // and the user was right.
        if (game.getGameTemplate().isCorrectAnswerType()) {
            if (game instanceof Question && !game.hasCorrectSelection() && !game.hasExpiredWithBuffer()) {
                unresolvedGames.put(game.getIdentifier(), game);
            } else if (game.hasCorrectSelection() && game.isUserCorrect()) {
                adjustPointsCredits(game);
            }
        }

        if (!game.hasExpired() || !game.hasAnswerCounts()) {
            refreshUserDistributionGames.put(game.getIdentifier(), game);
        }

        // didReceiveGame is sent only for games first seen in an incremental update.
        List<EventRealTimeControllerDelegate> eventRealTimeControllerDelegatesCopy =
                new ArrayList<EventRealTimeControllerDelegate>(delegates);

        for (EventRealTimeControllerDelegate delegate : eventRealTimeControllerDelegatesCopy) {
            delegate.didReceiveGame(this, game);
        }
    }

    /**
     * When first is true the seen set is replaced, so a replay resends every tweet. Only unseen
     * tweets go to delegates, but the cursor scan below covers the whole batch.
     */
    private void processTweets(List<Tweet> tweets, boolean first) {

        if (tweets == null || tweets.size() == 0) {
            return;
        }

        if (first) {
            seenTweets = new ConcurrentHashMap<String, Tweet>();
        }

        List<Tweet> uniqueTweets =
                new ArrayList<Tweet>();

        for (final Tweet tweet : tweets) {

            if (!seenTweets.containsKey(tweet.getIdentifier())) {
                seenTweets.put(tweet.getIdentifier(), tweet);
                uniqueTweets.add(tweet);
            }
        }

        Tweet biggestEpochTweet = null;
        double biggestEpochValue = 0;

        for (Tweet tweet : tweets) {
            if (tweet.getEpochId() != null) {
                // Epoch ids are parsed as doubles and the largest above 0 wins; for example, ids
                // 42.5 and 17 pick the first. Tweets without an id are skipped, and the cursor
                // stays unchanged when no tweet has one.
                double thisEpochValue = Double.valueOf(tweet.getEpochId());

                if (thisEpochValue > biggestEpochValue) {
                    biggestEpochValue = thisEpochValue;
                    biggestEpochTweet = tweet;
                }
            }
        }

        if (biggestEpochTweet != null) {
            lastTweet = biggestEpochTweet;
        }

        List<EventRealTimeControllerDelegate> eventRealTimeControllerDelegatesCopy =
                new ArrayList<EventRealTimeControllerDelegate>(delegates);

        for (EventRealTimeControllerDelegate delegate : eventRealTimeControllerDelegatesCopy) {
            // Delegates are called even when every tweet in the batch had been seen, in which case
            // the list is empty.
            delegate.didReceiveTweets(this, uniqueTweets, first);
        }
    }

    /**
     * Awards the points/credits earned for the given game.
     */
    private void adjustPointsCredits(AbstractGame game) {
        // Computes the award for one game in a fresh accumulator, then applies points and credits;
        // each is skipped when it is zero.
        _PointsCredits userPointsCredits = new _PointsCredits();
        addPointsCreditsForGame(game, userPointsCredits);
        userWonPoints(userPointsCredits.points);
        userWonCredits(userPointsCredits.credits);
    }

    /**
     * Template-level rewards count for any answered game, except Trivia, which must be answered
     * correctly; for example, a template worth 10 points and 2 credits adds nothing for a wrong
     * Trivia answer and 10 and 2 for any Poll answer. Without template rewards, the selected
     * choice's own rewards count only once the correct answer is known and the user matched it.
     * Values are added to the accumulator, so one instance can sum many games.
     */
    private void addPointsCreditsForGame(AbstractGame game, _PointsCredits userPointsCredits) {

        AbstractGameTemplate template = game.getGameTemplate();

        if (template.hasPointsCredits()) {

            if (game.hasUserSelection()) {
                boolean countThisGame = false;

                if (game instanceof Trivia) {
                    if (game.isUserCorrect()) {
                        countThisGame = true;
                    }
                } else {
                    // this isn't trivia => isCorrect check doesn't apply.
                    countThisGame = true;
                }

                if (countThisGame) {
                    userPointsCredits.points += template.getPointsSafe();
                    userPointsCredits.credits += template.getCreditsSafe();
                }
            }
        } else {
            // if question has points on choices, compute that.
            AbstractGameTemplateChoice choice = game.getUserSelectedChoice();

            if (choice != null && choice.hasPointsCredits()) {
                if (game.hasCorrectSelection()) {
                    if (game.hasUserSelection()) {
                        if (game.isUserCorrect()) {
                            userPointsCredits.points += choice.getPointsSafe();
                            userPointsCredits.credits += choice.getCreditsSafe();
                        }
                    }
                }
            }
        }
    }

    /**
     * Process & store all known badges. Fetch for badges that have expired.
     *
     * @param badge   The badge to process
     * @param isFirst Whether or not this was part of the initial timeline poll or not.
     */
    void processBadgeGame(Badge badge, boolean isFirst) {
        // Null badges are ignored.
        if (badge != null) {

            boolean isNewBadge;

            if (!seenGames.containsKey(badge.getIdentifier())) {
                isNewBadge = true;
            } else {
                isNewBadge = false;
            }

            // The badge is stored after the newness test, so isNewBadge reflects the state before
            // this call.
            seenGames.put(badge.getIdentifier(), badge);

            // A caught badge stops being tracked as uncaught.
            if (badge.getHasBeenCaughtSafe()) {
                unCaughtBadges.remove(badge.getIdentifier());

                if (!isFirst) {
                    // we processed a recently caught badge that we already knew about,
                    // recompute score to see if we immediately get points!
                    computeUserEventScores();
                }
            } else {
                // An uncaught badge is tracked. A new one in an incremental update is announced to
                // delegates; on a full load, or when it is a repeat, it is queued for the server
                // check until its buffered end.
                unCaughtBadges.put(badge.getIdentifier(), badge);

                if (!isFirst && isNewBadge) {
                    if (delegates != null) {
                        for (EventRealTimeControllerDelegate delegate : delegates) {
                            delegate.didReceiveBadge(this, badge);
                        }
                    }
                } else {
                    if (!badge.getHasBeenCaughtSafe()) {
                        // (is initial fetch || !isNewBadge) && !badge.getHasBeenCaught()
                        unCheckedGames.put(badge.getIdentifier(), badge.getBufferedEndTime());
                    }
                }
            }
        }
    }

    /**
     * Recomputes the user's event totals from scratch rather than adding deltas: the reward of
     * every game plus the template rewards of every caught badge. The stored totals are replaced
     * only when they differ, and delegates hear only about the values that changed.
     */
    private void computeUserEventScores() {
        _PointsCredits userPointsCredits = new _PointsCredits();
        // The lists are reset before reading so that getGameList and getBadgeList load again
        // instead of returning earlier cached lists.
        currentEvent.resetGameList();

        // Collect basic game points
        for (AbstractGame game : currentEvent.getGameList()) {
            addPointsCreditsForGame(game, userPointsCredits);
        }

        // Collect credits and points for each badge
        currentEvent.resetBadgeList();
        for (Badge badge : currentEvent.getBadgeList()) {
            if (badge.getHasBeenCaughtSafe()) {
                BadgeTemplate template = badge.getBadgeTemplate();

                userPointsCredits.points += template.getPointsSafe();
                userPointsCredits.credits += template.getCreditsSafe();
            }
        }

        // Adjust values if needed
        boolean needsPointsUpdate = false;
        Integer eventUserPoints = currentEvent.getUserPoints();
        // Comparing an Integer with an int unboxes it, so this is a numeric comparison, and a null
        // stored value counts as a change. For example, a stored 40 and a recomputed 55 sets 55
        // and sends didUpdatePointsForCurrentUser with 55.
        if (eventUserPoints == null || eventUserPoints != userPointsCredits.points) {
            currentEvent.setUserPoints(userPointsCredits.points);
            needsPointsUpdate = true;
        }

        boolean needsCreditsUpdate = false;
        Integer eventUserCredits = currentEvent.getUserCredits();
        if (eventUserCredits == null || eventUserCredits != userPointsCredits.credits) {
            currentEvent.setUserCredits(userPointsCredits.credits);
            needsCreditsUpdate = true;
        }

        // Dispatch callbacks if needed
        if (needsPointsUpdate || needsCreditsUpdate) {

            List<EventRealTimeControllerDelegate> eventRealTimeControllerDelegatesCopy =
                    new ArrayList<EventRealTimeControllerDelegate>(delegates);

            for (EventRealTimeControllerDelegate delegate : eventRealTimeControllerDelegatesCopy) {
                if (needsPointsUpdate) {
                    delegate.didUpdatePointsForCurrentUser(this, userPointsCredits.points);
                }

                if (needsCreditsUpdate) {
                    delegate.didUpdateCreditsForCurrentUser(this, userPointsCredits.credits);
                }
            }
        }
    }

    /**
     * Awards the badge's points/credits and notifies the delegates when a badge was caught.
     *
     * @param badge  The badge that was responded to
     * @param caught Whether or not the user caught the status.
     */
    void didFinishBadgeGame(Badge badge, boolean caught) {
        // Only a caught, non-null badge is handled: it stops being tracked, its template rewards
        // are added to the stored totals, and delegates hear didCollectBadge.
        if (caught && badge != null) {
            unCaughtBadges.remove(badge.getIdentifier());
            BadgeTemplate template = badge.getBadgeTemplate();
            userWonPoints(template.getPointsSafe());
            userWonCredits(template.getCreditsSafe());

            List<EventRealTimeControllerDelegate> eventRealTimeControllerDelegatesCopy = new ArrayList<EventRealTimeControllerDelegate>(delegates);

            for (EventRealTimeControllerDelegate delegate : eventRealTimeControllerDelegatesCopy) {
                delegate.didCollectBadge(this, badge);
            }
        }
    }

    /**
     * Finally respond to game!
     */
    public void answerGame(final AbstractGame game, AbstractGameTemplateChoice choice) {
        // The choice must be one of the game's template choices; otherwise nothing happens and no
        // callback is sent.
        if (game != null && choice != null && game.getGameTemplate().getGameTemplateChoiceList().contains(choice)) {
            String userChoiceId = choice.getIdentifier();

            // error-prune client answer, so if server call does not actually set answer, it still displays correctly.
            Map<String, Integer> answersMap = game.getAnswerCountMap();

            // Answer counts are updated locally before the request, starting from an empty map
            // when the game has none.
            if (answersMap == null) {
                answersMap = new HashMap<String, Integer>();
            }

            // Apply our new answer
            if (game.getUserSelectedChoiceId() != null) {
                // If user has previously selected a given choice, roll that one back
                Integer previousResponseCount = answersMap.get(game.getUserSelectedChoiceId());
                if (previousResponseCount == null) {
                    previousResponseCount = 0;
                }

                // The earlier choice loses one vote, never going below 0, and the new choice gains
                // one. For example, {A:5, B:2} with A chosen before and B now gives {A:4, B:3},
                // and choosing A again leaves A at 5.
                answersMap.put(game.getUserSelectedChoiceId(), Math.max(0, previousResponseCount - 1));
            }

            Integer newResponseCount = answersMap.get(userChoiceId);
            if (newResponseCount == null) {
                newResponseCount = 0;
            }

            answersMap.put(userChoiceId, newResponseCount + 1);
            game.setAnswerCountMap(answersMap);
            game.setUserSelectedChoiceId(userChoiceId);
            // The local selection and counts are saved before the server call is made.
            Sydetec.getSharedInstance().getDaoSession().update(game);
            gameClient.answerGameWithRetry(game, userChoiceId, new AbstractClientCallback<JSONArray>() {

                @Override
                public void onSuccess(JSONArray element) {
                    String correctAnswer = null;
                    try {
                        // The reply's first element carries the correct choice id under the key
                        // answer. A missing key or malformed body leaves it null, which is logged,
                        // and delegates are not told.
                        correctAnswer = element.getJSONObject(0).optString("answer", null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (correctAnswer != null) {
                        game.setCorrectChoiceId(correctAnswer);

                        Log.d(SydetecUtils.getLogTag(this), correctAnswer);

                        List<EventRealTimeControllerDelegate> eventRealTimeControllerDelegatesCopy =
                                new ArrayList<EventRealTimeControllerDelegate>(delegates);

                        for (EventRealTimeControllerDelegate delegate : eventRealTimeControllerDelegatesCopy) {
                            delegate.didReceiveResponseForGame(EventRealTimeController.this, game);
                        }
                    } else {
                        Log.d(SydetecUtils.getLogTag(this), "Incorrect server body: " + element.toString());
                    }
                }

                @Override
                public void onError(ClientError error) {
                    // On failure only the selection is cleared and saved; the adjusted answer
                    // counts stay as they are.
                    game.setUserSelectedChoiceId(null);
                    Sydetec.getSharedInstance().getDaoSession().update(game);
                }
            });

            // didAnswerGame is sent right away, before the server replies.
            List<EventRealTimeControllerDelegate> eventRealTimeControllerDelegatesCopy = new ArrayList<EventRealTimeControllerDelegate>(delegates);

            for (EventRealTimeControllerDelegate delegate : eventRealTimeControllerDelegatesCopy) {
                delegate.didAnswerGame(this, game);
            }
        }
    }

    /**
     * Only Rating games are handled: the rating value goes to the server with empty callbacks, and
     * delegates hear didAnswerGame at once. Other games are ignored.
     */
    public void answerGame(AbstractGame game) {
        if (game instanceof Rating) {
            Rating rating = (Rating) game;

            gameClient.answerRatingWithRetry(rating, rating.getRatingValueSafe(), new ClientCallback<JSONArray>() {
                @Override
                public void onSuccess(JSONArray element) {
                }

                @Override
                public void onError(ClientError error) {
                }
            });

            List<EventRealTimeControllerDelegate> eventRealTimeControllerDelegatesCopy = new ArrayList<EventRealTimeControllerDelegate>(delegates);

            for (EventRealTimeControllerDelegate delegate : eventRealTimeControllerDelegatesCopy) {
                delegate.didAnswerGame(this, game);
            }
        }
    }

    /**
     * Set a timer that fires after the next non-expired game should be expired.
     */
    void setTimerForExpiredGame() {
        // Only seen games that have not expired are candidates for the timer.
        ArrayList<AbstractGame> filteredQuestion = new ArrayList<AbstractGame>(seenGames.size());

        for (AbstractGame game : seenGames.values()) {
            if (!game.hasExpired()) {
                filteredQuestion.add(game);
            }
        }

        // With no open game, any pending timer is cancelled and no new one is set.
        if (filteredQuestion.size() == 0) {
            if (expireTimer != null) {
                expireTimer.cancel();
                expireTimer = null;
            }

            return;
        }

        // Sort by end time.
        try {
            // The sort runs between ServerTimeManager.lockDeltaTime(true) and
            // lockDeltaTime(false). If the sort throws IllegalArgumentException, the exception is
            // logged and processing continues with the first element of the list.
            ServerTimeManager.lockDeltaTime(true);
            Collections.sort(filteredQuestion, new NextToExpireGameComparator());
            ServerTimeManager.lockDeltaTime(false);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Question sort failed because of time change!");
        }

        // The earliest-ending game is taken, and the old timer is cancelled before any new one is
        // set.
        final AbstractGame game = filteredQuestion.get(0);

        if (expireTimer != null) {
            expireTimer.cancel();
            expireTimer = null;
        }

        Date endTime = game.getEndTime();

        // A timer is armed only for an end time in the future, and each arm creates a new Timer.
        if (new Date().before(endTime)) {
            expireTimer = new Timer();
            expireTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread.
                    gameExpired(game);
                }
            }, endTime);
        }
    }

    /**
     * Call back whenever a game has expired, and sets the timer for the next non-expired game.
     *
     * @param game The game that expired
     */
    void gameExpired(final AbstractGame game) {
        if (game != null) {
            // The expired game is queued for the server check until its buffered end.
            unCheckedGames.put(game.getIdentifier(), game.getBufferedEndTime());

            if (!game.hasUserSelection()) {
                // didExpireGame is sent only for games the user never answered, and it is posted
                // to the UI thread because this method runs on the timer thread.
                SydetecUtils.runOnUIThread(new Runnable() {
                    public void run() {
                        List<EventRealTimeControllerDelegate> eventRealTimeControllerDelegatesCopy =
                                new ArrayList<EventRealTimeControllerDelegate>(delegates);

                        for (EventRealTimeControllerDelegate delegate : eventRealTimeControllerDelegatesCopy) {
                            delegate.didExpireGame(EventRealTimeController.this, game);
                        }
                    }
                });
            }
        }

        // Re-arms the timer for the next open seen game.
        setTimerForExpiredGame();
    }

    /**
     * Stops both timers, ends the check-in and detaches the level manager; cached games, tweets
     * and the registry entry are kept. requestedGames is cleared, so the next requestTimeline
     * fetches from the server again.
     */
    public void checkout() {
        Log.d("Sydetec", "EventRealTimeController checkOUT");

        if (pollTimer != null) {
            pollTimer.cancel();
        }

        if (pollingTask != null) {
            pollingTask.cancel();
            pollingTask = null;
        }

        pollTimer = null;

        if (expireTimer != null) {
            expireTimer.cancel();
            expireTimer = null;
        }

        currentlyCheckedIntoEvent = null;
        if (mUserLevelManager != null) {
            mUserLevelManager.setListener(null);
            mUserLevelManager = null;
        }

        requestedGames = false;
    }

    public Event getCurrentlyCheckedIntoEvent() {
        return currentlyCheckedIntoEvent;
    }

    /**
     * Counts open questions without a user selection in the checked-in event, and returns 0 when
     * not checked in.
     */
    public int getUnansweredGameCount() {
        int questionsOpen = 0;

        if (currentlyCheckedIntoEvent == null) {
            return 0;
        }

        currentlyCheckedIntoEvent.resetGameList();

        for (Question question : currentlyCheckedIntoEvent.getQuestionList()) {
            if (!question.hasExpired() && !question.hasUserSelection()) {
                questionsOpen++;
            }
        }
        return questionsOpen;
    }

    /**
     * Check if there is any achievements unlocked
     */
    public void checkAchievements() {
        // Each unlocked achievement is reported to each delegate, one callback per pair; errors
        // are ignored.
        AchievementManager achievementManager = new AchievementManager(currentEvent);

        achievementManager.achievementsUnlocked(new ClientCallback<List<Achievement>>() {
            @Override
            public void onSuccess(List<Achievement> achievements) {
                for (Achievement achievement : achievements) {
                    for (EventRealTimeControllerDelegate delegate : delegates) {
                        delegate.didUnlockAchievementForCurrentUser(EventRealTimeController.this, achievement);
                    }
                }
            }

            @Override
            public void onError(ClientError error) {
                // Do nothing
            }
        });
    }

    /**
     * Request the timeline of the event from the server the first time, afterwards replay the games and tweets
     * already seen.
     */
    public void requestTimeline() {
        // The first call after construction or checkout does the server fetch through postGetInfo.
        if (!requestedGames) {
            requestedGames = true;
            postGetInfo();
        } else {
            // the already seen games are replayed as a fresh timeline, even though its not the first time
            // the timeline is loaded.
            processGames(new ArrayList<AbstractGame>(seenGames.values()), true);
            // Tweets replay the same way, and processTweets resets seenTweets so all of them go to
            // delegates again.
            processTweets(new ArrayList<Tweet>(seenTweets.values()), true);
        }
    }

    /**
     * Applies resetPollingTimer to every registered controller while holding the class lock.
     */
    public synchronized static void resetPollingTimers(boolean ifNeeded) {
        if (sharedEventRealTimeControllers != null) {
            for (EventRealTimeController ertc : sharedEventRealTimeControllers.values()) {
                ertc.resetPollingTimer(ifNeeded);
            }
        }
    }

    /**
     * With ifNeeded, a tick less than 6000 ms ago skips the reset; for example, a last tick 4000
     * ms ago returns at once, while one 7000 ms ago lets the reset go ahead. Otherwise the
     * timeline gate opens now, both timers are cancelled and polling restarts with no initial
     * delay. The expiry timer stays unset until a later call to setTimerForExpiredGame.
     */
    public synchronized void resetPollingTimer(boolean ifNeeded) {
        if (ifNeeded && pollTimerLastFired != null) {
            long deltaSincePoll = new Date().getTime() - pollTimerLastFired.getTime();

            // if its been a minimum amount of time, don't reset timer
            if (deltaSincePoll < DEFAULT_POLL_INTERVAL_CHECK) {
                return;
            }
        }

        resetTimelinePollAllowedAfter();

        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }

        if (expireTimer != null) {
            expireTimer.cancel();
            expireTimer = null;
        }

        startPolling();
    }

    /**
     * Does nothing when a timer already exists. The task records the tick time and runs
     * updateGames at a fixed rate with no initial delay; a non-positive interval leaves the timer
     * created but with nothing scheduled.
     */
    public void startPolling() {
        if (pollTimer == null) {
            pollTimer = new Timer();
            pollingTask = new TimerTask() {
                @Override
                public void run() {
                    pollTimerLastFired = new Date();
                    updateGames();
                }
            };

            if (pollingTimeInterval > 0) {
                pollTimer.scheduleAtFixedRate(pollingTask, 0, pollingTimeInterval);
            } else {
                Log.w(TAG, "Did not start polling since our interval is not positive: " + pollingTimeInterval);
            }
        }
    }

    /**
     * Opens the timeline gate one second from now; called after every timeline response.
     */
    synchronized void setNewTimelinePollAllowedAfter() {
        Date now = new Date();
        long time = now.getTime();
        time += DEFAULT_TIMELINE_POLL_RELAX_TIME;
        timelinePollAllowedAfter = new Date(time);
    }

    synchronized Date getTimelinePollAllowedAfter() {
        return timelinePollAllowedAfter;
    }

    /**
     * Opens the gate immediately.
     */
    synchronized void resetTimelinePollAllowedAfter() {
        timelinePollAllowedAfter = new Date();
    }

    /**
     * Closes the gate for 30 seconds while a poll is in flight.
     */
    synchronized void setTimelineLastPolled() {
        Date now = new Date();
        long time = now.getTime();
        time += FAILSAFE_POLL_CATCH;
        timelinePollAllowedAfter = new Date(time);
    }

    // sorted by earliest to latest
    private class NextToExpireGameComparator implements Comparator<AbstractGame> {
        /**
         * Compares explicitly instead of subtracting, so large differences between long times
         * cannot overflow the int result.
         */
        public int compare(AbstractGame lhs, AbstractGame rhs) {
            long obj1Time = lhs.getEndTime().getTime();
            long obj2Time = rhs.getEndTime().getTime();
            return ((obj1Time == obj2Time) ? 0 : ((obj1Time > obj2Time) ? 1 : -1));
        }
    }

    /**
     * Mutable accumulator for points and credits summed over games and badges.
     */
    private class _PointsCredits {
        public int points = 0;
        public int credits = 0;

    }
}
