/*
 * Starts the SDK, holds the partner user's profile and module-wide settings, and builds the event
 * activity intent and the reward, leaderboard and timeline fragments. start must run first: it
 * sets the started flag that the guarded methods check, registers a local broadcast receiver for
 * user login, and installs the share delegate that stop removes. authenticateUser tries each login
 * route in turn: a login already in progress, an existing session, a saved token, the stored
 * partner user, and finally asking the listener. After each successful login it calls itself
 * again. Callbacks that arrive while a login is in progress are queued and replayed when the login
 * broadcast arrives.
 */
package com.sydetec.android.modules;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.sydetec.android.components.sharing.SharingInfo;
import com.sydetec.android.modules.event.EventRoomActivity;
import com.sydetec.android.modules.event.PhoneEventMenuModuleActivity;
import com.sydetec.android.modules.event.TabletEventMenuModuleActivity;
import com.sydetec.android.modules.event.leaderboard.EventLeaderboardModuleFragment;
import com.sydetec.android.modules.event.menu.BaseEventMenuItem;
import com.sydetec.android.modules.event.menu.WebViewEventMenuItem;
import com.sydetec.android.modules.event.timeline.EventModuleFragment;
import com.sydetec.android.modules.leaderboard.GlobalLeaderboardModuleFragment;
import com.sydetec.android.modules.reward.RewardListFragment;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.client.UserClient;
import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.managers.LoginManager;
import com.sydetec.android.sdk.model.Application;
import com.sydetec.android.sdk.model.CustomMenuItem;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.sdk.model.User;
import com.sydetec.android.sdk.receiver.UserLoginReceiver;
import com.sydetec.android.templates.SocialHub;
import com.sydetec.android.utils.FontUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Use this class to start the sydetec framework in your app.
 */
public class SydetecModule {
    /**
     * Set only by start and never reset here; every guarded method throws IllegalStateException
     * while it is false.
     */
    private static boolean isSydetecModuleStarted = false;
    /**
     * True from the moment a callback is queued during an in-progress login until the login
     * receiver replays the queue.
     */
    private static boolean isWaitingForLogin = false;
    private static UserLoginReceiver userLoginReceiver;
    /**
     * Callbacks held back because a login was already running; the receiver passes each one to
     * authenticateUser again and then empties the list.
     */
    private static List<ClientCallback<User>> auxCallbacksForLogin = new ArrayList<ClientCallback<User>>();

    /**
     * Partner user profile, stored on the singleton by setPartnerUser and read when logging in
     * with the partner user. logout nulls every one of these except photoUrl, which the
     * listener-driven login keeps and reuses.
     */
    private String identifier;
    private String firstName;
    private String lastName;
    private Calendar birthday;
    private String photoUrl;
    private Map<String, Object> options;

    /**
     * Receives the login hooks: onSydetecModuleNeedsLogin when no login route is left, and
     * onSydetecModuleDidLogin after a login succeeds.
     */
    private static SydetecModuleListener sydetecModuleListener;
    /**
     * Lazily built view of the partner fields; logout sets it back to null so the next read
     * rebuilds it.
     */
    private static Map<String, Object> partnerUserInfos;

    /**
     * Stored and returned unchanged; this class does not interpret the value.
     */
    private static int sydetecModuleSocialSharingServices;

    //region Social

    private static SydetecModuleSocialListener sydetecModuleSocialListener;

    /**
     * Unlike most setters here, this needs no prior start and can be called at any time.
     */
    public static void setSydetecModuleSocialListener(SydetecModuleSocialListener sydetecModuleSocialListener) {
        SydetecModule.sydetecModuleSocialListener = sydetecModuleSocialListener;
    }

    /**
     * Installed on SocialHub by start; if no social listener is registered, a share request is
     * dropped without any callback.
     */
    static final SocialHub.SocialHubDelegate socialHubDelegate = new SocialHub.SocialHubDelegate() {
        @Override
        public void share(ArrayList<SocialHub.SharingService> sharingServices,
                          SocialHub.SharingSource sharingSource,
                          SharingInfo sharingInfo) {
            if(sydetecModuleSocialListener != null) {
                sydetecModuleSocialListener.onSydetecModuleSocialShare(sharingServices, sharingSource, sharingInfo);
            }
        }
    };

    //endregion Social

    private static class SydetecModuleHolder {
        /**
         * Holder idiom: the instance is created on the first getSydetecModule call, and class
         * initialization makes that thread-safe.
         */
        public static final SydetecModule INSTANCE = new SydetecModule();
    }

    //region Singleton

    private static SydetecModule getSydetecModule() {
        return SydetecModuleHolder.INSTANCE;
    }

    //endregion Singleton

    //region Functions

    public static void start(Context context, String clientId, String clientSecret, SydetecModuleListener callback) {
        // Must be set before setSydetecModuleListener below, which throws IllegalStateException
        // otherwise.
        isSydetecModuleStarted = true;
        // The receiver wraps userLoginReceiverInterface, which replays the queued authenticateUser
        // callbacks.
        userLoginReceiver = new UserLoginReceiver(userLoginReceiverInterface);

        setSydetecModuleListener(callback);

        // The SDK must be started before Sydetec.getSharedInstance().getContext() is used to
        // register the receiver.
        Sydetec.startWithClientIdAndSecret(context, clientId, clientSecret);

        // LocalBroadcastManager delivers only within this app's process, so only in-app login
        // broadcasts on USER_LOGIN_FILTER reach the receiver.
        LocalBroadcastManager.getInstance(Sydetec.getSharedInstance().getContext()).registerReceiver(
                userLoginReceiver,
                new IntentFilter(UserLoginReceiver.USER_LOGIN_FILTER));

        FontUtils.initializeTypefaces(context);

        SocialHub.getInstance().setDelegate(socialHubDelegate);
    }

    /**
     * Closes the SDK database first, then detaches the login receiver and share delegate; the
     * started flag stays true.
     */
    public static void stop() {
        Sydetec.getSharedInstance().closeDatabase();

        // Null when stop runs before any start, in which case there is nothing to unregister.
        if(userLoginReceiver != null) {
            LocalBroadcastManager.getInstance(Sydetec.getSharedInstance().getContext()).unregisterReceiver(userLoginReceiver);
        }

        SocialHub.getInstance().setDelegate(null);
    }

    /**
     * Only identifier is required; the other fields may be null. A null identifier raises
     * IllegalStateException rather than IllegalArgumentException, and the partner-login callback
     * in authenticateUser relies on catching that type.
     */
    public static void setPartnerUser(String identifier, String firstName, String lastName, Calendar birthday,
                                      String photoUrl, Map<String, Object> options) {
        if(!isSydetecModuleStarted) {
            throw new IllegalStateException("*** Sydetec Module not started: " +
                    "public static void setPartnerUser(String identifier, String firstName, String lastName, Date birthday, Map<String, Object> options) " +
                    "the module has to be started first");
        }

        if(identifier == null) {
            throw new IllegalStateException("*** Sydetec Module invalid argument: " +
                    "public static void setPartnerUserWithIdentifier(String identifier, String firstName, String lastName, Date birthday, Map<String, Object> options): " +
                    "identifier can not be null");
        }

        getSydetecModule().identifier = identifier;
        getSydetecModule().firstName = firstName;
        getSydetecModule().lastName = lastName;
        getSydetecModule().birthday = birthday;
        getSydetecModule().photoUrl = photoUrl;
        getSydetecModule().options = options;
    }

    /**
     * Built once from the current fields and reused until logout clears it. For example,
     * identifier "p1", firstName "Ann" and options {"team": "x"} give {partner_id: p1, first_name:
     * Ann, team: x}. photoUrl is never included, and partner_id is stored even when it is null.
     */
    public static Map<String, Object> getPartnerUserInfos() {
        if(!isSydetecModuleStarted) {
            throw new IllegalStateException("*** Sydetec Module not started: " +
                    "public static  Map<String, Object> getPartnerUserInfos() " +
                    "the module has to be started first");
        }

        if(partnerUserInfos == null) {
            partnerUserInfos = new HashMap<String, Object>();
            partnerUserInfos.put("partner_id", getSydetecModule().identifier);
            if(getSydetecModule().firstName != null) {
                partnerUserInfos.put("first_name", getSydetecModule().firstName);
            }

            if(getSydetecModule().lastName != null) {
                partnerUserInfos.put("last_name", getSydetecModule().lastName);
            }

            if(getSydetecModule().birthday != null) {
                partnerUserInfos.put("birthday", getSydetecModule().birthday);
            }

            if(getSydetecModule().options != null) {
                // Options are merged last, so an option key such as "first_name" overwrites the
                // value set above.
                partnerUserInfos.putAll(getSydetecModule().options);
            }
        }

        return partnerUserInfos;
    }

    public static void setSydetecModuleListener(SydetecModuleListener callback) {
        if(!isSydetecModuleStarted) {
            throw new IllegalStateException("*** Sydetec Module not started: " +
                    "public static void setSydetecModuleCallback(SydetecModuleListener callback) " +
                    "the module has to be started first");
        }

        sydetecModuleListener = callback;
    }

    public static SydetecModuleListener getSydetecModuleListener() {
        if(!isSydetecModuleStarted) {
            throw new IllegalStateException("*** Sydetec Module not started: " +
                    "public static SydetecModuleListener getSydetecModuleCallback() " +
                    "the module has to be started first");
        }

        return sydetecModuleListener;
    }

    public static void setSocialSharingServices(int sydetecModuleSocialSharingServices) {
        if(!isSydetecModuleStarted) {
            throw new IllegalStateException("*** Sydetec Module not started: " +
                    "public static void setSocialSharingServices(int sydetecModuleSocialSharingServices) " +
                    "the module has to be started first");
        }

        SydetecModule.sydetecModuleSocialSharingServices = sydetecModuleSocialSharingServices;
    }

    public static int getSydetecModuleSocialSharingService() {
        if(!isSydetecModuleStarted) {
            throw new IllegalStateException("*** Sydetec Module not started: " +
                    "public static int getSydetecModuleSocialSharingService() " +
                    "the module has to be started first");
        }

        return SydetecModule.sydetecModuleSocialSharingServices;
    }

    /**
     * The activity is started with the SDK's context. Both the event and the module state are
     * checked before it is built, and a null event throws.
     */
    public static Intent getEventRoomActivityIntent(Event event, ArrayList<BaseEventMenuItem> baseEventMenuItems) {
        if(!isSydetecModuleStarted) {
            throw new IllegalStateException("*** Sydetec Module not started: " +
                    "public static void getEventRoomActivityIntent(Event event, ArrayList<BaseRoomMenuItem> items, SydetecModuleIntentCallback callback) " +
                    "the module has to be started first");
        }

        if(event == null) {
            throw new IllegalStateException("*** Sydetec Module not started: " +
                    "public static void getEventRoomActivityIntent(Event event, ArrayList<BaseRoomMenuItem> items, SydetecModuleIntentCallback callback) " +
                    "the module has to be started first");
        }

        Intent eventRoomIntent;
        // The kw_is_tablet resource picks the layout: true gives the tablet menu activity, false
        // the phone one. Both activities receive the same extras.
        if(Sydetec.getSharedInstance().getContext().getResources().getBoolean(R.bool.kw_is_tablet)) {
            eventRoomIntent = new Intent(Sydetec.getSharedInstance().getContext(), TabletEventMenuModuleActivity.class);
        } else {
            eventRoomIntent = new Intent(Sydetec.getSharedInstance().getContext(), PhoneEventMenuModuleActivity.class);
        }
        // Only the event identifier is passed, not the Event object itself.
        eventRoomIntent.putExtra(EventRoomActivity.INTENT_KEY_EVENT_LOBBY_ID, event.getIdentifier());
        eventRoomIntent.putExtra(EventRoomActivity.INTENT_KEY_ROOM_MENU_ITEM_LIST, baseEventMenuItems);

        return eventRoomIntent;
    }

    //region Module fragments

    public static Fragment getRewardListModuleFragment() {
        if(!isSydetecModuleStarted) {
            throw new IllegalStateException("*** Sydetec Module not started: " +
                    "public static void getEventRoomActivityIntent(Event event, ArrayList<BaseRoomMenuItem> items, SydetecModuleIntentCallback callback) " +
                    "the module has to be started first");
        }

        RewardListFragment rewardListFragment = new RewardListFragment();

        return rewardListFragment;
    }

    public static Fragment getGlobalLeaderboardFragment() {
        if(!isSydetecModuleStarted) {
            throw new IllegalStateException("*** Sydetec Module not started: " +
                    "public static void getEventRoomActivityIntent(Event event, ArrayList<BaseRoomMenuItem> items, SydetecModuleIntentCallback callback) " +
                    "the module has to be started first");
        }

        GlobalLeaderboardModuleFragment globalLeaderboardFragment = new GlobalLeaderboardModuleFragment();

        return globalLeaderboardFragment;
    }

    /**
     * The three counts go straight to the fragment's constructor without any checking here.
     */
    public static EventLeaderboardModuleFragment getTopPlayersModuleFragment(int numberOfItems, int numberOfItemsAbove, int numberOfItemsBelow) {
        if(!isSydetecModuleStarted) {
            throw new IllegalStateException("*** Sydetec Module not started: " +
                    "public static void getEventRoomActivityIntent(Event event, ArrayList<BaseRoomMenuItem> items, SydetecModuleIntentCallback callback) " +
                    "the module has to be started first");
        }

        EventLeaderboardModuleFragment eventLeaderboardModuleFragment =
                new EventLeaderboardModuleFragment(numberOfItems, numberOfItemsAbove, numberOfItemsBelow);

        return eventLeaderboardModuleFragment;
    }

    public static EventModuleFragment getTimelineModuleFragment(Event event) {
        if(!isSydetecModuleStarted) {
            throw new IllegalStateException("*** Sydetec Module not started: " +
                    "public static void getEventRoomActivityIntent(Event event, ArrayList<BaseRoomMenuItem> items, SydetecModuleIntentCallback callback) " +
                    "the module has to be started first");
        }

        EventModuleFragment timeLineModuleFragment = new EventModuleFragment(event);

        return timeLineModuleFragment;
    }

    //endregion Module fragments

    public static void authenticateUser(final ClientCallback<User> callback) {
        // While the SDK reports a login in progress, the callback is parked rather than answered;
        // it gets its answer when the login broadcast replays it.
        if(Sydetec.getSharedInstance().isUserLogingIn()) {
            auxCallbacksForLogin.add(callback);
            isWaitingForLogin = true;
        } else {
            // If a session already exists, the callback succeeds at once with the current user and
            // nothing else runs.
            if(LoginManager.getSharedInstance().isConnected()) {
                callback.onSuccess(LoginManager.getSharedInstance().getUser());
            } else {
                if(LoginManager.getSharedInstance().canConnect()) {
                    // The saved-token route is tried before the partner user, even when a partner
                    // identifier is set.
                    LoginManager.getSharedInstance().loginWithSavedUserToken(new LoginManager.LoginResultListener() {
                        @Override
                        public void onSuccess(User user) {
                            if(user != null) {
                                if(sydetecModuleListener != null) {
                                    sydetecModuleListener.onSydetecModuleDidLogin(user);
                                }
                                // Calls itself again so the whole chain is rechecked against the
                                // new login state, rather than answering the callback directly.
                                SydetecModule.authenticateUser(callback);
                            } else {
                                callback.onError(new ClientError("User cannot be null"));
                            }
                        }

                        @Override
                        public void onError(ClientError error) {
                            callback.onError(error);
                        }
                    });
                } else {
                    // With no saved token, logging in needs a partner identifier set earlier by
                    // setPartnerUser or by the listener callback below.
                    if (getSydetecModule().identifier != null) {
                        LoginManager.getSharedInstance().loginWithPartnerUser(getSydetecModule().identifier, getSydetecModule().firstName, getSydetecModule().lastName,
                                getSydetecModule().birthday, getSydetecModule().options, new LoginManager.LoginResultListener() {
                                    @Override
                                    public void onSuccess(User user) {
                                        if(user != null) {
                                            if(sydetecModuleListener != null) {
                                                sydetecModuleListener.onSydetecModuleDidLogin(user);
                                            }
                                            // Pushes the photo only when one is stored and it
                                            // differs from the user's artwork. For example, a
                                            // stored "a.png" against a null artwork or "b.png"
                                            // triggers the update, but "a.png" against "a.png"
                                            // does not.
                                            if(getSydetecModule().photoUrl != null &&
                                                    (user.getPhotoArtworkUrl() == null || !getSydetecModule().photoUrl.equals(user.getPhotoArtworkUrl()))) {
                                                SydetecModule.updateUserPhoto(user, getSydetecModule().photoUrl);
                                            }
                                            SydetecModule.authenticateUser(callback);
                                        } else {
                                            callback.onError(new ClientError("User cannot be null"));
                                        }
                                    }

                                    @Override
                                    public void onError(ClientError error) {
                                        callback.onError(error);
                                    }
                                });
                    } else {
                        if(sydetecModuleListener != null) {
                            // As a last resort, the host app is asked to supply the partner
                            // details. onResume stores them and runs the chain again, while onStop
                            // ends the attempt with a null error.
                            sydetecModuleListener.onSydetecModuleNeedsLogin(new SydetecModulePartnerLoginCallback() {
                                @Override
                                public void onResume(String identifier, String firstName, String lastName, Calendar birthday, Map<String, Object> options) {
                                    try {
                                        // Passes the photoUrl already stored, because the
                                        // callback's parameters do not include a photo.
                                        SydetecModule.setPartnerUser(identifier, firstName, lastName, birthday, getSydetecModule().photoUrl, options);
                                        SydetecModule.authenticateUser(callback);
                                    } catch(IllegalStateException illegalStateException) {
                                        // setPartnerUser throws only for a missing start or a null
                                        // identifier; the module has already been started here, so
                                        // this catch turns a null identifier into an error on the
                                        // callback.
                                        callback.onError(new ClientError("User identifer cannot be null"));
                                    }
                                }

                                @Override
                                public void onStop() {
                                    callback.onError(null);
                                }
                            });
                        } else {
                            // Without a listener nothing can supply a partner user, so this throws
                            // to the caller instead of reporting through the callback.
                            throw new IllegalStateException("*** User cannot be null. The partner user must be set first");
                        }
                    }
                }
            }
        }
    }

    /**
     * The new photo is applied to the local user and saved with update before the server request
     * is sent. The server request passes no callback, so its outcome is not reported back to the
     * caller.
     */
    public static void updateUserPhoto(User user, final String photoUrl) {
        user.setPhotoArtworkUrl(photoUrl);
        user.update();

        UserClient userClient = new UserClient();
        HashMap<String, Object> userDetails = new HashMap<String, Object>();
        userDetails.put("photo", photoUrl);
        userClient.updateUser(user.getIdentifier(), userDetails,null);
    }

    /**
     * Clears the stored partner profile and cached map before asking LoginManager to log out. The
     * next authenticateUser then needs a saved token, a new partner user or the listener to log in
     * again.
     */
    public static void logout(LoginManager.LogoutListener logoutListener) {
        getSydetecModule().lastName = null;
        getSydetecModule().firstName = null;
        getSydetecModule().birthday = null;
        getSydetecModule().identifier = null;
        getSydetecModule().options = null;
        getSydetecModule();
        partnerUserInfos = null;

        LoginManager.getSharedInstance().logout(logoutListener);
    }

    /**
     * Both methods pass straight through to LoginManager and need no prior start.
     */
    public static boolean isLoggedIn() {
        return LoginManager.getSharedInstance().isConnected();
    }

    public static boolean canLoggin() {
        return LoginManager.getSharedInstance().canConnect();
    }

    //region Custom menu

    public ArrayList<WebViewEventMenuItem> getCustomMenuItems() {
        // Returns an empty list when there is no current application or it has no menu items.
        // Otherwise it makes one web-view item per custom item, in the same order.
        ArrayList<WebViewEventMenuItem> customMenuItems = new ArrayList<WebViewEventMenuItem>();
        Application application = Application.getCurrentApplication();
        if(application != null && application.getMenuItemsList() != null) {
            for (CustomMenuItem customMenuItem : application.getMenuItemsList()) {
                WebViewEventMenuItem webViewEventMenuItem = new WebViewEventMenuItem(customMenuItem.getTitle(),
                        customMenuItem.getArtwork(), customMenuItem.getArtworkOn(), customMenuItem.getUrl());
                customMenuItems.add(webViewEventMenuItem);
            }
        }

        return customMenuItems;
    }

    //endregion Custom menu

    //endregion Functions

    //region Listeners

    //region Callbacks

    public interface SydetecModuleFragmentCallback {
        void onSuccess(Fragment fragment);
        void onError(ClientError clientError);
    }

    public interface SydetecModuleIntentCallback {
        void onSuccess(Intent intent);
        void onError(ClientError clientError);
    }

    //endregion Callbacks

    //region Sydetec module login receiver

    private static UserLoginReceiver.UserLoginReceiverInterface userLoginReceiverInterface =
            new UserLoginReceiver.UserLoginReceiverInterface() {
                @Override
                public void onReceive(Context context) {
                    // Only the first broadcast after callbacks were queued does anything; later
                    // broadcasts find the flag false and are ignored.
                    if(isWaitingForLogin) {
                        isWaitingForLogin = false;
                        for(ClientCallback callback : auxCallbacksForLogin) {
                            // Each queued callback goes through the full chain again, which now
                            // sees the result of the finished login.
                            SydetecModule.authenticateUser(callback);
                        }
                        auxCallbacksForLogin.clear();
                    }
                }
            };

    //endregion Sydetec module login receiver

    //endregion Listeners
}
