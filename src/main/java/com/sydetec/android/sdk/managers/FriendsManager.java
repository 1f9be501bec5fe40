/*
 * Keeps a process-wide cache of the logged-in user's friends, split into backend users
 * (sydetecFriends) and Facebook contacts not yet on the backend (socialFriends), plus the raw
 * Facebook list. Local broadcasts drive it: the login, Facebook login and foreground receivers
 * call sync once startSync has set isStarted, the new-friends receiver calls it without that
 * check, and logout and reset swap in fresh lists. sync resolves the user's Facebook id if needed,
 * fetches Facebook friends, sends only unknown ones to updateSocialGraph and merges the reply,
 * then sets isFriendsFetched and broadcasts FRIENDS_FILTER. The two login receivers unregister and
 * null themselves after triggering sync, and reset re-creates them.
 */
package com.sydetec.android.sdk.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.R;
import com.sydetec.android.sdk.client.UserClient;
import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.client.base.DoubleParametersClientCallback;
import com.sydetec.android.sdk.model.User;
import com.sydetec.android.sdk.model.UserSocial;
import com.sydetec.android.sdk.receiver.FacebookLoginReceiver;
import com.sydetec.android.sdk.receiver.FriendsReceiver;
import com.sydetec.android.sdk.receiver.ReceiverUtils;
import com.sydetec.android.sdk.receiver.UserLoginReceiver;
import com.sydetec.android.sdk.remote.facebook.FacebookHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FriendsManager {
    final String TAG = FriendsManager.class.getSimpleName();

    /**
     * Checked by the login and foreground receivers. It is set once by startSync and never
     * cleared, not even by reset.
     */
    private boolean isStarted;
    /**
     * Set true when a server reply for the current lists arrives, whether success or error. Logout
     * and reset clear it. A Facebook friend-list error leaves it unchanged.
     */
    private boolean isFriendsFetched = false;
    /**
     * Public, and replaced rather than cleared by logout and reset, so a caller holding an old
     * reference keeps the old list. sync's callbacks compare references with these fields to
     * detect that swap.
     */
    public List<User> sydetecFriends = new ArrayList<User>();
    public List<UserSocial> socialFriends = new ArrayList<UserSocial>();
    /**
     * Replaced on each successful Facebook fetch with every friend returned, copied before the
     * filtering that trims the request list.
     */
    public List<UserSocial> allFacebookFriends = new ArrayList<UserSocial>();
    private UserClient userClient = new UserClient();

    /**
     * Registers all five receivers against the shared context. The two login receivers are field
     * initializers, which Java runs before this constructor body, so they are non-null here.
     */
    private FriendsManager() {
        LocalBroadcastManager.getInstance(Sydetec.getSharedInstance().getContext()).registerReceiver(userLoginReceiver, userLoginReceiver.getIntentFilter());
        LocalBroadcastManager.getInstance(Sydetec.getSharedInstance().getContext()).registerReceiver(facebookLoginReceiver, facebookLoginReceiver.getIntentFilter());
        LocalBroadcastManager.getInstance(Sydetec.getSharedInstance().getContext()).registerReceiver(foregroundReceiver, new IntentFilter(ReceiverUtils.INTENT_KEY_ACTION_FOREGROUND));
        LocalBroadcastManager.getInstance(Sydetec.getSharedInstance().getContext()).registerReceiver(logoutReceiver, new IntentFilter(ReceiverUtils.INTENT_KEY_ACTION_LOG_OUT));
        LocalBroadcastManager.getInstance(Sydetec.getSharedInstance().getContext()).registerReceiver(newFriendsReceiver, new IntentFilter(ReceiverUtils.INTENT_KEY_ACTION_NEW_FRIENDS));
    }

    /**
     * INSTANCE is created on the first getSharedManager call, and the constructor reads Sydetec's
     * shared context at that moment.
     */
    private static class FriendsManagerHolder {
        public static final FriendsManager INSTANCE = new FriendsManager();
    }

    /**
     * Class initialization of the holder makes the first call create the single instance exactly
     * once, even across threads.
     */
    public static FriendsManager getSharedManager() {
        return FriendsManagerHolder.INSTANCE;
    }

    public boolean isFriendsFetched() {
        return isFriendsFetched;
    }

    /**
     * Only the first call does anything. If a user is logged in and the active Facebook session
     * has a token, the login receiver is dropped and sync runs at once. Otherwise the receivers
     * wait for a login broadcast.
     */
    public synchronized void startSync() {
        if (!isStarted) {
            isStarted = true;

            if (LoginManager.getSharedInstance().isConnected() && Session.getActiveSession() != null && Session.getActiveSession().getAccessToken() != null) {
                if (userLoginReceiver != null) {
                    LocalBroadcastManager.getInstance(Sydetec.getSharedInstance().getContext()).unregisterReceiver(userLoginReceiver);
                    userLoginReceiver = null;
                }

                sync();
            }
        }
    }

    /**
     * Looks the id up in socialFriends only, so it needs a prior sync that filled that list. An id
     * found only in sydetecFriends or allFacebookFriends throws, and with duplicates the last
     * match wins. The server's Boolean result is stored as the entry's invited flag before the
     * callback sees it.
     */
    public void requestFriendshipWithSocialUser(String userIdentifier, final ClientCallback<Boolean> callback) {
        if (userIdentifier == null) {
            throw new IllegalStateException("FriendsManager:requestFriendshipWithSocialUser: userIdentifier cannot be null");
        }

        UserSocial userSocial = null;
        for (UserSocial currentUserSocial : socialFriends) {
            String userSocialIdentifier = currentUserSocial.socialIdentifier;
            if (userIdentifier.equals(userSocialIdentifier)) {
                userSocial = currentUserSocial;
            }
        }

        if (userSocial == null) {
            throw new IllegalStateException("FriendsManager : requestFriendshipWithSocialUser : Social User not found.");
        }

        final UserSocial finalUserSocial = userSocial;

        this.userClient.sendFriendRequest(userIdentifier, new ClientCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                finalUserSocial.setHasBeenInvited(result);

                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(ClientError error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Returns without a trace when the enable_friends resource is false, and logs and returns when
     * there is no user, no Facebook session or no token. Otherwise it starts an asynchronous
     * chain: a me request when needed, then the friend list, then updateSocialGraph.
     */
    private synchronized void sync() {
        boolean enableFriends = Sydetec.getSharedInstance().getContext().getResources().getBoolean(R.bool.enable_friends);
        if (!enableFriends) {
            return;
        }

        final User currentUser = LoginManager.getSharedInstance().getUser();
        if (currentUser == null) {
            Log.e("FriendsManager", "There is no active user.");
            return;
        }

        Session facebookSession = FacebookHelper.getFacebookSession();
        if (facebookSession == null) {
            Log.e("FriendsManager", "Unable to get a facebook session.");
            return;
        }

        if (facebookSession.getAccessToken() == null) {
            Log.e("FriendsManager", "Facebook session access token is null.");
            return;
        }

        Request.GraphUserCallback facebookUserCallback = new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser graphUser, Response response) {
                if (graphUser != null) {
                    Log.d(TAG, "Restored user's facebook id.");
                    // Stored with an "fb:" prefix, the same form
                    // LoginManager.loginWithFacebookToken writes.
                    currentUser.setFacebookId("fb:" + graphUser.getId());
                }

                FacebookHelper.requestFacebookFriendList(new FacebookHelper.FacebookFriendListListener() {
                    @Override
                    public void onSuccess(List<UserSocial> userSocialList) {
                        allFacebookFriends.clear();
                        allFacebookFriends.addAll(userSocialList);

                        // remove already fetched friend ids that don't need to come back
                        Set<String> facebookIdsToRemove = new HashSet<String>();
                        // socialIdentifier values and User Facebook ids are matched as plain
                        // strings in one set, so both must use the same format.
                        for (UserSocial userSocial : socialFriends) {
                            facebookIdsToRemove.add(userSocial.socialIdentifier);
                        }
                        for (User user : sydetecFriends) {
                            String facebookId = user.getFacebookId();
                            if (facebookId != null && !facebookId.isEmpty()) {
                                facebookIdsToRemove.add(facebookId);
                            }
                        }
                        // Only friends who are not already known as social or Sydetec friends are
                        // sent to the server. For example, if Facebook returns A, B and C,
                        // socialFriends holds A and a Sydetec friend has id C, then only B is
                        // sent.
                        for (Iterator<UserSocial> iterator = userSocialList.iterator(); iterator.hasNext(); ) {
                            Object element = iterator.next();
                            UserSocial userSocial = (UserSocial) element;
                            if (facebookIdsToRemove.contains(userSocial.socialIdentifier)) {
                                iterator.remove();
                            }
                        }

                        currentUser.getFacebookId();

                        // Snapshot of the list references, so the reply can tell whether logout or
                        // reset replaced them while the request was in flight.
                        final List<User> requestSydetecFriends = sydetecFriends;
                        final List<UserSocial> requestSocialFriends = socialFriends;

                        userClient.updateSocialGraph(currentUser.getFacebookId(), userSocialList, new DoubleParametersClientCallback<List<User>, List<UserSocial>>() {
                            @Override
                            public void onSuccess(List<User> userList, List<UserSocial> notSydetecFriendYet) {
                                // The lists were replaced by logout or reset, so this result belongs to a previous user.
                                if (sydetecFriends != requestSydetecFriends || socialFriends != requestSocialFriends) {
                                    return;
                                }

                                // sydetecFriends only grows here. Duplicates are skipped according
                                // to User.equals.
                                for (User user : userList) {
                                    if (!sydetecFriends.contains(user)) {
                                        sydetecFriends.add(user);
                                    }
                                }

                                // Server entries replace existing socialFriends entries with the
                                // same socialIdentifier instead of duplicating them. For example,
                                // an old entry B is removed and the server's B is appended at the
                                // end.
                                Set<String> socialIdsToUpdate = new HashSet<String>(notSydetecFriendYet.size());
                                for (UserSocial userSocial : notSydetecFriendYet) {
                                    socialIdsToUpdate.add(userSocial.socialIdentifier);
                                }
                                for (Iterator<UserSocial> iterator = socialFriends.iterator(); iterator.hasNext(); ) {
                                    Object element = iterator.next();
                                    UserSocial userSocial = (UserSocial) element;
                                    if (socialIdsToUpdate.contains(userSocial.socialIdentifier)) {
                                        iterator.remove();
                                    }
                                }
                                socialFriends.addAll(notSydetecFriendYet);

                                // Anyone the server now reports as a Sydetec friend is dropped
                                // from socialFriends, so one person does not sit in both lists.
                                Set<String> sydetecFriendsToRemoveFromSocialFriends = new HashSet<String>();
                                for (User user : userList) {
                                    sydetecFriendsToRemoveFromSocialFriends.add(user.getFacebookId());
                                }
                                for (Iterator<UserSocial> socialUserIterator = socialFriends.iterator(); socialUserIterator.hasNext(); ) {
                                    Object element2 = socialUserIterator.next();
                                    UserSocial userSocial = (UserSocial) element2;
                                    if (sydetecFriendsToRemoveFromSocialFriends.contains(userSocial.socialIdentifier)) {
                                        socialUserIterator.remove();
                                    }
                                }

                                isFriendsFetched = true;
                                // Receivers of FRIENDS_FILTER can read the public lists after
                                // this. The error path sets the flag but sends no broadcast.
                                LocalBroadcastManager.getInstance(Sydetec.getSharedInstance().getContext()).sendBroadcast(new Intent(FriendsReceiver.FRIENDS_FILTER));
                            }

                            @Override
                            public void onError(ClientError error) {
                                if (sydetecFriends != requestSydetecFriends || socialFriends != requestSocialFriends) {
                                    return;
                                }
                                // Marks the fetch done even though the lists keep their previous
                                // content.
                                isFriendsFetched = true;
                                Log.e(TAG, "Unable to fetch social graph of friends: " + error);
                            }
                        });
                    }

                    @Override
                    public void onError(FacebookRequestError error) {
                        // A Facebook error ends the chain here: isFriendsFetched is unchanged and
                        // no broadcast is sent.
                        Log.e("FriendsManager", "Error trying to get the users list of friends: " + error);
                    }
                });
            }
        };

        // if we're missing the facebook id, let's attempt to use facebook to restore it.
        if (currentUser.getFacebookId() == null || currentUser.getFacebookId().isEmpty()) {
            Log.d(TAG, "Trying to restore the user's facebook id...");
            // Uses Session.getActiveSession(), not the facebookSession checked above, and the
            // callback fires later with the Graph user.
            Request.newMeRequest(Session.getActiveSession(), facebookUserCallback).executeAsync();
        } else {
            // Calling the callback directly with nulls skips the me request, keeps the stored id
            // and still runs the friend-list step.
            facebookUserCallback.onCompleted(null, null);
        }
    }

    /**
     * Called by LoginManager.logout on its background thread. Besides replacing all three lists,
     * it recreates and registers whichever login receivers have unregistered themselves, so the
     * next login can trigger sync again. isStarted keeps its value.
     */
    public void reset() {
        sydetecFriends = new ArrayList<User>();
        socialFriends = new ArrayList<UserSocial>();
        allFacebookFriends = new ArrayList<UserSocial>();
        isFriendsFetched = false;
        if (userLoginReceiver == null) {
            // Unlike the initial userLoginReceiver field, this one does not fall back to
            // FacebookHelper.getFacebookSession when the cached session cannot be opened.
            userLoginReceiver = new UserLoginReceiver(new UserLoginReceiver.UserLoginReceiverInterface() {
                @Override
                public void onReceive(Context context) {
                    if (!isStarted) {
                        return;
                    }

                    if (Session.getActiveSession() == null) {
                        Session.openActiveSessionFromCache(context);
                    }
                    if (Session.getActiveSession() != null && Session.getActiveSession().getAccessToken() != null) {
                        // do not repeat if called multiple times
                        if (userLoginReceiver != null) {
                            LocalBroadcastManager.getInstance(Sydetec.getSharedInstance().getContext()).unregisterReceiver(userLoginReceiver);
                            userLoginReceiver = null;

                            sync();
                        }
                    }
                }
            });
            LocalBroadcastManager.getInstance(Sydetec.getSharedInstance().getContext()).registerReceiver(userLoginReceiver, userLoginReceiver.getIntentFilter());

        }
        if (facebookLoginReceiver == null) {
            // Same one-shot pattern, but sync runs whenever a token is present, even if the field
            // was already null.
            facebookLoginReceiver = new FacebookLoginReceiver(new FacebookLoginReceiver.FacebookLoginReceiverInterface() {
                @Override
                public void onReceive(Context context) {
                    if (!isStarted) {
                        return;
                    }

                    if (Session.getActiveSession() != null && Session.getActiveSession().getAccessToken() != null) {
                        // do not repeat if called multiple times
                        if (facebookLoginReceiver != null) {
                            LocalBroadcastManager.getInstance(Sydetec.getSharedInstance().getContext()).unregisterReceiver(facebookLoginReceiver);
                            facebookLoginReceiver = null;
                        }

                        sync();
                    }
                }
            });
            LocalBroadcastManager.getInstance(Sydetec.getSharedInstance().getContext()).registerReceiver(facebookLoginReceiver, facebookLoginReceiver.getIntentFilter());
        }
    }

    /**
     * Woken by the USER_LOGIN_FILTER broadcast that LoginManager.setUser sends on a first login.
     * It tries the cached session, then FacebookHelper.getFacebookSession. Only when a token
     * exists does it unregister itself, clear the field and call sync; without one it stays
     * registered for the next broadcast.
     */
    private UserLoginReceiver userLoginReceiver = new UserLoginReceiver(new UserLoginReceiver.UserLoginReceiverInterface() {
        @Override
        public void onReceive(Context context) {
            if (!isStarted) {
                return;
            }

            if (Session.getActiveSession() == null) {
                Session.openActiveSessionFromCache(context);
            }

            // no active facebook session
            if (Session.getActiveSession() == null) {
                Log.d("FriendsManager", "No active facebook session. Trying to fix...");

                // The return value is ignored; the check below reads Session.getActiveSession()
                // again.
                FacebookHelper.getFacebookSession();

                if (Session.getActiveSession() == null) {
                    Log.d("FriendsManager", "Still no facebook session");
                }
            }
            // active session exists, but there's no access token
            if (Session.getActiveSession() != null && Session.getActiveSession().getAccessToken() == null) {
                Log.d("FriendsManager", "Active facebook session exists, but there is no access token.");
            }
            // we have an (valid) active session; continue
            if (Session.getActiveSession() != null && Session.getActiveSession().getAccessToken() != null) {
                // do not repeat if called multiple times
                if (userLoginReceiver != null) {
                    LocalBroadcastManager.getInstance(Sydetec.getSharedInstance().getContext()).unregisterReceiver(userLoginReceiver);
                    userLoginReceiver = null;

                    sync();
                }
            }
        }
    });

    /**
     * Woken by the FACEBOOK_LOGIN_FILTER broadcast from LoginManager.loginWithFacebookToken. It
     * unregisters itself on the first broadcast that finds a token, so later Facebook logins do
     * not reach it until reset recreates it.
     */
    private FacebookLoginReceiver facebookLoginReceiver = new FacebookLoginReceiver(new FacebookLoginReceiver.FacebookLoginReceiverInterface() {
        @Override
        public void onReceive(Context context) {
            if (!isStarted) {
                return;
            }

            if (Session.getActiveSession() != null && Session.getActiveSession().getAccessToken() != null) {
                // do not repeat if called multiple times
                if (facebookLoginReceiver != null) {
                    LocalBroadcastManager.getInstance(Sydetec.getSharedInstance().getContext()).unregisterReceiver(facebookLoginReceiver);
                    facebookLoginReceiver = null;
                }

                sync();
            } else {
                Log.e("FriendsManager", "Unable to get a facebook session during facebook login.");
            }
        }
    });

    /**
     * Re-syncs each time the app signals foreground while a user is logged in. It stays registered
     * and does not check the token itself, leaving that to sync.
     */
    private BroadcastReceiver foregroundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isStarted) {
                return;
            }

            if (LoginManager.getSharedInstance().isConnected()) {
                if (Session.getActiveSession() == null) {
                    Session.openActiveSessionFromCache(context);
                }
                sync();
            }
        }
    };

    /**
     * Clears only sydetecFriends and socialFriends. allFacebookFriends survives until reset, and
     * this runs even before startSync.
     */
    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any sync reply still in flight sees new list references and is dropped.
            isFriendsFetched = false;

            sydetecFriends = new ArrayList<User>();
            socialFriends = new ArrayList<UserSocial>();
        }
    };

    /**
     * Runs sync on every new-friends broadcast, even before startSync, relying only on sync's own
     * checks.
     */
    private BroadcastReceiver newFriendsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Session.getActiveSession() == null) {
                Session.openActiveSessionFromCache(context);
            }
            sync();
        }
    };
}
