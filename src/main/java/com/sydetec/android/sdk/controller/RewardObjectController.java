/*
 * Fetches one reward by identifier, reading it from the local Reward DAO or asking RewardClient
 * for it. Construction rejects a missing identifier and creates a client when none is given.
 * Remote results are wrapped in ObjectControllerCallbackHelper with the remote fetch mode, and
 * local misses are reported as a ClientError.
 */
package com.sydetec.android.sdk.controller;

import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.client.RewardClient;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.controller.base.ObjectController;
import com.sydetec.android.sdk.controller.base.ObjectControllerCallback;
import com.sydetec.android.sdk.controller.base.ObjectControllerCallbackHelper;
import com.sydetec.android.sdk.model.DaoSession;
import com.sydetec.android.sdk.model.Reward;
import com.sydetec.android.sdk.model.RewardDao;

public class RewardObjectController extends ObjectController<Reward> {

    private RewardClient client;
    private final String identifier;

    public RewardObjectController(final String identifier) {
        this(identifier, null);
    }

    /*package private*/ RewardObjectController(final String identifier, final RewardClient client) {
        super();

        // Whitespace-only identifiers are rejected as well: "  " trims to length 0. Both cases
        // throw a NullPointerException rather than IllegalArgumentException.
        if(identifier == null || identifier.trim().length() == 0) {
            throw new NullPointerException("Cannot create a new " + RewardObjectController.class.getSimpleName() + " with a null or empty identifier");
        }
        this.identifier = identifier;

        this.client = client;
        // The public constructor passes null here, so it always gets a new RewardClient.
        if(this.client == null) {
            this.client = new RewardClient();
        }

    }

    @Override
    protected void fetchObjectLocally(final ObjectControllerCallback<Reward> callback) {

        if(callback != null) {

            //We fetch the reward locally
            final DaoSession daoSession = Sydetec.getSharedInstance().getDaoSession();
            final RewardDao rewardDao = daoSession.getRewardDao();
            // A reward that was never stored locally gives null here, which leads to onError with
            // the local fetch mode.
            final Reward reward = rewardDao.load(identifier);

            //If the reward is not null and have successfully retrieved it
            if (reward != null){
                //We return it
                callback.onSuccess(reward, FETCH_MODE_LOCAL);
            } else {
                //If we've errors we return them
                callback.onError(new ClientError(), FETCH_MODE_LOCAL);
            }

        }

    }

    @Override
    protected void fetchObjectRemotely(final ObjectControllerCallback<Reward> callback) {
        // The same identifier used for the local key is sent to the server.
        client.getRewardWithIdentifier(identifier, new ObjectControllerCallbackHelper<>(FETCH_MODE_REMOTE, callback));
    }

}
