package com.sydetec.android.sdk.client;

import android.net.Uri;
import android.util.Log;

import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.SydetecUtils;
import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.client.base.RetryHelper;
import com.sydetec.android.sdk.client.base.SingleObjectListCallback;
import com.sydetec.android.sdk.client.base.VoidClientCallback;
import com.sydetec.android.sdk.client.error.InvalidParameterError;
import com.sydetec.android.sdk.client.error.MissingParameterError;
import com.sydetec.android.sdk.client.error.NeedsAuthenticationToken;
import com.sydetec.android.sdk.internal.client.base.NetworkClient;
import com.sydetec.android.sdk.managers.LoginManager;
import com.sydetec.android.sdk.model.AbstractGame;
import com.sydetec.android.sdk.model.AbstractGameTemplate;
import com.sydetec.android.sdk.model.Badge;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.sdk.model.EventMaster;
import com.sydetec.android.sdk.model.Leaderboard;
import com.sydetec.android.sdk.model.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Client that fetches event timelines, games and game templates, and submits
 * answers, ratings and badge catches for games.
 *
 */
public class GameClient extends ModelClient {

    /**
     * Tag for the warnings logged by this class and by TimelineClientCallbackWrapper.
     */
    private final static String TAG = GameClient.class.getSimpleName();

    /**
     * Holds a connection to the api.
     */
    public GameClient() {
        // Each client made this way gets its own NetworkClient.
        this(new NetworkClient());
    }

    // no public access for testing
    GameClient(final NetworkClient networkClient) {
        super(networkClient);
    }

    /**
     * Returns information about the event and all the games that have happened
     * for the given event.  Do not alter the returned list of games as it gets
     * cached into the library.
     * @param event The event that this request has to be about
     * @param callback Who gets called when there is a response.
     */
    public void getTimelineForEvent(final Event event, final ClientCallback<TimelineResult> callback) {
        getTimelineForEvent(event, null, callback);
    }

    /**
     * Returns the timeline for the event since a given game.  It is uaully preferred to
     * have getTimelineForEvent with just an event as the library does caching to try to remove
     * multiple calls.
     * @see #getTimelineForEvent(Event, ClientCallback)
     * @param event The event that this request has to be about
     * @param sinceGame A game you are requesting a list of newer games than.
     * @param callback Who gets called when there is a response.
     */
    public void getTimelineForEvent(final Event event, final AbstractGame sinceGame, final ClientCallback<TimelineResult> callback) {
        // A null event or game becomes a null id here, so a missing event is reported as a
        // MissingParameterError instead of throwing.
        final String eventId = event != null ? event.getIdentifier() : null;
        final String sinceGameId = sinceGame != null ? sinceGame.getIdentifier() : null;
        if (SydetecUtils.containsNullOrEmpty(eventId)) {
            callErrorCallback(callback, new MissingParameterError(GameClient.class, "String eventId"));
            return;
        }
        // since_id is added only for a non-empty game id. Without it the server is asked for the
        // whole timeline.
        Uri uri = NetworkClient.buildFullUri("/events/" + eventId + "/timeline/");
        if (!SydetecUtils.containsNullOrEmpty(sinceGameId)) {
            uri = uri.buildUpon().appendQueryParameter("since_id", sinceGameId).build();
        }

        // The wrapper turns the mixed list of parsed objects into a TimelineResult before this
        // callback runs.
        networkClient.getPath(uri, "Timeline", new TimelineClientCallbackWrapper(new ClientCallback<TimelineResult>() {

            @Override
            public void onError(final ClientError error) {
                callErrorCallback(callback, error);
            }

            @Override
            public void onSuccess(final TimelineResult result) {
                // The event masters are checked before any filtering, because an event master
                // keeps games whose template is not available in this application.
                User currentUser = LoginManager.getSharedInstance().getUser();

                boolean isEventMasterForEvent = false;
                //If the current user is equals to the event master, so we did not remover the games
                for (EventMaster eventMaster : result.event != null ? result.event.getEventMasterList() : new ArrayList<EventMaster>()) {
                    if (currentUser.getIdentifier().equals(eventMaster.getIdentifier())) {
                        isEventMasterForEvent = true;
                        break;
                    }
                }

                //If the timeline is not empty
                if (result.games != null && result.games.size() > 0) {
                    //Temporal list to delete the games from cache
                    final List<AbstractGame> gamesToRemove = new ArrayList<>();
                    // Filtering removes items from result.games itself through the iterator, so
                    // the caller receives the already filtered list. The same AbstractGame objects
                    // are then deleted from the DAO session.
                    Iterator<AbstractGame> iterator = result.games.iterator();
                    while (iterator.hasNext()) {
                        AbstractGame currentGame = iterator.next();
                        // A game with no template is always dropped, even for an event master. A
                        // game whose template is not available here is dropped only for users who
                        // are not event masters.
                        if (currentGame.getGameTemplate() == null || (!isEventMasterForEvent && !currentGame.getGameTemplate().isAvailableInCurrentApplication())) {
                            //Add the item to the list
                            gamesToRemove.add(currentGame);
                            //Delete the item from the list that is going to be showed to the user
                            iterator.remove();
                        }
                    }
                    //If the list is not empty, remove the games from the cache to prevent problems with caching.
                    if(!gamesToRemove.isEmpty()) {
                        // All removed games are deleted in one transaction. When nothing was
                        // removed, no transaction is opened.
                        Sydetec.getSharedInstance().getDaoSession().runInTx(new Runnable() {
                            @Override
                            public void run() {
                                for (AbstractGame game : gamesToRemove) {
                                    Sydetec.getSharedInstance().getDaoSession().delete(game);
                                }
                            }
                        });
                    }
                }
                // This runs on both paths, with an empty timeline or after filtering.
                callback.onSuccess(result);
            }
        }));
    }

    /**
     * Answers the given question with the given choice id.
     *
     * @param game A game that was previously returned from the server.
     * @param choiceId The identifier of the choice that got selected for answering this question
     * @param callback Who gets called when there is a response.
     */
    public void answerGame(final AbstractGame game, final String choiceId, final ClientCallback<JSONArray> callback) {

        // The checks run in a fixed order: null game, then empty ids, then login. The first one
        // that fails reports its error and no request is sent.
        if (SydetecUtils.containsNull(game)) {
            callErrorCallback(callback, new MissingParameterError(GameClient.class, "AbstractGame game"));
            return;
        }

        final String eventId = game.getEventId();
        final String questionId = game.getIdentifier();
        if (SydetecUtils.containsNullOrEmpty(questionId, eventId, choiceId)) {
            callErrorCallback(callback, new MissingParameterError(GameClient.class, "String Question.Identifier", "String Question.EventId", "String choiceId"));
            return;
        }

        if (!LoginManager.getSharedInstance().canConnect()) {
            callErrorCallback(callback, new NeedsAuthenticationToken());
            return;
        }

        // Collects the event's leaderboards except the one whose id equals the game's event id.
        // For leaderboards "e1", "lb2" and "lb3" with event id "e1", the result is "lb2,lb3".
        List<String> extraLeaderboardIdentifierList = null;
        // game.getEvent() must be non-null here. Its leaderboard list may be null.
        final List<Leaderboard> leaderboardList = game.getEvent().getLeaderboardList();
        if (leaderboardList != null) {
            for (final Leaderboard leaderboard : leaderboardList) {
                if (!leaderboard.getIdentifier().equals(game.getEventId())) {
                    if (extraLeaderboardIdentifierList == null) {
                        extraLeaderboardIdentifierList = new ArrayList<>();
                    }
                    extraLeaderboardIdentifierList.add(leaderboard.getIdentifier());
                }
            }
        }
        // Stays null when no other leaderboard exists, and then the leaderboards parameter is left
        // out.
        final String extraLeaderboardIdentifiers = extraLeaderboardIdentifierList != null ? SydetecUtils.join(extraLeaderboardIdentifierList, ",") : null;

        final Uri uri = NetworkClient.buildFullUri("/events/" + eventId + "/games/" + questionId + "/");
        final Map<String, Object> params = new HashMap<>();
        params.put("response[answer]", choiceId);
        if (extraLeaderboardIdentifiers != null) {
            params.put("leaderboards", extraLeaderboardIdentifiers);
        }

        // The callback receives the server's JSONArray unchanged.
        networkClient.postPath(uri, params, callback);
    }

    /**
     * Answers the given question with the given choice id retrying multiple times if the request fails.
     * 
     * @param game A game that was previously returned from the server.
     * @param choiceId The identifier of the choice that got selected for answering this question
     * @param callback Who gets called when there is a response.
     */
    public void answerGameWithRetry(final AbstractGame game, final String choiceId, final ClientCallback<JSONArray> callback) {

        // These checks run once before retrying starts, so a missing parameter or a missing login
        // fails at once instead of being retried. answerGame repeats the same checks on every
        // attempt.
        if (SydetecUtils.containsNull(game)) {
            callErrorCallback(callback, new MissingParameterError(GameClient.class, "Question question"));
            return;
        }

        final String eventId = game.getEventId();
        final String questionId = game.getIdentifier();

        if (SydetecUtils.containsNullOrEmpty(questionId, eventId, choiceId)) {
            callErrorCallback(callback, new MissingParameterError(GameClient.class, "String Question.Identifier", "String Question.EventId", "String choiceId"));
            return;
        }

        if (!LoginManager.getSharedInstance().canConnect()) {
            callErrorCallback(callback, new NeedsAuthenticationToken());
            return;
        }

        // Each attempt calls answerGame again with the callback supplied by RetryHelper, not with
        // the caller's callback.
        new RetryHelper<JSONArray>(callback) {
            @Override
            protected void triggerCall(final ClientCallback<JSONArray> callback) {
                answerGame(game, choiceId, callback);
            }
        }.start();
    }

    /**
     * Returns the comma-joined ids of every leaderboard of the event whose id differs from the
     * event's own id. It returns null when the list is null or holds no other leaderboard. event
     * must be non-null.
     */
    private String getEventLeaderboardIds(final Event event) {
        List<String> extraLeaderboardIdentifierList = null;
        final List<Leaderboard> leaderboardList = event.getLeaderboardList();
        if (leaderboardList != null) {
            for (final Leaderboard leaderboard : leaderboardList) {
                if (!leaderboard.getIdentifier().equals(event.getIdentifier())) {
                    if (extraLeaderboardIdentifierList == null) {
                        extraLeaderboardIdentifierList = new ArrayList<>();
                    }
                    extraLeaderboardIdentifierList.add(leaderboard.getIdentifier());
                }
            }
        }
        final String extraLeaderboardIdentifiers = extraLeaderboardIdentifierList != null ? SydetecUtils.join(extraLeaderboardIdentifierList, ",") : null;
        return extraLeaderboardIdentifiers;
    }

    /**
     * Catches the given badge.
     * @param badge Badge to catch
     * @param callback Who gets called when there is a response.
     */
    public void catchBadge(final Badge badge, final ClientCallback<Void> callback) {
        if (SydetecUtils.containsNull(badge)) {
            callErrorCallback(callback, new MissingParameterError(GameClient.class, "Badge badge"));
            return;
        }

        final String eventId = badge.getEventId();
        final String badgeId = badge.getIdentifier();
        if (SydetecUtils.containsNullOrEmpty(badgeId, eventId)) {
            callErrorCallback(callback, new MissingParameterError(GameClient.class, "String Badge.Identifier", "String Badge.EventId"));
            return;
        }

        if (!LoginManager.getSharedInstance().canConnect()) {
            callErrorCallback(callback, new NeedsAuthenticationToken());
            return;
        }

        //User response sample, when answer a badge is just performing a post to the badge URL
        //it was used this sample to prevent duplicated code.
        final String extraLeaderboardIdentifiers = getEventLeaderboardIds(badge.getEvent());
        // params stays null when there are no extra leaderboards, so catching a badge is then a
        // POST with no parameters to the badge's game URL.
        Map<String, Object> params = null;
        if (extraLeaderboardIdentifiers != null) {
            params = new HashMap<>();
            params.put("leaderboards", extraLeaderboardIdentifiers);
        }

        final Uri uri = NetworkClient.buildFullUri("/events/" + eventId + "/games/" + badgeId + "/");
        // The server's response body is not passed on; VoidClientCallback reports the outcome to a
        // Void callback.
        networkClient.postPath(uri, params, new VoidClientCallback(callback));
    }

    /**
     * Catches the given badge retrying multiple times if the request fails.
     * @param badge Badge to catch
     * @param callback Who gets called when there is a response.
     */
    public void catchBadgeWithRetry(final Badge badge, final ClientCallback<Void> callback) {

        if (SydetecUtils.containsNull(badge)) {
            callErrorCallback(callback, new MissingParameterError(GameClient.class, "Badge badge"));
            return;
        }

        // Same checks as catchBadge, done before any retry is scheduled.
        if (SydetecUtils.containsNullOrEmpty(badge.getIdentifier(), badge.getEventId())) {
            callErrorCallback(callback, new MissingParameterError(GameClient.class, "String Badge.Identifier", "String Badge.EventId"));
            return;
        }

        if (!LoginManager.getSharedInstance().canConnect()) {
            callErrorCallback(callback, new NeedsAuthenticationToken());
            return;
        }

        // Each attempt goes through catchBadge, so its checks run again on every try.
        new RetryHelper<Void>(callback) {
            @Override
            protected void triggerCall(final ClientCallback<Void> callback) {
                catchBadge(badge, callback);
            }
        }.start();
    }

    /**
     * Answers the given rating with the given rating value.
     *
     * @param game A game that was previously returned from the server.
     * @param ratingValue The value given for this rating
     * @param callback Who gets called when there is a response.
     */
    public void answerRating(final AbstractGame game, final int ratingValue, final ClientCallback<JSONArray> callback) {
        if (SydetecUtils.containsNull(game)) {
            callErrorCallback(callback, new MissingParameterError(GameClient.class, "AbstractGame game"));
            return;
        }

        final String eventId = game.getEventId();
        final String gameId = game.getIdentifier();
        if (SydetecUtils.containsNullOrEmpty(gameId, eventId)) {
            callErrorCallback(callback, new MissingParameterError(GameClient.class, "String Rating.Identifier", "String Rating.EventId"));
            return;
        }

        if (!LoginManager.getSharedInstance().canConnect()) {
            callErrorCallback(callback, new NeedsAuthenticationToken());
            return;
        }

        // badge.getEvent() and game.getEvent() must be non-null, because getEventLeaderboardIds
        // reads the event without a null check.
        final String extraLeaderboardIdentifiers = getEventLeaderboardIds(game.getEvent());
        final Uri uri = NetworkClient.buildFullUri("/events/" + eventId + "/games/" + gameId + "/");
        final Map<String, Object> params = new HashMap<>();
        // The rating is sent as its decimal string, for example 4 as "4". No range is enforced
        // here.
        params.put("response[answer]", "" + ratingValue);
        if (extraLeaderboardIdentifiers != null) {
            params.put("leaderboards", extraLeaderboardIdentifiers);
        }
        networkClient.postPath(uri, params, callback);
    }

    /**
     * Submits the answer for the given rating with the given rating value retrying multiple times if the request fails.
     * 
     * @param game A game that was previously returned from the server.
     * @param ratingValue The value given for this rating
     * @param callback Who gets called when there is a response.
     */
    public void answerRatingWithRetry(final AbstractGame game, final int ratingValue, final ClientCallback<JSONArray> callback) {

        if (SydetecUtils.containsNull(game)) {
            callErrorCallback(callback, new MissingParameterError(GameClient.class, "Rating rating"));
            return;
        }
        final String eventId = game.getEventId();
        final String gameId = game.getIdentifier();
        if (SydetecUtils.containsNullOrEmpty(gameId, eventId)) {
            callErrorCallback(callback, new MissingParameterError(GameClient.class, "String Rating.Identifier", "String Rating.EventId"));
            return;
        }

        if (!LoginManager.getSharedInstance().canConnect()) {
            callErrorCallback(callback, new NeedsAuthenticationToken());
            return;
        }

        // Retries go through answerRating with the same game and value each time.
        new RetryHelper<JSONArray>(callback) {

            @Override
            protected void triggerCall(final ClientCallback<JSONArray> callback) {
                answerRating(game, ratingValue, callback);
            }
        }.start();
    }

    /**
     * Calls back with game data for a game object.
     * @param game Object to be looked up.
     * @param callback Who gets called when there is a response.
     */
    public void getInfoForGame(final AbstractGame game, final ClientCallback<AbstractGame> callback) {
        // This lookup does not check login, unlike the answer and catch calls.
        if (SydetecUtils.containsNull(game)) {
            callErrorCallback(callback, new MissingParameterError(GameClient.class, "Game game"));
            return;
        }
        final String eventId = game.getEventId();
        final String gameId = game.getIdentifier();
        if (SydetecUtils.containsNullOrEmpty(gameId, eventId)) {
            callErrorCallback(callback, new MissingParameterError(GameClient.class, "String Game.Identifier", "String Game.EventId"));
            return;
        }

        final Uri uri = NetworkClient.buildFullUri("/events/" + eventId + "/games/" + gameId + "/");
        // SingleObjectListCallback adapts the parsed response to a callback that takes one
        // AbstractGame.
        networkClient.getPath(uri, "Game", new SingleObjectListCallback(callback));
    }

    /**
     * Gets all the games that will be answerable within the given event, of the given games.  This is used for seeing which ones to hide.
     * That is if a game can not be answered in this event, you should check again when the event changes and hide it if it can not be answered here.
     * @param gameIdentifiers Identifiers of games you have from the server.
     * @param event The event you want to see if these games will pass in.
     * @param callback Who gets called when there is a response.
     */
    public void getCheckForGames(final Collection<String> gameIdentifiers, final Event event, final ClientCallback<List<AbstractGame>> callback) {
        final String eventIdentifier = event != null ? event.getIdentifier() : null;
        // A null event gives a null identifier, which the overload reports as missing.
        getCheckForGames(gameIdentifiers, eventIdentifier, callback);
    }

    /**
     * Gets all the games that will be answerable within the given event, of the given games.  This is used for seeing which ones to hide.
     * That is if a game can not be answered in this event, you should check again when the event changes and hide it if it can not be answered here.
     * @param gameIdentifiers Identifiers of games you have from the server.
     * @param eventIdentifier The identifier for the event you want to see if these games will pass in.
     * @param callback Who gets called when there is a response.
     */
    public void getCheckForGames(final Collection<String> gameIdentifiers, final String eventIdentifier, final ClientCallback<List<AbstractGame>> callback) {

        // A null collection is an error, but an empty one is not.
        if (SydetecUtils.containsNull(gameIdentifiers) || SydetecUtils.containsNullOrEmpty(eventIdentifier)) {
            callErrorCallback(callback, new MissingParameterError(GameClient.class, "Collection<String> games", "String eventId"));
            return;
        }

        // Login is checked before the empty-collection shortcut, so an empty list still fails when
        // the user cannot connect.
        if (!LoginManager.getSharedInstance().canConnect()) {
            callErrorCallback(callback, new NeedsAuthenticationToken());
            return;
        }

        // An empty collection is answered locally with a new empty list and no request. A null
        // callback is tolerated here.
        if (gameIdentifiers.isEmpty()) {
            if (callback != null) {
                callback.onSuccess(new ArrayList<AbstractGame>());
            }
            return;
        }

        // Large lists only log a warning. The request is still sent with every id.
        if (gameIdentifiers.size() > 10) {
            Log.w(TAG, "calling check games with a large list could result in an url that is too long");
        }

        Uri uri = NetworkClient.buildFullUri("/events/" + eventIdentifier + "/games/check/");
        final String result = SydetecUtils.join(gameIdentifiers, ",");
        // All ids go in one comma-separated game_ids query parameter, for example "g1,g2,g3".
        uri = uri.buildUpon().appendQueryParameter("game_ids", result).build();

        networkClient.getPath(uri, "GameCheck", callback);
    }

    /**
     * Gets all the statuses for the given list of games.
     * @param games list of AbstractGames
     * @param event Event to which all these games belongs to
     * @param callback called the the result
     */
    public void getStatusForGames(final Collection<AbstractGame> games, final Event event, final ClientCallback<List<AbstractGame>> callback) {
        final String eventIdentifier = event != null ? event.getIdentifier() : null;
        // A null event gives a null identifier, which the overload reports as missing.
        getStatusForGames(games, eventIdentifier, callback);
    }

    
    /**
     * Gets all the statuses for the given list of games.
     * @param games list of AbstractGames
     * @param eventIdentifier Identifier of the event to which all these games belongs to
     * @param callback called the the result
     */
    public void getStatusForGames(final Collection<AbstractGame> games, final String eventIdentifier, final ClientCallback<List<AbstractGame>> callback) {

        // Unlike getCheckForGames, no login check is made before the status request.
        if (SydetecUtils.containsNull(games) || SydetecUtils.containsNullOrEmpty(eventIdentifier)) {
            callErrorCallback(callback, new MissingParameterError(GameClient.class, "Collection<AbstractGame> games", "String eventId"));
            return;
        }

        // This check also guarantees the builder below is non-empty, so trimming its last
        // character is safe.
        if (games.isEmpty()) {
            if (callback != null) {
                callback.onSuccess(new ArrayList<AbstractGame>());
            }
            return;
        }

        if (games.size() > 10) {
            Log.w(TAG, "calling status for games with a large list could result in an url that is too long");
        }

        Uri uri = NetworkClient.buildFullUri("/events/" + eventIdentifier + "/games/status/");
        final StringBuilder builder = new StringBuilder();
        for (final AbstractGame game : games) {
            // Every game must belong to eventIdentifier. One mismatch aborts the whole call with
            // InvalidParameterError before any request is sent.
            if (!eventIdentifier.equals(game.getEventId())) {
                callErrorCallback(callback, new InvalidParameterError(GameClient.class, "game.eventId : " + game.getEventId()));
                return;
            }
            builder.append(game.getIdentifier()).append(',');
        }
        // Drops the trailing comma: games "a" and "b" build "a,b," and become "a,b".
        final String result = builder.substring(0, builder.length() - 1);
        uri = uri.buildUpon().appendQueryParameter("game_ids", result).build();

        networkClient.getPath(uri, "GameStatus", callback);
    }

    /**
     * Queries the Game template with the given id
     * @param templateId Id of the template to fetch
     * @param callback Callback where the result will be sent
     */
    public void getGameTemplate(final String templateId, final ClientCallback<AbstractGameTemplate> callback) {
        // Both null and empty template ids are rejected here.
        if (SydetecUtils.containsNullOrEmpty(templateId)) {
            callErrorCallback(callback, new MissingParameterError(GameClient.class, "String templateId"));
            return;
        }

        final Uri uri = NetworkClient.buildFullUri("/games/templates/" + templateId + "/");
        networkClient.getPath(uri, "GameTemplate", new SingleObjectListCallback(callback));
    }

    /**
     * Converts the timeline response, a list of games and event objects, into a TimelineResult. A
     * null list is reported as a plain ClientError.
     */
    static final class TimelineClientCallbackWrapper implements ClientCallback<List<Object>> {

        private final ClientCallback<TimelineResult> callback;

        TimelineClientCallbackWrapper(final ClientCallback<TimelineResult> callback) {
            this.callback = callback;
        }

        @Override
        public void onError(final ClientError error) {
            if (callback != null) {
                callback.onError(error);
            }
        }

        @Override
        public void onSuccess(final List<Object> result) {
            if (result == null) {
                if (callback != null) {
                    callback.onError(new ClientError());
                }
            } else {
                // Sized for the worst case, where every element is a game.
                final List<AbstractGame> timelineGames = new ArrayList<>(result.size());
                Event event = null;
                for (final Object res : result) {
                    // Null entries are skipped, and objects that are neither games nor events are
                    // ignored.
                    if (res == null) {
                        continue;
                    }
                    if (res instanceof AbstractGame) {
                        timelineGames.add((AbstractGame) res);
                    } else if (res instanceof Event) {
                        // If several events arrive, the last one wins and a warning is logged. If
                        // none arrives, event stays null.
                        if (event != null) {
                            Log.w(TAG, "There were multiple event objects returned in the timeline");
                        }
                        event = (Event) res;
                    }
                }
                if (callback != null) {
                    callback.onSuccess(new TimelineResult(event, timelineGames));
                }
            }
        }

    }

    /**
     * Pairs the timeline's event with its games. games is not final, and its contents are filtered
     * in place after parsing.
     */
    public static final class TimelineResult {

        public final Event event;

        public List<AbstractGame> games;

        public TimelineResult(final Event event, final List<AbstractGame> games) {
            this.event = event;
            this.games = games;
        }

        /**
         * Two results are equal when both events are null, or when this event equals the other
         * one. The games lists must then both be null or be equal.
         */
        @Override
        public boolean equals(final Object o) {
            // The instanceof test alone already rejects null.
            if (o == null || !(o instanceof TimelineResult)) {
                return false;
            } else {
                final TimelineResult r = (TimelineResult) o;
                if (event == null && r.event == null) {
                    if (games == null && r.games == null) {
                        return true;
                    } else {
                        return games != null ? games.equals(r.games) : false;
                    }
                } else if (event != null) {
                    if (!event.equals(r.event)) {
                        return false;
                    }
                    if (games == null && r.games == null) {
                        return true;
                    } else {
                        return games != null ? games.equals(r.games) : false;
                    }
                }
            }
            // Reached when this event is null but the other result's event is not.
            return false;
        }

    }

}
