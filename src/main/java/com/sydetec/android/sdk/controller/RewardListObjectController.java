/*
 * Pages through the available rewards. Local reads return every Reward in the DAO, remote pages
 * ask RewardClient for a start and count, and getDao gives the paginated base class the Reward
 * DAO. Every constructor sets shouldRemoveOldItems to true and makes sure a client exists.
 */
package com.sydetec.android.sdk.controller;

import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.client.RewardClient;
import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.controller.base.ObjectControllerCallback;
import com.sydetec.android.sdk.controller.base.PaginatedObjectController;
import com.sydetec.android.sdk.model.DaoSession;
import com.sydetec.android.sdk.model.Reward;
import com.sydetec.android.sdk.model.RewardDao;

import de.greenrobot.dao.AbstractDao;

import java.util.List;

/**
 * Fetches the list of available rewards from the Sydetec API
 */
public class RewardListObjectController extends PaginatedObjectController<Reward> {

    private RewardClient client;

    public RewardListObjectController() {
        // The default page size is 10 rewards.
        this(10);
    }

    public RewardListObjectController(final int pageSize) {
        this(pageSize, null);
    }

    /*package private*/ RewardListObjectController(final int pageSize, final RewardClient client) {
        super(pageSize);

        // Each public constructor reaches this one, so the flag is on for every instance.
        setShouldRemoveOldItems(true);

        this.client = client;
        // Public constructors pass null, so they always get a new RewardClient; only package code
        // can supply a different one.
        if(this.client == null) {
            this.client = new RewardClient();
        }
    }

    @Override
    protected void fetchObjectLocally(final ObjectControllerCallback<List<Reward>> callback) {

        if(callback != null) {

            //We fetch the rewards locally
            final DaoSession daoSession = Sydetec.getSharedInstance().getDaoSession();
            final RewardDao rewardsDao = daoSession.getRewardDao();
            // loadAll returns the whole stored table at once, with no page size or offset applied
            // locally.
            final List<Reward> rewards = rewardsDao.loadAll();

            //If the list is not null and have successfully retrieved it
            if (rewards != null){
                //We return it
                callback.onSuccess(rewards, FETCH_MODE_LOCAL);
            } else {
                //If we've errors we return them
                callback.onError(new ClientError(), FETCH_MODE_LOCAL);
            }

        }

    }

    @Override
    protected void fetchObjectRemotelyWithOffset(int start, int count, ClientCallback<List<Reward>> callback) {
        // start and count come from the base class and are forwarded to the server unchanged.
        client.getRewards(start, count, callback);
    }

    @Override
    protected AbstractDao<Reward, ?> getDao() {
        final DaoSession daoSession = Sydetec.getSharedInstance().getDaoSession();
        return daoSession.getRewardDao();
    }

}
