/*
 * Loads a leaderboard limited to the logged-in user's friends. Local reads come from the
 * leaderboard DAO under the identifier with ":friends" appended. Remote fetches send the
 * identifier and the ids of the friends currently held by FriendsManager to the leaderboard
 * client. Construction fails unless LoginManager reports a connection. A null identifier becomes
 * "global", and remote results are wrapped in ObjectControllerCallbackHelper with the remote fetch
 * mode.
 */
package com.sydetec.android.sdk.controller;

import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.client.LeaderboardClient;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.controller.base.ObjectController;
import com.sydetec.android.sdk.controller.base.ObjectControllerCallback;
import com.sydetec.android.sdk.controller.base.ObjectControllerCallbackHelper;
import com.sydetec.android.sdk.managers.FriendsManager;
import com.sydetec.android.sdk.managers.LoginManager;
import com.sydetec.android.sdk.model.DaoSession;
import com.sydetec.android.sdk.model.Leaderboard;
import com.sydetec.android.sdk.model.LeaderboardDao;
import com.sydetec.android.sdk.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is an object controller for the {@link Leaderboard} objects that will fetch specifically the
 * specific leaderboard list for a set of friends.
 *
 */
public class FriendsLeaderboardObjectController extends ObjectController<Leaderboard> {

    /**
     * Never null after construction, because setIdentifier replaces null with
     * LEADERBOARD_IDENTIFIER_GLOBAL.
     */
    private String identifier;
    private final LeaderboardClient leaderboardClient;

    /**
     * This constant is used to fetch the global leaderboard
     */
    public static final String LEADERBOARD_IDENTIFIER_GLOBAL = "global";

    public FriendsLeaderboardObjectController() {
        this(null);
    }

    public FriendsLeaderboardObjectController(final String identifier) {
        // Public construction always creates a new LeaderboardClient, while the package-level
        // constructor lets a different client be passed in.
        this(identifier, new LeaderboardClient());
    }

    /* package */ FriendsLeaderboardObjectController(final String identifier, final LeaderboardClient checkInClient) {
        super();

        setIdentifier(identifier);

        // The login state is checked only here, so an instance can exist only if the user was
        // connected when it was built; fetches do not check it again.
        if(!LoginManager.getSharedInstance().isConnected()) {
            throw new IllegalStateException("Cannot use the FriendsLeaderboardObjectController without to be login or without any facebookId");
        }

        this.leaderboardClient = checkInClient;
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
            // Friends leaderboards are stored under a suffixed key, so "global" is read as
            // "global:friends" and is kept apart from the plain "global" entry that
            // LeaderboardObjectController loads.
            final Leaderboard leaderboard = leaderboardDao.load(identifier + ":friends");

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

        // Reads the shared friend list at fetch time, so friends added later are included in the
        // next remote fetch.
        final List<User> sydetecFriends = FriendsManager.getSharedManager().sydetecFriends;
        // Sized to the friend count, and filled with only the identifiers in the same order; with
        // no friends an empty id list is sent.
        final List<String> sydetecFriendsIds = new ArrayList<>(sydetecFriends.size());

        for (User sydetecFriend : sydetecFriends) {
            sydetecFriendsIds.add(sydetecFriend.getIdentifier());
        }

        leaderboardClient.getFriendsLeaderboardWithIdentifier(identifier, sydetecFriendsIds, new ObjectControllerCallbackHelper<>(FETCH_MODE_REMOTE, callback));
    }

    /**
     * Null maps to "global", so the local key never becomes "null:friends".
     */
    public void setIdentifier(final String tagFilter) {
        identifier = tagFilter;

        if(identifier == null) {
            identifier = LEADERBOARD_IDENTIFIER_GLOBAL;
        }
    }

}
