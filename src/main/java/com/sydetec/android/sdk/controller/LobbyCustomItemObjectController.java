package com.sydetec.android.sdk.controller;

import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.controller.base.ObjectControllerCallback;
import com.sydetec.android.sdk.model.CustomLobbyItem;
import com.sydetec.android.sdk.model.CustomLobbyItemDao;
import com.sydetec.android.sdk.model.DaoSession;

import java.util.List;

/**
 * Custom Lobby Items Controller used to retrieve Custom Lobby Items from
 * the Sydetec Server.
 */
public class LobbyCustomItemObjectController extends LobbyItemObjectController<CustomLobbyItem> {

    /**
     * Returns every stored custom lobby item in one list, not one page. A null result is reported
     * as an error, and an empty list as a success.
     */
    @Override
    protected void fetchObjectLocally(final ObjectControllerCallback<List<CustomLobbyItem>> callback) {

        if(callback != null) {

            //We fetch the objects locally
            final DaoSession daoSession = Sydetec.getSharedInstance().getDaoSession();
            final CustomLobbyItemDao eventDao = daoSession.getCustomLobbyItemDao();
            final List<CustomLobbyItem> events = eventDao.loadAll();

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
    public void fetchObjectRemotelyWithOffset(final int start, final int count, final ClientCallback<List<CustomLobbyItem>> callback) {
        // The start and count from the base class are passed through unchanged. The tag filter is
        // not sent for custom items.
        client.getLobbyCustomItems(start, count, callback);
    }

}
