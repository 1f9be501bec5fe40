/*
 * Fetches a user, either the logged-in user or another one chosen by id, from the local User DAO
 * or from UserClient. Each constructor ends in the package-level one, which stores the id and the
 * mode and creates a client when none is given. That constructor also rejects an id that differs
 * from the logged-in user's id in "me" mode. Local reads always use the stored id; remote reads
 * pick the endpoint from the fetch mode.
 */
package com.sydetec.android.sdk.controller;

import static com.sydetec.android.sdk.client.UserClient.UserFetchMode.USER_FETCH_MODE_ME;

import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.client.UserClient;
import com.sydetec.android.sdk.client.UserClient.UserFetchMode;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.controller.base.ObjectController;
import com.sydetec.android.sdk.controller.base.ObjectControllerCallback;
import com.sydetec.android.sdk.controller.base.ObjectControllerCallbackHelper;
import com.sydetec.android.sdk.managers.LoginManager;
import com.sydetec.android.sdk.model.DaoSession;
import com.sydetec.android.sdk.model.User;
import com.sydetec.android.sdk.model.UserDao;

/**
 * Controller used to fetch the user (either the current user and a specified user) information
 * from the Sydetec Server.
 */
public class UserObjectController extends ObjectController<User> {

    private final UserClient client;
    private final String userId;
    private final UserFetchMode fetchMode;

    public UserObjectController() {
        // With no arguments the controller targets the logged-in user through USER_FETCH_MODE_ME.
        this(USER_FETCH_MODE_ME);
    }

    public UserObjectController(final UserFetchMode fetchMode) {
        // The logged-in user's id is read once, at construction, and is used as the local DAO key.
        this(LoginManager.getSharedInstance().getUserId(), fetchMode);
    }

    public UserObjectController(final String userId, final UserFetchMode fetchMode) {
        this(userId, fetchMode, null);
    }

    /*package private*/ UserObjectController(final String userId, final UserFetchMode fetchMode, final UserClient client) {
        super();

        this.userId = userId;
        this.fetchMode = fetchMode;

        // A new UserClient is used unless a client is passed in through the package-level
        // constructor.
        this.client = client != null ? client : new UserClient();

        // In "me" mode, a null id or the logged-in id is accepted; for example, passing another
        // user's id with USER_FETCH_MODE_ME throws IllegalArgumentException. Other modes accept
        // any id.
        if(fetchMode == USER_FETCH_MODE_ME && (userId != null && !userId.equals(LoginManager.getSharedInstance().getUserId()))) {
            throw new IllegalArgumentException("When using USER_FETCH_MODE_ME you must either omit the userId or pass in the logged in user id");
        }
    }

    @Override
    protected void fetchObjectLocally(final ObjectControllerCallback<User> callback) {

        if(callback != null) {

            //We fetch the user object locally
            final DaoSession daoSession = Sydetec.getSharedInstance().getDaoSession();
            final UserDao userDao = daoSession.getUserDao();
            // The local lookup always uses userId, even in "me" mode, so it finds the user only if
            // that record was stored under this id.
            final User user = userDao.load(userId);

            //If the user is not null and have successfully retrieved it
            if (user != null){
                //We return it
                callback.onSuccess(user, FETCH_MODE_LOCAL);
            } else {
                //If we've errors we return them
                callback.onError(new ClientError(), FETCH_MODE_LOCAL);
            }

        }

    }

    @Override
    protected void fetchObjectRemotely(final ObjectControllerCallback<User> callback) {

        // "me" mode ignores userId and calls the authenticated-user endpoint, while every other
        // mode sends both the id and the mode.
        if(fetchMode == USER_FETCH_MODE_ME) {
            client.getUserAuthenticated(new ObjectControllerCallbackHelper<>(FETCH_MODE_REMOTE, callback));
        } else {
            client.getUserWithIdentifier(userId, fetchMode, new ObjectControllerCallbackHelper<>(FETCH_MODE_REMOTE, callback));
        }

    }

}
