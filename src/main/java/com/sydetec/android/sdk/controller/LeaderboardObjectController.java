/*
 * Fetches a single leaderboard by identifier, either from the local DAO copy or from the server.
 * Before a remote fetch it deletes the users attached to any stored copy. It then chooses the
 * request by login state at that moment: a connected user gets an aggregate view bounded by the
 * top, above and below counts, and anyone else gets the plain leaderboard. A null identifier
 * becomes "global".
 */
package com.sydetec.android.sdk.controller;

import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.client.LeaderboardClient;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.controller.base.ObjectController;
import com.sydetec.android.sdk.controller.base.ObjectControllerCallback;
import com.sydetec.android.sdk.controller.base.ObjectControllerCallbackHelper;
import com.sydetec.android.sdk.managers.LoginManager;
import com.sydetec.android.sdk.model.DaoSession;
import com.sydetec.android.sdk.model.Leaderboard;
import com.sydetec.android.sdk.model.LeaderboardDao;

public class LeaderboardObjectController extends ObjectController<Leaderboard> {

    private final LeaderboardClient leaderboardClient;
    private String identifier;

    /**
     * Defaults of 3 top players, 2 ranks above the player and 5 below. They are sent only with the
     * aggregate request, and setResultsScope can change them before a fetch.
     */
    private int numberOfTopPlayers = 3;
    private int numberAbovePlayer = 2;
    private int numberBelowPlayer = 5;

    /**
     * This constant is used to fetch the global leaderboard
     */
    public static final String LEADERBOARD_IDENTIFIER_GLOBAL = "global";

    /*package*/ LeaderboardObjectController(final String identifier, final LeaderboardClient leaderboardClient) {
        super();

        // A null identifier is stored as "global", so both the DAO key and the server identifier
        // are non-null.
        setIdentifier(identifier);

        this.leaderboardClient = leaderboardClient;
    }

    public LeaderboardObjectController() {
        this(null);
    }

    public LeaderboardObjectController(final String identifier) {
        this(identifier, new LeaderboardClient());
    }

    public String getIdentifier() {
        return identifier;
    }

    @Override
    protected void fetchObjectLocally(final ObjectControllerCallback<Leaderboard> callback) {

        if(callback != null) {

            //We fetch the objects locally
            final DaoSession daoSession = Sydetec.getSharedInstance().getDaoSession();
            final LeaderboardDao leaderboardDao = daoSession.getLeaderboardDao();
            // Loaded by the bare identifier, unlike the friends controller, which appends
            // ":friends".
            final Leaderboard leaderboard = leaderboardDao.load(identifier);

            //If the leaderboard is not null and have successfully retrieved it
            if (leaderboard != null){
                //We return it
                callback.onSuccess(leaderboard, FETCH_MODE_LOCAL);
            } else {
                //If we've errors we return them
                callback.onError(new ClientError(), FETCH_MODE_LOCAL);
            }

        }

    }

    @Override
    protected void fetchObjectRemotely(final ObjectControllerCallback<Leaderboard> callback) {


        final DaoSession daoSession = Sydetec.getSharedInstance().getDaoSession();
        final LeaderboardDao leaderboardDao = daoSession.getLeaderboardDao();
        Leaderboard leaderboard = leaderboardDao.load(identifier);

        //Before remote fetch we delete the old saved users
        if(leaderboard != null){
            // Stored users are cleared before the request is sent, whatever its outcome, so rows
            // from an earlier fetch are not kept alongside the new ones.
            leaderboard.deleteLeaderboardUsers();
        }

        // Login is checked at each fetch rather than at construction, so the same instance
        // switches between aggregate and plain requests as the login state changes.
        if(LoginManager.getSharedInstance().isConnected()) {
            leaderboardClient.getLeaderboardAggregate(identifier, numberOfTopPlayers, numberAbovePlayer, numberBelowPlayer, new ObjectControllerCallbackHelper<>(FETCH_MODE_REMOTE, callback));
        } else {
            leaderboardClient.getLeaderboardWithIdentifier(identifier, new ObjectControllerCallbackHelper<>(FETCH_MODE_REMOTE, callback));
        }
    }

    public void setIdentifier(final String tagFilter) {
        identifier = tagFilter;

        if(identifier == null) {
            identifier = LEADERBOARD_IDENTIFIER_GLOBAL;
        }
    }

    /**
     * Values are stored as given without range checks, and they affect only the aggregate request
     * used when connected.
     */
    public void setResultsScope(final int numberOfTopPlayers, final int numberAbovePlayer, final int numberBelowPlayer) {
        this.numberOfTopPlayers = numberOfTopPlayers;
        this.numberAbovePlayer = numberAbovePlayer;
        this.numberBelowPlayer = numberBelowPlayer;
    }

}
