package com.sydetec.android.sdk.client;

import android.net.Uri;

import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.client.error.InvalidParameterError;
import com.sydetec.android.sdk.internal.client.base.NetworkClient;
import com.sydetec.android.sdk.model.CustomLobbyItem;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.sdk.model.EventDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The `LobbyClient` class is responsible to make all action related to a lobby on the network. It
 * deals with events list like LiveEvents and ScheduledEvent, and the custom model items set for
 * the lobby.
 */
public class LobbyClient extends ModelClient {

    public LobbyClient() {
        this(new NetworkClient());
    }

    LobbyClient(NetworkClient networkClient) {
        super(networkClient);
    }

    // region Public

    /**
     * Retrieves all the custom lobby items for the current game.
     * <p/>
     * This method retrieves all the custom items set for the current game and pass the result
     * to the callback.
     *
     * @param callback The callback that will receive the list of custom items ({@link com.sydetec.android.sdk.model.CustomLobbyItem}).
     */
    public void getLobbyCustomItems(ClientCallback<List<CustomLobbyItem>> callback) {
        // No skip or limit is sent, so the page size is whatever the server applies.
        Uri uri = NetworkClient.buildFullUri("/lobby/custom/");
        networkClient.getPath(uri, "CustomLobbyItem", callback);
    }

    /**
     * Retrieves events that are live.
     * <p/>
     * This method retrieves all the live events for the current game and pass the result
     * to the callback.
     * This method calls getLobbyLiveEvents(ClientCallback<List<Event>> callback, String tagFilter)
     * without a tag filter.
     *
     * @param callback The callback that will receive the list of live events ({@link com.sydetec.android.sdk.model.Event}).
     */
    public void getLobbyLiveEvents(ClientCallback<List<Event>> callback) {
        getLobbyLiveEvents(callback, null);
    }

    /**
     * Retrieves events that are live.
     * <p/>
     * This method retrieves all the live events for the current game and pass the result
     * to the callback.
     * This method does not impose any limit for the request.
     *
     * @param callback  The callback that will receive the list of live events ({@link com.sydetec.android.sdk.model.Event}).
     * @param tagFilter Optional filter to only fetch events with matching tag
     */
    public void getLobbyLiveEvents(ClientCallback<List<Event>> callback, String tagFilter) {
        Map<String, String> params = new HashMap<String, String>(2);

        // A null filter leaves out the "tag" parameter entirely. An empty string is still sent as
        // a tag.
        if (tagFilter != null) {
            params.put("tag", tagFilter);
        }

        Uri uri = NetworkClient.buildFullUri("/lobby/live/", params);

        networkClient.getPath(uri, "Event", new ClientCallback<List<Event>>() {

            @Override
            public void onSuccess(List<Event> result) {

                // The local database is synced before the callback runs, so the caller sees stored
                // live states that already match this result. The sync runs even when the callback
                // is null, but only when no tag filter narrowed the result.
                if (tagFilter == null) {
                    updateLiveEventsState(result);
                }

                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(ClientError error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Retrieves events that are scheduled.
     * <p/>
     * This method retrieves all the scheduled events for the current game and pass the result
     * to the callback.
     * This method calls getLobbyScheduledEvents(ClientCallback<List<Event>> callback, String tagFilter)
     * without a tag filter.
     *
     * @param callback The callback that will receive the list of scheduled events ({@link com.sydetec.android.sdk.model.Event}).
     */
    public void getLobbyScheduledEvents(ClientCallback<List<Event>> callback) {
        getLobbyScheduledEvents(callback, null);
    }

    /**
     * Retrieves events that are scheduled.
     * <p/>
     * This method retrieves all the scheduled events for the current game and pass the result
     * to the callback.
     * This method does not impose any limit for the request.
     *
     * @param callback  The callback that will receive the list of scheduled events ({@link com.sydetec.android.sdk.model.Event}).
     * @param tagFilter Optional filter to only fetch events with matching tag
     */
    public void getLobbyScheduledEvents(ClientCallback<List<Event>> callback, String tagFilter) {
        Map<String, String> params = new HashMap<String, String>(2);

        if (tagFilter != null) {
            params.put("tag", tagFilter);
        }

        Uri uri = NetworkClient.buildFullUri("/lobby/scheduled/", params);

        networkClient.getPath(uri, "Event", new ClientCallback<List<Event>>() {

            @Override
            public void onSuccess(List<Event> result) {

                // Same order as for live events: stored scheduled states are synced first, then
                // the caller is told.
                if (tagFilter == null) {
                    updateScheduledEventsState(result);
                }

                if (callback != null) {
                    callback.onSuccess(result);
                }

            }

            @Override
            public void onError(ClientError error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Retrieves all the custom lobby items for the current game.
     * <p/>
     * This method retrieves all the custom items set for the current game and pass the result
     * to the callback.
     *
     * @param skip     How many items should be skipped.
     * @param limit    How many CustomLobbyItems maximum should be retrieved for the request.
     * @param callback The callback that will receive the list of custom items ({@link com.sydetec.android.sdk.model.CustomLobbyItem}).
     */
    public void getLobbyCustomItems(int skip, int limit, ClientCallback<List<CustomLobbyItem>> callback) {
        // Skip may be 0 but limit must be at least 1. Invalid values go to the callback, and no
        // request is made.
        if (skip < 0) {
            callErrorCallback(callback, new InvalidParameterError(LobbyClient.class, "skip : " + skip));
        } else if (limit <= 0) {
            callErrorCallback(callback, new InvalidParameterError(LobbyClient.class, "limit : " + limit));
        } else {

            Map<String, String> params = new HashMap<String, String>(2);

            String limitString = String.valueOf(limit);
            params.put("limit", limitString);

            String skipString = String.valueOf(skip);
            params.put("skip", skipString);

            Uri uri = NetworkClient.buildFullUri("/lobby/custom/", params);
            networkClient.getPath(uri, "CustomLobbyItem", callback);
        }
    }

    /**
     * Retrieves events that are live.
     * <p/>
     * This method retrieves all the live events for the current game and pass the result
     * to the callback.
     * This method does not impose any tag filter for the request.
     *
     * @param skip     How many items should be skipped.
     * @param limit    How many Events maximum should be retrieved for the request.
     * @param callback The callback that will receive the list of live events ({@link com.sydetec.android.sdk.model.Event}).
     */
    public void getLobbyLiveEvents(int skip, int limit, ClientCallback<List<Event>> callback) {
        getLobbyLiveEvents(skip, limit, callback, null);
    }

    /**
     * Retrieves events that are live.
     * <p/>
     * This method retrieves all the live events for the current game and pass the result
     * to the callback.
     *
     * @param skip      How many items should be skipped.
     * @param limit     How many Events maximum should be retrieved for the request.
     * @param callback  The callback that will receive the list of live events ({@link com.sydetec.android.sdk.model.Event}).
     * @param tagFilter Optional filter to only fetch events with matching tag
     */
    public void getLobbyLiveEvents(int skip, int limit, ClientCallback<List<Event>> callback, String tagFilter) {
        // Same bounds as custom item paging: skip must be 0 or more, and limit must be 1 or more.
        if (skip < 0) {
            callErrorCallback(callback, new InvalidParameterError(LobbyClient.class, "skip : " + skip));
        } else if (limit <= 0) {
            callErrorCallback(callback, new InvalidParameterError(LobbyClient.class, "limit : " + limit));
        } else {

            Map<String, String> params = new HashMap<String, String>(2);

            String limitString = String.valueOf(limit);
            params.put("limit", limitString);

            String skipString = String.valueOf(skip);
            params.put("skip", skipString);

            if (tagFilter != null) {
                params.put("tag", tagFilter);
            }

            Uri uri = NetworkClient.buildFullUri("/lobby/live/", params);

            networkClient.getPath(uri, "Event", new ClientCallback<List<Event>>() {

                @Override
                public void onSuccess(List<Event> result) {
                    // The sync only runs when this page is known to hold the whole live list.
                    if (tagFilter == null && skip == 0 && result != null && result.size() < limit) {
                        updateLiveEventsState(result);
                    }
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onError(ClientError error) {
                    if (callback != null) {
                        callback.onError(error);
                    }
                }
            });
        }
    }

    /**
     * Retrieves events that are scheduled.
     * <p/>
     * This method retrieves all the scheduled events for the current game and pass the result
     * to the callback.
     * This method does not impose any tag filter for the request.
     *
     * @param skip     How many items should be skipped.
     * @param limit    How many Events maximum should be retrieved for the request.
     * @param callback The callback that will receive the list of scheduled events ({@link com.sydetec.android.sdk.model.Event}).
     */
    public void getLobbyScheduledEvents(int skip, int limit, ClientCallback<List<Event>> callback) {
        getLobbyScheduledEvents(skip, limit, callback, null);
    }

    /**
     * Retrieves events that are scheduled.
     * <p/>
     * This method retrieves all the scheduled events for the current game and pass the result
     * to the callback.
     *
     * @param skip      How many items should be skipped.
     * @param limit     How many Events maximum should be retrieved for the request.
     * @param callback  The callback that will receive the list of scheduled events ({@link com.sydetec.android.sdk.model.Event}).
     * @param tagFilter Optional filter to only fetch events with matching tag
     */
    public void getLobbyScheduledEvents(int skip, int limit, ClientCallback<List<Event>> callback, String tagFilter) {
        // Skip must be 0 or more and limit 1 or more. Invalid values go to the callback, and no
        // request is made.
        if (skip < 0) {
            callErrorCallback(callback, new InvalidParameterError(LobbyClient.class, "skip : " + skip));
        } else if (limit <= 0) {
            callErrorCallback(callback, new InvalidParameterError(LobbyClient.class, "limit : " + limit));
        } else {

            Map<String, String> params = new HashMap<String, String>(2);

            String limitString = String.valueOf(limit);
            params.put("limit", limitString);

            String skipString = String.valueOf(skip);
            params.put("skip", skipString);

            if (tagFilter != null) {
                params.put("tag", tagFilter);
            }

            Uri uri = NetworkClient.buildFullUri("/lobby/scheduled/", params);

            networkClient.getPath(uri, "Event", new ClientCallback<List<Event>>() {

                @Override
                public void onSuccess(List<Event> result) {

                    // As with live events, the sync only runs when this page holds the whole
                    // scheduled list.
                    if (tagFilter == null && skip == 0 && result != null && result.size() < limit) {
                        updateScheduledEventsState(result);
                    }

                    if (callback != null) {
                        callback.onSuccess(result);
                    }

                }

                @Override
                public void onError(ClientError error) {
                    if (callback != null) {
                        callback.onError(error);
                    }
                }
            });
        }
    }

    // endregion

    // region Private helpers

    /**
     * Use this method to update the live events in the local database. Events stored as "live"
     * that are not in the given list anymore are marked as "completed".
     *
     * @param result The list of live events returned by the server.
     */
    private static void updateLiveEventsState(List<Event> result) {
        // contains() goes through Event.equals, so which stored rows count as still live depends
        // on how Event defines equality. Events in the result that are not stored yet are not
        // inserted here; this step only demotes stored ones.
        final List<Event> events = result;

        // We will edit a list of a Dao<Event>, so we need to use a transaction
        Sydetec.getSharedInstance().getDaoSession().runInTx(new Runnable() {

            @Override
            public void run() {
                QueryBuilder<Event> queryBuilder = Sydetec.getSharedInstance().getDaoSession().getEventDao().queryBuilder();
                // Only rows currently stored as "live" are examined.
                queryBuilder.where(EventDao.Properties.State.eq("live"));

                List<Event> eventsInDatabase = queryBuilder.build().list();

                for (Event eventInDatabase : eventsInDatabase) {
                    if (!events.contains(eventInDatabase)) {
                        // Moving an event to "completed" takes it out of the "live" query, so a
                        // later sync will not touch it again.
                        eventInDatabase.setState("completed");
                        Sydetec.getSharedInstance().getDaoSession().insertOrReplace(eventInDatabase);
                    }
                }
            }
        });
    }

    /**
     * Use this method to update the scheduled events in the local database. Events stored as
     * "scheduled" that are not in the given list anymore get their state cleared.
     *
     * @param result The list of scheduled events returned by the server.
     */
    private static void updateScheduledEventsState(List<Event> result) {
        // Unlike the live sync, this gives stale scheduled events no new state: their state is set
        // to null.
        final List<Event> events = result;

        // We will edit a list of a Dao<Event>, so we need to use a transaction
        Sydetec.getSharedInstance().getDaoSession().runInTx(new Runnable() {

            @Override
            public void run() {
                QueryBuilder<Event> queryBuilder = Sydetec.getSharedInstance().getDaoSession().getEventDao().queryBuilder();
                queryBuilder.where(EventDao.Properties.State.eq("scheduled"));

                List<Event> eventsInDatabase = queryBuilder.build().list();

                for (Event eventInDatabase : eventsInDatabase) {
                    if (!events.contains(eventInDatabase)) {
                        eventInDatabase.setState(null);
                        // update is enough here because the row was just loaded from the database.
                        Sydetec.getSharedInstance().getDaoSession().update(eventInDatabase);
                    }
                }
            }
        });
    }

    // endregion
}
