/*
 * Wraps Facebook SDK requests that use the session from getFacebookSession.
 * getMyFacebookIdentifier asks for the signed-in user, and requestFacebookFriendList asks for the
 * friends and turns each one into a UserSocial. Both requests run through executeAsync, so the
 * callback or listener is called later, not before the method returns.
 */
package com.sydetec.android.sdk.remote.facebook;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.model.UserSocial;
import com.sydetec.android.templates.facebook.FacebookConnector;

import java.util.ArrayList;
import java.util.List;

/**
 * Facebook calls the SDK makes for the signed-in user. The session itself is FacebookConnector's.
 * Facebook ids handed out as social identifiers carry the "fb:" prefix, as the stored user's
 * Facebook id does.
 */
public class FacebookHelper {

    public interface FacebookFriendListListener {
        void onSuccess(List<UserSocial> userSocialList);

        void onError(FacebookRequestError error);
    }

    /**
     * The active session, opened from the cached token when it is not open yet. Null when there is
     * neither.
     */
    public static Session getFacebookSession() {
        // This must run before getActiveSession, so that a session restored from the token cache
        // is the one returned.
        FacebookConnector.sharedInstance().loginFromCache();
        return Session.getActiveSession();
    }

    /**
     * The callback gets the bare Facebook id, without the "fb:" prefix.
     */
    public static void getMyFacebookIdentifier(final ClientCallback<String> callback) {
        Request.newMeRequest(getFacebookSession(), new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {
                if (user != null) {
                    // Example: a user with id 123 gives "123" here, while
                    // requestFacebookFriendList would give "fb:123" for the same id.
                    callback.onSuccess(user.getId());
                } else {
                    callback.onError(new ClientError("Cannot get the Facebook user: " + response.getError()));
                }
            }
        }).executeAsync();
    }

    public static void requestFacebookFriendList(final FacebookFriendListListener listener) {
        Request.newMyFriendsRequest(getFacebookSession(), new Request.GraphUserListCallback() {
            @Override
            public void onCompleted(List<GraphUser> users, Response response) {
                // Either an error or a missing user list ends the request in onError, and
                // onSuccess is not called.
                if (response.getError() != null || users == null) {
                    listener.onError(response.getError());
                    return;
                }

                List<UserSocial> userSocialList = new ArrayList<UserSocial>(users.size());
                for (GraphUser user : users) {
                    // Example: a friend with id 42 becomes a UserSocial with identifier "fb:42",
                    // the first and last name, a Graph picture address built from the same id, and
                    // false as the last argument.
                    userSocialList.add(new UserSocial("fb:" + user.getId(), user.getFirstName(), user.getLastName(),
                            "https://graph.facebook.com/" + user.getId() + "/picture", false));
                }
                listener.onSuccess(userSocialList);
            }
        }).executeAsync();
    }
}
