package com.sydetec.android.sdk.client;

import android.net.Uri;
import android.util.Log;

import com.sydetec.android.sdk.SydetecUtils;
import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.client.base.SingleObjectListCallback;
import com.sydetec.android.sdk.client.base.VoidClientCallback;
import com.sydetec.android.sdk.client.error.MissingParameterError;
import com.sydetec.android.sdk.client.error.NeedsAuthenticationToken;
import com.sydetec.android.sdk.internal.client.base.JsonClient;
import com.sydetec.android.sdk.internal.client.base.NetworkClient;
import com.sydetec.android.sdk.internal.managers.CredentialManager;
import com.sydetec.android.sdk.managers.LoginManager;
import com.sydetec.android.sdk.model.Leaderboard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The `LeaderboardClient` class is responsible to do all actions related to leaderboard model on the network.
 *
 */
public class LeaderboardClient extends ModelClient {

    /**
     * Used as the leaderboard identifier in the path, so the global board is fetched from
     * "/leaderboards/global/" like any other board.
     */
    private static final String GLOBAL_LEADERBOARD_IDENTIFIER = "global";

    public LeaderboardClient() {
        this(new NetworkClient());
    }

    LeaderboardClient(NetworkClient networkClient) {
        super(networkClient);
    }

    // region Public

    /**
     * Retrieves the global leaderboard.
     * <p/>
     * This method sends a request to the server to retrieve the global leaderboard for the current
     * game. The resulting value is passed to the callback.
     *
     * @param callback The callback that will receive the global leaderboard ({@link Leaderboard}).
     */
    public void getGlobalLeaderboard(ClientCallback<Leaderboard> callback) {
        getLeaderboardWithIdentifier(GLOBAL_LEADERBOARD_IDENTIFIER, callback);
    }

    /**
     * Retrieves a leaderboard from the server by using its identifier.
     * <p/>
     * This method retrieves the leaderboard matching the given identifier and pass it to the
     * callback.
     *
     * @param leaderboardId The identifier of the leaderboard to get.
     * @param callback      The callback that will receive the leaderboard ({@link Leaderboard}) matching
     *                      the given identifier.
     */
    public void getLeaderboardWithIdentifier(String leaderboardId, ClientCallback<Leaderboard> callback) {
        // Null or empty identifiers never reach the network. The error goes to the callback, and
        // with a null callback the call does nothing.
        if (SydetecUtils.containsNullOrEmpty(leaderboardId)) {
            callErrorCallback(callback, new MissingParameterError(LeaderboardClient.class, "String leaderboardId"));
        } else {
            // For "weekly" this builds "/leaderboards/weekly/". The identifier is inserted as
            // given.
            String urlArgs = "/leaderboards/" + leaderboardId + "/";
            Uri uri = NetworkClient.buildFullUri(urlArgs);
            networkClient.getPath(uri, "Leaderboard", new SingleObjectListCallback(callback));
        }
    }

    /**
     * Retrieves the rank of a user in a leaderboard.
     * <p/>
     * This method retrieves the rank of the user matching the given identifier and pass it to the
     * callback.
     *
     * @param leaderboardId The identifier of the leaderboard.
     * @param userId        The identifier of the user to get the rank.
     * @param callback      The callback that will receive the rank ({@link Integer}) of the user in the
     *                      leaderboard.
     */
    public void getRankInLeaderboardForUser(String leaderboardId, String userId, ClientCallback<Integer> callback) {
        // With a null callback nothing is sent at all, because the rank would have nowhere to go.
        if (callback != null) {
            if (SydetecUtils.containsNullOrEmpty(leaderboardId, userId)) {
                callErrorCallback(callback, new MissingParameterError(LeaderboardClient.class, "String leaderboardId", "String userId"));
            } else {
                Uri uri = NetworkClient.buildFullUri("/leaderboards/" + leaderboardId + "/users/" + userId + "/");
                // The server answers with a JSON array. The wrapper turns the "rank" of its first
                // element into the Integer passed to the callback.
                networkClient.getPath(uri, new RankClientCallbackWrapper(callback));
            }
        }
    }

    /**
     * Retrieves an aggregate of a leaderboard.
     * <p/>
     * This method retrieves an aggregate of a leaderboard and pass it to callback.
     *
     * @param leaderboardId The identifier of the leaderboard to get.
     * @param numTop        The number of items per page.
     * @param numBefore     The number of pages to get before the current user.
     * @param numAfter      The number of pages to get after the current user.
     * @param callback      The callback that will receive the leaderboard ({@link Leaderboard}) matching the
     *                      given identifier.
     */
    public void getLeaderboardAggregate(String leaderboardId, int numTop, int numBefore, int numAfter, ClientCallback<Leaderboard> callback) {
        if (SydetecUtils.containsNullOrEmpty(leaderboardId)) {
            callErrorCallback(callback, new MissingParameterError(LeaderboardClient.class, "String leaderboardId"));
        } else {
            // The counts are sent as given, so zero or negative values reach the server. For
            // numTop 10, numBefore 2 and numAfter 3 the path is
            // "/leaderboards/weekly/aggregate/?per_page=10&num_before=2&num_after=3".
            String urlArgs = "/leaderboards/" + leaderboardId + "/aggregate/?per_page=" + numTop + "&num_before=" + numBefore + "&num_after=" + numAfter;
            Uri uri = NetworkClient.buildFullUri(urlArgs);
            networkClient.getPath(uri, "Leaderboard", new SingleObjectListCallback(callback));
        }
    }

    /**
     * Add the current user to a leaderboard with the provided identifier.
     * <p/>
     * This will send a request to ensure that the current user has been added to the
     * corresponding leaderboard on the server.
     *
     * @param leaderboardIdentifier The leaderboard identifier.
     * @param callback              The callback to get the result of the request.
     */
    public void addCurrentUserToLeaderboard(String leaderboardIdentifier, ClientCallback<Void> callback) {
        // Only null is rejected here, so an empty identifier still produces a request. The
        // parameter check runs before the login check.
        if (leaderboardIdentifier == null) {
            if (callback != null) {
                callErrorCallback(callback, new MissingParameterError(LeaderboardClient.class, "String leaderboardIdentifier"));
            }
        } else if (!LoginManager.getSharedInstance().canConnect()) {
            callErrorCallback(callback, new NeedsAuthenticationToken());
        } else {

            // The path names the current user from the stored credentials, so this step only runs
            // once canConnect() has passed.
            String userIdentifier = CredentialManager.getUserIdentifier();
            Uri uri = NetworkClient.buildFullUri("/leaderboards/" + leaderboardIdentifier + "/users/" + userIdentifier + "/");

            // The POST has no body. The path alone carries the user and the leaderboard.
            networkClient.postPath(uri, null, new VoidClientCallback(callback));
        }
    }

    /**
     * Retrieves a leaderboard among friends from the server by using its identifier and a list of
     * user Ids.
     * <p/>
     * This method retrieves the leaderboard matching the given identifier and pass it to the
     * callback.
     *
     * @param leaderboardIdentifier The identifier of the leaderboard to get.
     * @param userIds               The list of user ids to get the leaderboard for.
     * @param callback              The callback that will receive the leaderboard ({@link Leaderboard}) matching
     *                              the given identifier.
     */
    public void getFriendsLeaderboardWithIdentifier(final String leaderboardIdentifier, List<String> userIds,
                                                    final ClientCallback<Leaderboard> callback) {

        // Login is checked before the parameters here, so a logged-out caller gets
        // NeedsAuthenticationToken even when the identifier or the list is null.
        if (!LoginManager.getSharedInstance().canConnect()) {
            callErrorCallback(callback, new NeedsAuthenticationToken());
            return;
        }

        if (leaderboardIdentifier == null) {
            MissingParameterError error = new MissingParameterError(LeaderboardClient.class, "leaderboardIdentifier");
            callErrorCallback(callback, error);
            return;
        }

        // From here on the callback is invoked directly, so callers must pass a non-null callback.
        if (userIds == null) {
            MissingParameterError error = new MissingParameterError(LeaderboardClient.class, "socialIds");
            callback.onError(error);
            return;
        }

        // The current user is appended to the caller's list so they are ranked among their
        // friends. The list must be mutable and keeps the extra entry after the call, so reusing
        // it appends the user again.
        userIds.add(LoginManager.getSharedInstance().getUserId());

        final Uri uri = NetworkClient.buildFullUri("/leaderboards/" + leaderboardIdentifier + "/by-users/");
        JSONArray socialIdsJsonArray = new JSONArray(userIds);

        Map<String, Object> arguments = new HashMap<String, Object>();
        // The ids go in the POST body as a JSON array under "user_ids".
        arguments.put("user_ids", socialIdsJsonArray);

        networkClient.postPath((Boolean) true, uri, arguments, new ClientCallback<JSONArray>() {
            @Override
            public void onSuccess(JSONArray result) {
                try {
                    List<JSONObject> leaderboardUsersList = new ArrayList<JSONObject>();
                    // Only the first element of the response is read. It is expected to map each
                    // user id to a score, e.g. {"u1": 5, "u2": 12}.
                    JSONObject leaderboardUsersJsonObject = result.getJSONObject(0);
                    Iterator<String> iterator = leaderboardUsersJsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // Each entry becomes an object with a single key so the entries can be
                        // sorted as a list.
                        JSONObject user = new JSONObject();
                        // optInt returns a primitive, so the score is never null. Missing or
                        // non-numeric scores become 0.
                        Integer score = leaderboardUsersJsonObject.optInt(key, 0);
                        if (score == null) {
                            score = 0;
                        }
                        user.put(key, score);
                        leaderboardUsersList.add(user);
                    }


                    // Sorts by score, highest first, so {"u1": 5} and {"u2": 12} end up as u2 then
                    // u1. Collections.sort is stable, so tied users keep the order in which the
                    // response keys were iterated.
                    Collections.sort(leaderboardUsersList, new Comparator<JSONObject>() {
                        @Override
                        public int compare(JSONObject compareTo, JSONObject compareFrom) {
                            try {
                                Object compareToKey = compareTo.keys().next();
                                Object compareFromObject = compareFrom.keys().next();

                                String compareToString = compareToKey.toString();
                                String compareFromString = compareFromObject.toString();

                                // Subtracting the first argument from the second gives descending
                                // order.
                                return compareFrom.getInt(compareFromString) - compareTo.getInt(compareToString);
                            } catch (JSONException e) {
                                Log.e(LeaderboardClient.class.getSimpleName(), "JsonObject malformed");
                            }
                            // An entry whose value cannot be read compares as equal.
                            return 0;
                        }
                    });

                    JSONArray leaderboardUsers = new JSONArray();
                    for (int i = 0; i < leaderboardUsersList.size(); i++) {
                        JSONObject currentUser = leaderboardUsersList.get(i);
                        // Every object built above has exactly one key, so no entry is skipped and
                        // ranks have no gaps.
                        if(currentUser.keys().hasNext()) {
                            JSONObject leaderboardUser = new JSONObject();
                            JSONObject user = new JSONObject();
                            String userId = (String) currentUser.keys().next();
                            user.put("id", userId);
                            leaderboardUser.put("member", user);
                            Integer score = currentUser.optInt(userId, 0);
                            if (score == null) {
                                score = 0;
                            }
                            leaderboardUser.put("score", score);
                            // Rank is the 1-based position after sorting, not a value from the
                            // server. Scores 12, 5, 5 give ranks 1, 2, 3, so ties still get
                            // distinct ranks.
                            leaderboardUser.put("rank", i + 1);
                            leaderboardUsers.put(leaderboardUser);
                        }
                    }

                    JSONObject leaderboard = new JSONObject();
                    // The friends board gets a derived identifier, e.g. "weekly:friends", which
                    // keeps it apart from the full board with the same base id.
                    leaderboard.put("id", leaderboardIdentifier + ":friends");
                    leaderboard.put("items", leaderboardUsers);

                    // The board is wrapped in a one-element array because the parser delivers a
                    // list. The first element of that list is then handed to the caller.
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(leaderboard);
                    JsonClient.getObjectFromJSON(jsonArray, "Leaderboard", new ClientCallback<List<Leaderboard>>() {
                        @Override
                        public void onSuccess(List<Leaderboard> result) {
                            // An empty or null parse result is reported as an error rather than
                            // passed on as a null leaderboard.
                            if(result != null && result.size() != 0) {
                                callback.onSuccess(result.get(0));
                            } else {
                                callback.onError(new ClientError("Result null or empty"));
                            }
                        }

                        @Override
                        public void onError(ClientError error) {
                            callback.onError(error);
                        }
                    });

                } catch (JSONException e) {
                    Log.e(LeaderboardClient.class.getSimpleName(), "JsonArray malformed");
                    callback.onError(new ClientError("JsonArray malformed"));
                }
            }

            @Override
            public void onError(ClientError error) {
                callback.onError(error);
            }
        });
    }

    // endregion

    // region Private classes

    static final class RankClientCallbackWrapper implements ClientCallback<JSONArray> {

        /**
         * Adapts the rank response to ClientCallback<Integer>. The response must be a non-empty
         * array whose first object holds a positive "rank"; every other shape ends in a plain
         * ClientError. With a null callback, both success and error do nothing.
         */
        private final ClientCallback<Integer> callback;

        RankClientCallbackWrapper(ClientCallback<Integer> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(JSONArray resultsArray) {
            if (callback != null) {
                if (resultsArray != null && resultsArray.length() != 0) {
                    JSONObject results = resultsArray.optJSONObject(0);
                    if (results != null && results.has("rank")) {
                        // optInt yields 0 when "rank" is not numeric, which the positive check
                        // below then rejects.
                        int rank = results.optInt("rank");

                        // Ranks start at 1, so zero or a negative value counts as no rank.
                        if (rank > 0) {
                            callback.onSuccess(rank);
                        }
                        else {
                            callback.onError(new ClientError());
                        }
                    }
                    else {
                        callback.onError(new ClientError());
                    }
                }
                else {
                    callback.onError(new ClientError());
                }
            }
        }

        @Override
        public void onError(ClientError error) {
            if (callback != null) {
                callback.onError(error);
            }
        }
    }

    // endregion

}
