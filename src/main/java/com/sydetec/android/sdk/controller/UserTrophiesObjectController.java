/*
 * Pages through the trophies a user has caught. Local reads load the user from the User DAO and
 * return that user's whole trophy list, while remote pages ask UserClient for a start and count.
 * Constructors that take no user id use the logged-in user's id, read at construction, and those
 * that take no page size use DEFAULT_PAGE_SIZE.
 */
package com.sydetec.android.sdk.controller;

import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.client.UserClient;
import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.controller.base.ObjectControllerCallback;
import com.sydetec.android.sdk.controller.base.PaginatedObjectController;
import com.sydetec.android.sdk.managers.LoginManager;
import com.sydetec.android.sdk.model.DaoSession;
import com.sydetec.android.sdk.model.Trophy;
import com.sydetec.android.sdk.model.User;
import com.sydetec.android.sdk.model.UserDao;

import java.util.List;

/**
 * User Trophies Controller used to retrieve User Trophies from
 * the Sydetec Server.
 */
public class UserTrophiesObjectController extends PaginatedObjectController<Trophy> {

    /**
     * The page size used by constructors that are not given one.
     */
    public static final int DEFAULT_PAGE_SIZE = 10;
    public static final int DEFAULT_TROPHY_CASE_PAGE_SIZE = 20;

    private final String userId;
    private final UserClient client;

    /*package private*/ UserTrophiesObjectController(final String userId, final int pageSize, final UserClient client) {
        // All public constructors end here, passing null for the client.
        super(pageSize);

        this.userId = userId;
        // A new UserClient is created unless a client is supplied through this package-level
        // constructor.
        this.client = client != null ? client : new UserClient();
    }

    public UserTrophiesObjectController() {
        // The user id comes from LoginManager when the controller is built, so a later login
        // change does not affect it.
        this(LoginManager.getSharedInstance().getUserId());
    }

    public UserTrophiesObjectController(final String userId) {
        this(userId, DEFAULT_PAGE_SIZE);
    }

    public UserTrophiesObjectController(final int pageSize) {
        this(LoginManager.getSharedInstance().getUserId(), pageSize);
    }

    public UserTrophiesObjectController(final String userId, final int pageSize) {
        this(userId, pageSize, null);
    }

    @Override
    protected void fetchObjectLocally(final ObjectControllerCallback<List<Trophy>> callback) {

        if(callback != null) {

            //We fetch the objects locally
            final DaoSession daoSession = Sydetec.getSharedInstance().getDaoSession();
            final UserDao userDao = daoSession.getUserDao();
            // The user must already be stored locally; otherwise the local fetch ends in onError.
            final User user = userDao.load(userId);

            //If the user is not stored locally, we return an error
            if(user == null) {
                callback.onError(new ClientError(), FETCH_MODE_LOCAL);
            } else {

                // The trophies come from the stored user's relation and are returned whole,
                // without applying the page size.
                final List<Trophy> trophyList = user.getTrophyList();

                //If the list is not null and have successfully retrieved it
                if (trophyList != null){
                    //We return it
                    callback.onSuccess(trophyList, FETCH_MODE_LOCAL);
                } else {
                    //If we've errors we return them
                    callback.onError(new ClientError(), FETCH_MODE_LOCAL);
                }

            }

        }

    }

    @Override
    protected void fetchObjectRemotelyWithOffset(final int start, final int count, final ClientCallback<List<Trophy>> callback) {
        // Remote paging sends start and count straight to the server for this userId.
        client.getCaughtTrophiesForUser(userId, start, count, callback);
    }

}
