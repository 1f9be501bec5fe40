/*
 * Pages through lobby events whose state is "live". Local reads query EventDao for that state, and
 * remote pages go to LobbyClient with the start, the count and the inherited tag filter.
 */
package com.sydetec.android.sdk.controller;

import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.controller.base.ObjectControllerCallback;
import com.sydetec.android.sdk.model.DaoSession;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.sdk.model.EventDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class LobbyLiveEventsObjectController extends LobbyItemObjectController<Event> {

    @Override
    protected void fetchObjectLocally(final ObjectControllerCallback<List<Event>> callback) {

        if(callback != null) {

            //We fetch the objects locally
            final DaoSession daoSession = Sydetec.getSharedInstance().getDaoSession();
            final EventDao eventDao = daoSession.getEventDao();
            final QueryBuilder<Event> builder = eventDao.queryBuilder();
            // Only events whose State column equals "live" are returned locally, so events stored
            // by the scheduled controller are excluded.
            builder.where(EventDao.Properties.State.eq("live"));

            // The query returns every matching row with no paging; an empty result is a non-null
            // list and is reported through onSuccess, not onError.
            final List<Event> events = builder.build().list();

            //If the list is not null and have successfully retrieved it
            if (events != null){
                //We return it
                callback.onSuccess(events, FETCH_MODE_LOCAL);
            } else {
                //If we've errors we return them
                callback.onError(new ClientError(), FETCH_MODE_LOCAL);
            }

        }

    }

    @Override
    protected void fetchObjectRemotelyWithOffset(int start, int count, ClientCallback<List<Event>> callback) {
        // tagFilter is null until setTagFilter is called, and it is passed on unchanged.
        client.getLobbyLiveEvents(start, count, callback, tagFilter);
    }

}
