/*
 * Holds the single logged-in User in memory and routes each login kind (username/password, saved
 * token, Facebook token, partner link) through UserClient. Every path except the direct
 * username/password call logs Attempt, Success or Failure analytics events. setUser reloads the
 * user from the local DAO and, on a first login, broadcasts USER_LOGIN_FILTER, which
 * FriendsManager listens for. Facebook login also fetches the Facebook id, reloads the user and
 * broadcasts FACEBOOK_LOGIN_FILTER. logout wipes local tables, credentials and FriendsManager
 * state on a background thread and reports back through the caller's Handler.
 */
package com.sydetec.android.sdk.managers;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.analytics.base.Analytics;
import com.sydetec.android.sdk.client.UserClient;
import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.client.error.MissingMapKeyParameterError;
import com.sydetec.android.sdk.internal.managers.CredentialManager;
import com.sydetec.android.sdk.model.User;
import com.sydetec.android.sdk.receiver.FacebookLoginReceiver;
import com.sydetec.android.sdk.receiver.UserLoginReceiver;
import com.sydetec.android.sdk.remote.facebook.FacebookHelper;

import java.util.Calendar;
import java.util.Map;

public class LoginManager {
    private static LoginManager sharedInstance = null;

    /**
     * Null means logged out; isConnected is just this null check.
     */
    private User user = null;

    private final UserClient client = new UserClient();

    /**
     * Extends ClientCallback<User>, so a listener can be handed straight to UserClient, as
     * loginWithUserNamePassword does.
     */
    public interface LoginResultListener extends ClientCallback<User> {
        void onSuccess(User user);

        void onError(ClientError error);
    }


    private LoginManager() {
    }

    public static LoginManager getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new LoginManager();
        }

        return sharedInstance;
    }

    public User getUser() {
        return user;
    }

    /**
     * A non-null argument is used only for its identifier: the user kept is whatever the DAO loads
     * for it. The login broadcast fires only when going from no user to a user, so refreshing a
     * logged-in user does not wake FriendsManager's login receiver. Analytics records a login on
     * every non-null call.
     */
    public void setUser(User newlyAuthUser) {
        if(newlyAuthUser == null) {
            this.user = newlyAuthUser;
        } else {
            User savedUser = Sydetec.getSharedInstance().getDaoSession().getUserDao().load(newlyAuthUser.getIdentifier());
            if (this.user != null) {
                this.user = savedUser;
            } else {
                this.user = savedUser;

                LocalBroadcastManager.getInstance(Sydetec.getSharedInstance().getContext()).sendBroadcast(new Intent(UserLoginReceiver.USER_LOGIN_FILTER));
            }

            Analytics.getInstance().userLogin(user);
        }

    }

    public String getUserId() {

        if (this.user == null) {
            return null;
        }
        else {
            return this.user.getIdentifier();
        }
    }

    /**
     * Fetches the authenticated user with the stored credentials and passes it through setUser
     * before the listener hears of it, so the login broadcast goes out first.
     */
    private void loadCurrentUser(final LoginResultListener resultListener) {
        sendAnalyticsForLogin("Attempt", null,"user.login.sydetec");

        client.getUserAuthenticated(new ClientCallback<User>() {
            @Override
            public void onSuccess(User user) {
                // Track the user login into the analytics
                sendAnalyticsForLogin("Success", null, "user.login.sydetec");

                LoginManager.getSharedInstance().setUser(user);

                if (resultListener != null) {
                    resultListener.onSuccess(user);
                }
            }

            @Override
            public void onError(ClientError clientError) {
                sendAnalyticsForLogin("Failure", clientError,"user.login.sydetec");

                if (resultListener != null) {
                    resultListener.onError(clientError);
                }
            }
        });
    }

    /**
     * Three cases. When already logged in, the cached user is returned with no request. When an
     * auth token is saved, the current user is loaded and username and password are ignored.
     * Otherwise the credentials go to the server with the listener passed straight to UserClient,
     * so this method neither calls setUser nor logs analytics itself.
     */
    public void loginWithUserNamePassword(String username, String password, LoginResultListener resultListener) {

        if (this.isConnected()) {
            if(resultListener != null) {
                resultListener.onSuccess(this.user);
            }
        }
        else if (this.canConnect()) {
            this.loadCurrentUser(resultListener);
        }
        else {
            client.loginWithUserNamePassword(username, password, resultListener);
        }
    }

    public void loginWithSavedUserToken(LoginResultListener resultListener) {
        this.loadCurrentUser(resultListener);
    }

    public boolean isConnected() {
        return (this.user != null);
    }

    public boolean canConnect() {
        return CredentialManager.hasAuthToken();
    }

    /**
     * The Handler binds to the calling thread's Looper, so logout must be called from a thread
     * that has one, such as the main thread.
     */
    public void logout(final LogoutListener logoutListener) {
        Analytics.getInstance().userLogout();

        final Handler handler = new Handler();

        Thread t = new Thread() {
            public void run() {
                Sydetec.getSharedInstance().getDaoSession().getBadgeDao().deleteAll();
                Sydetec.getSharedInstance().getDaoSession().getBadgeTemplateDao().deleteAll();
                Sydetec.getSharedInstance().getDaoSession().getCustomLobbyItemDao().deleteAll();
                Sydetec.getSharedInstance().getDaoSession().getEventDao().deleteAll();
                Sydetec.getSharedInstance().getDaoSession().getEventMasterDao().deleteAll();
                Sydetec.getSharedInstance().getDaoSession().getEventMasterEventDao().deleteAll();
                Sydetec.getSharedInstance().getDaoSession().getEventParticipantDao().deleteAll();
                Sydetec.getSharedInstance().getDaoSession().getEventPeriodDao().deleteAll();
                Sydetec.getSharedInstance().getDaoSession().getEventTypeDao().deleteAll();
                Sydetec.getSharedInstance().getDaoSession().getEventUserDao().deleteAll();
                Sydetec.getSharedInstance().getDaoSession().getLeaderboardDao().deleteAll();
                Sydetec.getSharedInstance().getDaoSession().getLeaderboardUserDao().deleteAll();
                Sydetec.getSharedInstance().getDaoSession().getParticipantDao().deleteAll();
                Sydetec.getSharedInstance().getDaoSession().getQuestionDao().deleteAll();
                Sydetec.getSharedInstance().getDaoSession().getQuestionTemplateChoiceDao().deleteAll();
                Sydetec.getSharedInstance().getDaoSession().getQuestionTemplateDao().deleteAll();
                Sydetec.getSharedInstance().getDaoSession().getRewardDao().deleteAll();
                Sydetec.getSharedInstance().getDaoSession().getTrophyDao().deleteAll();
                Sydetec.getSharedInstance().getDaoSession().getUserDao().deleteAll();
                Sydetec.getSharedInstance().getDaoSession().getLobbyTagMenuItemDao().deleteAll();
                Sydetec.getSharedInstance().getDaoSession().getLeaderboardDao().deleteAll();
                Sydetec.getSharedInstance().getDaoSession().getEventTagMenuItemDao().deleteAll();
                Sydetec.getSharedInstance().getDaoSession().getAchievementDao().deleteAll();
                // Clears the DAO session's in-memory entity cache after the table wipes, so cached
                // objects are not handed back.
                Sydetec.getSharedInstance().getDaoSession().clear();
                // setUser(null) sends no broadcast, so FriendsManager.reset is called directly
                // below.
                LoginManager.this.setUser(null);
                CredentialManager.reset();
                FriendsManager.getSharedManager().reset();


                if (logoutListener != null) {
                    // Post back to the thread that called logout
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            logoutListener.onLogoutComplete();
                        }
                    });
                }
            }
        };

        t.start();
    }

    /**
     * Flow: server login, then the Facebook id lookup, then storing "fb:" plus that id on the
     * in-memory user and reloading it through loadCurrentUser, then the FACEBOOK_LOGIN_FILTER
     * broadcasts.
     */
    public void loginWithFacebookToken(String facebookToken, final LoginResultListener resultListener) {
        // A null token is reported through the listener rather than thrown, and no analytics event
        // is logged.
        if (facebookToken == null) {
            resultListener.onError(new MissingMapKeyParameterError("String facebookToken"));
            return;
        }

        // Track the facebook login attempt to the analytics
        sendAnalyticsForLogin("Attempt", null, "user.login.facebook");

        client.loginWithFacebookToken(facebookToken, new ClientCallback<User>() {
            @Override
            public void onSuccess(User element) {
                // Track the facebook login into the analytics
                sendAnalyticsForLogin("Success", null, "user.login.facebook");

                FacebookHelper.getMyFacebookIdentifier(new ClientCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        user.setFacebookId("fb:" + result);
                        Sydetec.getSharedInstance().getDaoSession().update(user);
                        // loadCurrentUser is asynchronous and reports the loaded user to the
                        // listener once the load finishes.
                        LoginManager.this.loadCurrentUser(resultListener);

                        // This broadcast is what wakes FriendsManager's Facebook login receiver. It is
                        // the log-in action, also sent globally for the app's activities.
                        LocalBroadcastManager.getInstance(Sydetec.getSharedInstance().getContext()).sendBroadcast(new Intent(FacebookLoginReceiver.FACEBOOK_LOGIN_FILTER));
                        Sydetec.getSharedInstance().getContext().sendBroadcast(new Intent(FacebookLoginReceiver.FACEBOOK_LOGIN_FILTER));
                    }

                    @Override
                    public void onError(ClientError error) {
                        // A failed id lookup reports an error even though the server login
                        // succeeded, and no Facebook login broadcast is sent.
                        if (resultListener != null) {
                            resultListener.onError(error);
                        }
                    }
                });
            }

            @Override
            public void onError(ClientError clientError) {
                sendAnalyticsForLogin("Failure", clientError, "user.login.facebook");
                if (resultListener != null) {
                    resultListener.onError(clientError);
                }
            }
        });
    }

    /**
     * Links a partner identity and logs in as that user. As in loadCurrentUser, setUser runs
     * before the listener is told.
     */
    public void loginWithPartnerUser(String identifier, String firstName, String lastName, Calendar birthday, Map<String, Object> options, final LoginResultListener resultListener) {
        // Track the partner login attempt to the analytics
        sendAnalyticsForLogin("Attempt", null,"user.login.partner");

        client.linkPartnerUser(identifier, firstName, lastName, birthday, options, new ClientCallback<User>() {
            @Override
            public void onSuccess(User user) {
                // Track the user login via partner into the analytics
                sendAnalyticsForLogin("Success", null,"user.login.partner");

                LoginManager.getSharedInstance().setUser(user);

                if (resultListener != null) {
                    resultListener.onSuccess(user);
                }
            }

            @Override
            public void onError(ClientError clientError) {
                sendAnalyticsForLogin("Failure", clientError,"user.login.partner");

                if (resultListener != null) {
                    resultListener.onError(clientError);
                }
            }
        });
    }

    /**
     * Picks the logEvent overload by whether an error is present. Callers pass ClientError values,
     * so ClientError must be an Error subtype.
     */
    private void sendAnalyticsForLogin(String state, Error error, String eventName) {
        if(error == null)
            Analytics.getInstance().logEvent(eventName, state, null);
        else
            Analytics.getInstance().logEvent(eventName, state, null, error);
    }

    /**
     * Called on the thread that invoked logout, after all local data is cleared.
     */
    public interface LogoutListener {
        void onLogoutComplete();
    }
}
