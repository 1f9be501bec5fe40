package com.sydetec.android.sdk.controller;

import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.client.UserClient;
import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.controller.base.ObjectControllerCallback;
import com.sydetec.android.sdk.controller.base.PaginatedObjectController;
import com.sydetec.android.sdk.managers.LoginManager;
import com.sydetec.android.sdk.model.DaoSession;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.sdk.model.User;
import com.sydetec.android.sdk.model.UserDao;

import java.util.List;

/**
 * User History Controller used to retrieve User History from the server.
 */
public class UserHistoryObjectController extends PaginatedObjectController<Event> {

    private final String userId;
    private UserClient client;

    /**
     * Captures the logged-in user id at construction time. Later logins do not change which
     * history this controller reads.
     */
    public UserHistoryObjectController() {
        this(LoginManager.getSharedInstance().getUserId());
    }

    public UserHistoryObjectController(final String userId) {
        super();

        this.userId = userId;

        // client has no initializer, so this always gives the controller a UserClient.
        if(client == null) {
            client = new UserClient();
        }


    }

    /**
     * Returns the whole stored history of the user as one list, not one page. A user missing from
     * the table is reported as an error.
     */
    @Override
    protected void fetchObjectLocally(final ObjectControllerCallback<List<Event>> callback) {

        if(callback != null) {

            //We fetch the objects locally
            final DaoSession daoSession = Sydetec.getSharedInstance().getDaoSession();
            final UserDao userDao = daoSession.getUserDao();
            final User user = userDao.load(userId);

            //If the user is not stored locally, we return an error
            if(user == null) {
                callback.onError(new ClientError(), FETCH_MODE_LOCAL);
            } else {

                final List<Event> historyList = user.getEventHistoryList();

                //If the  list is not null and have successfully retrieved it
                if (historyList != null){
                    //We return it
                    callback.onSuccess(historyList, FETCH_MODE_LOCAL);
                } else {
                    //If we've errors we return them
                    callback.onError(new ClientError(), FETCH_MODE_LOCAL);
                }

            }

        }

    }

    /**
     * Pages are keyed by the event before start, not by a numeric offset. For example, with 5
     * events loaded, start 3 asks for the events after the one at index 2.
     */
    @Override
    protected void fetchObjectRemotelyWithOffset(final int start, final int count, final ClientCallback<List<Event>> callback) {

        final List<Event> events = getContent();

        //The offset cannot be resolved without the previously loaded events
        if((events == null && start != 0) || (events != null && start > events.size())) {

            if(callback != null) {
                callback.onError(new ClientError());
            }

        } else if(events != null && start > 0) {

            //The pagination is based on the identifier of the event preceding the starting position
            final String eventId = events.get(start - 1).getIdentifier();
            client.getHistoryForUser(userId, eventId, count, callback);

        } else {
            // Reached when start is 0, or when nothing is loaded and start is 0. It fetches the
            // first page.
            client.getHistoryForUser(userId, count, callback);
        }

    }

}
