/*
 * Shows a user's profile: avatar, cover image, grade badge, points and credits, plus two
 * horizontal lists of recent events and trophies that load more pages as they scroll. onCreate
 * reads the arguments and calls setUserId, which resolves the User and builds the user, history
 * and trophy controllers. onCreateView inflates the views, attaches the adapters and paging hooks,
 * and fetches the first pages when a user was found. The controller callbacks fill the adapters,
 * toggle the empty views and loader rows, and refresh the header. The host supplies click
 * listeners for trophies, events and the see-all button.
 */
package com.sydetec.android.modules.profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydetec.android.components.fragment.SydetecDialogFragment;
import com.sydetec.android.components.navigationbar.TopNavigationBar;
import com.sydetec.android.components.views.KwEmptyView;
import com.sydetec.android.modules.R;
import com.sydetec.android.modules.tools.activity.AbstractTabFragmentActivity;
import com.sydetec.android.modules.tools.components.widget.HorizontalListView;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.analytics.base.Analytics;
import com.sydetec.android.sdk.client.EventClient;
import com.sydetec.android.sdk.client.UserClient;
import com.sydetec.android.sdk.client.base.AbstractClientCallback;
import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.controller.UserHistoryObjectController;
import com.sydetec.android.sdk.controller.UserObjectController;
import com.sydetec.android.sdk.controller.UserTrophiesObjectController;
import com.sydetec.android.sdk.controller.base.AbstractObjectControllerCallback;
import com.sydetec.android.sdk.controller.base.ObjectController;
import com.sydetec.android.sdk.controller.base.ObjectControllerCallback;
import com.sydetec.android.sdk.managers.LoginManager;
import com.sydetec.android.sdk.managers.PictureManager;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.sdk.model.Trophy;
import com.sydetec.android.sdk.model.User;
import com.sydetec.android.sdk.receiver.ReceiverUtils;
import com.sydetec.android.sdk.ui.IllustratedLabel;
import com.sydetec.android.templates.profile.EventsHistoryAdapter;
import com.sydetec.android.utils.DrawableUtils;

import java.util.List;

/**
 * The host may call setUserId after the view exists to switch the profile shown; the controller
 * callbacks write into views that onCreateView created.
 */
public class UserProfileModuleFragment extends Fragment {

    /**
     * The identifier of the profile tab
     */
    public final static String TAB_IDENTIFIER = "Profile";
    /**
     * The intent key for the id of the user to be presented into the Profile
     */
    public static final String INTENT_KEY_USER_ID = UserProfileModuleFragment.class.getSimpleName() + "::INTENT_KEY_USER_ID";
    /**
     * The intent key for find if the user is or not in a room
     */
    public static final String INTENT_KEY_IN_ROOM = UserProfileModuleFragment.class.getSimpleName() + "::INTENT_KEY_IN_ROOM";
    private static final String TAG = UserProfileModuleFragment.class.getSimpleName();
    protected TopNavigationBar topNavigationBar;
    /**
     * Set in onAttach only when the host is a FragmentActivity, so it stays null otherwise; used
     * to select the tab and to build the dialog fragment.
     */
    protected FragmentActivity activity;
    private ViewGroup mainLayout = null;
    /**
     * Id of the logged-in user, read in onCreate and compared with the shown user's identifier to
     * decide whether credits, the see-all button and the settings button appear.
     */
    private String authUserId = null;
    /**
     * Profile currently shown; null until setUserId resolves it, and reset to null by the log-out
     * receiver.
     */
    protected User user = null;
    private ImageView userImageView = null;
    private ImageView userCoverImageView = null;
    private TextView pointsAndCreditsLabel = null;
    private IllustratedLabel pointsLabel = null;
    private IllustratedLabel creditsLabel = null;
    private HorizontalListView recentlyCaughtList = null;
    private HorizontalListView recentlyPlayedList = null;
    private KwEmptyView recentlyPlayedEmptyView = null;
    private KwEmptyView recentlyCaughtEmptyView = null;
    private TrophyAdapter trophyAdapter = null;
    private EventsHistoryAdapter eventsAdapter = null;
    private Button seeAllButton = null;
    private ImageButton settingsButton = null;
    private ImageView userGradeImageView;
    /**
     * Registered in onCreate for the log-out action and unregistered in onDestroy; it only clears
     * user, so onStart skips the refetch and updateUserData does nothing until a user is set
     * again.
     */
    private BroadcastReceiver logoutBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            user = null;
        }
    };
    /**
     * These three controllers are created only by setUserId and remain null if it never resolved a
     * user.
     */
    private UserObjectController userObjectController;
    private UserHistoryObjectController historyObjectController;
    private UserTrophiesObjectController trophyObjectController;
    private OnSeeAllBadgeClickListener onSeeAllBadgeClickListener = null;
    private OnEventHistoryListClickListener onEventHistoryListClickListener = null;
    private OnTrophyListClickListener onTrophyListClickListener = null;
    private boolean isInRoom;
    private SydetecDialogFragment sydetecDialogFragment;
    /**
     * Shared by the first-page and next-page fetches, so each page result goes through the same
     * adapter update.
     */
    private ObjectControllerCallback<List<Event>> mHistoryCallback = new AbstractObjectControllerCallback<List<Event>>() {
        @Override
        public void onSuccess(List<Event> result, int fetchMode) {
            // A successful basic-info fetch only redraws the list; the fetched event is not handed
            // to the adapter here.
            ClientCallback<Event> cb = new AbstractClientCallback<Event>() {
                @Override
                public void onSuccess(Event result) {
                    recentlyPlayedList.postInvalidate();
                }
            };

            // Fetch basic info for events that are missing scores, state or participants
            if (result != null) {
                // Each event lacking scores, participants, or a non-blank state starts its own
                // basic-info request; for example a state of "  " trims to length 0 and counts as
                // missing.
                for (Event item : result) {
                    if (item.getScores() == null || (item.getState() == null || item.getState().trim().length() == 0) || item.getEventParticipantList() == null) {
                        new EventClient().getEventBasicInfoWithIdentifier(item.getIdentifier(), cb);
                    }
                }
            }

            // A null result keeps the events the adapter already holds.
            if (result != null) {
                eventsAdapter.setEvents(result);
            }

            // The loader row stays at the end of the list while the controller reports more pages
            // to fetch.
            eventsAdapter.setHasLoader(!historyObjectController.isFullyLoaded());

            // Uses the adapter count after the update, so a null result on an empty adapter still
            // shows the empty view.
            if (eventsAdapter.getCount() > 0) {
                recentlyPlayedEmptyView.hide();
            } else {
                recentlyPlayedEmptyView.show();
            }
        }

    };
    private ObjectControllerCallback<List<Trophy>> mTrophyCallback = new AbstractObjectControllerCallback<List<Trophy>>() {
        @Override
        public void onSuccess(List<Trophy> result, int fetchMode) {

            if (result != null) {
                trophyAdapter.setTrophies(result);
            }

            // The loader row is shown only while more trophy pages remain.
            trophyAdapter.setHasLoader(!trophyObjectController.isFullyLoaded());
            // See-all appears only on the logged-in user's own profile with at least one trophy;
            // INVISIBLE rather than GONE keeps its space in the layout.
            seeAllButton.setVisibility(isAuthUser() && trophyAdapter.getCount() != 0
                    ? View.VISIBLE
                    : View.INVISIBLE);

            if (trophyAdapter.getCount() > 0) {
                recentlyCaughtEmptyView.hide();
            } else {
                recentlyCaughtEmptyView.show();
            }
        }
    };
    /**
     * Errors are ignored, so the header keeps whatever data it already shows.
     */
    private ObjectControllerCallback<User> mUserCallback = new AbstractObjectControllerCallback<User>() {
        @Override
        public void onError(ClientError error, int fetchMode) {
        }

        @Override
        public void onSuccess(User result, int fetchMode) {
            if (result != null) {
                // A result is taken only when no user is set yet or when its identifier matches,
                // so a late response for a different user does not replace the current profile.
                if (user == null || TextUtils.equals(result.getIdentifier(), user.getIdentifier())) {
                    user = result;
                    updateUserData();
                }
            }
        }
    };

    /**
     * Read from a boolean resource, so a build can hide credits for every profile, including the
     * user's own.
     */
    private boolean hideUserCredits() {
        return getResources().getBoolean(R.bool.kw_hide_user_credits);
    }

    public void setOnSeeAllBadgeClickListener(OnSeeAllBadgeClickListener onSeeAllBadgeClickListener) {
        this.onSeeAllBadgeClickListener = onSeeAllBadgeClickListener;
    }

    public void setOnEventHistoryListClickListener(OnEventHistoryListClickListener onEventHistoryListClickListener) {
        this.onEventHistoryListClickListener = onEventHistoryListClickListener;
    }

    public void setOnTrophyListClickListener(OnTrophyListClickListener onTrophyListClickListener) {
        this.onTrophyListClickListener = onTrophyListClickListener;
    }

    /**
     * A null id means the logged-in user from LoginManager; any other id is loaded from the local
     * DAO. If neither yields a user, user is left null and the controllers are not rebuilt.
     */
    public void setUserId(String userId) {
        if (userId == null) {
            user = LoginManager.getSharedInstance().getUser();

            if (user == null) {
                return;
            }

        } else {
            user = Sydetec.getSharedInstance().getDaoSession().getUserDao().load(userId);

            if (user == null) {
                return;
            }
        }

        // The logged-in user's own profile uses the no-argument controller; any other user gets an
        // id-based controller in profile fetch mode.
        if (userId == null || isAuthUser()) {
            userObjectController = new UserObjectController();
        } else {
            userObjectController = new UserObjectController(userId, UserClient.UserFetchMode.USER_FETCH_MODE_PROFILE);
        }

        historyObjectController = new UserHistoryObjectController(user.getIdentifier());
        trophyObjectController = new UserTrophiesObjectController(user.getIdentifier(), UserTrophiesObjectController.DEFAULT_PAGE_SIZE);

        // mainLayout is non-null only after onCreateView, so a later call refreshes the header and
        // fetches at once; before that, onCreateView performs the first fetches itself.
        if (mainLayout != null) {
            updateUserData();
            userObjectController.fetchObjectWithMode(ObjectController.FETCH_MODE_BOTH, mUserCallback);

            if (user != null) {
                historyObjectController.fetchFirstPage(mHistoryCallback);
                trophyObjectController.fetchFirstPage(mTrophyCallback);
            }
        }
    }

    /**
     * The id travels in the arguments and is read back in onCreate; passing null shows the
     * logged-in user.
     */
    public static UserProfileModuleFragment newInstance(String userId) {
        Bundle arg = new Bundle();
        arg.putString(INTENT_KEY_USER_ID, userId);
        UserProfileModuleFragment f = new UserProfileModuleFragment();
        f.setArguments(arg);

        return f;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        mainLayout = (ViewGroup) inflater.inflate(R.layout.sydetec_profile_fragment, container, false);
        userImageView = (ImageView) mainLayout.findViewById(R.id.profile_user_image);
        userGradeImageView = (ImageView) mainLayout.findViewById(R.id.profile_user_grade_image);
        userCoverImageView = (ImageView) mainLayout.findViewById(R.id.profile_cover_image);
        pointsAndCreditsLabel = (TextView) mainLayout.findViewById(R.id.profile_points_and_credits_text);
        pointsLabel = (IllustratedLabel) mainLayout.findViewById(R.id.profile_points_label);
        pointsLabel.setSize(IllustratedLabel.IllustratedLabelSize.SMALL);
        creditsLabel = (IllustratedLabel) mainLayout.findViewById(R.id.profile_credits_label);
        creditsLabel.setType(IllustratedLabel.IllustratedLabelType.CREDITS);
        creditsLabel.setSize(IllustratedLabel.IllustratedLabelSize.SMALL);

        // Hidden here first; updateUserData sets the final visibility once a user is known.
        if(hideUserCredits()) {
            creditsLabel.setVisibility(View.GONE);
        }

        recentlyPlayedList = (HorizontalListView) mainLayout.findViewById(R.id.recently_played_list);
        recentlyCaughtList = (HorizontalListView) mainLayout.findViewById(R.id.recently_caught_list);
        recentlyPlayedEmptyView = (KwEmptyView) mainLayout.findViewById(R.id.recently_played_empty_view);
        recentlyCaughtEmptyView = (KwEmptyView) mainLayout.findViewById(R.id.recently_caught_empty_view);
        seeAllButton = (Button) mainLayout.findViewById(R.id.profile_see_all_button);

        recentlyPlayedEmptyView.setType(KwEmptyView.EmptyViewType.ProfileEvents);
        recentlyCaughtEmptyView.setType(KwEmptyView.EmptyViewType.ProfileBadges);

        topNavigationBar = (TopNavigationBar) mainLayout.findViewById(R.id.sydetec_top_navigation_bar);

        eventsAdapter = new EventsHistoryAdapter(getActivity());
        // Scrolling to the last visible item requests the next history page; the null check covers
        // a fragment whose user was never resolved.
        recentlyPlayedList.setOnLastItemVisible(new HorizontalListView.OnLastItemVisible() {
            @Override
            public void onLastItemVisible() {
                if (historyObjectController != null) {
                    historyObjectController.fetchNextPage(mHistoryCallback);
                }
            }
        });

        trophyAdapter = new TrophyAdapter(getActivity(), false);
        // Same paging rule for trophies, guarded for the same reason.
        recentlyCaughtList.setOnLastItemVisible(new HorizontalListView.OnLastItemVisible() {
            @Override
            public void onLastItemVisible() {
                if (trophyObjectController != null) {
                    trophyObjectController.fetchNextPage(mTrophyCallback);
                }
            }
        });

        // Both lists start with a loader row until the first callback sets it from the
        // controller's fully-loaded state.
        eventsAdapter.setHasLoader(true);
        recentlyPlayedList.setAdapter(eventsAdapter);
        trophyAdapter.setHasLoader(true);
        recentlyCaughtList.setAdapter(trophyAdapter);

        // When onCreate resolved a user, setUserId built the controllers, so the first pages can
        // be requested here.
        if (user != null) {
            historyObjectController.fetchFirstPage(mHistoryCallback);
            trophyObjectController.fetchFirstPage(mTrophyCallback);
        }

        seeAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSeeAllBadgeClickListener != null) {
                    onSeeAllBadgeClickListener.onSeeAllClick();
                }
            }
        });

        // The clicked position is passed straight to the adapter to look up the trophy.
        recentlyCaughtList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> adapterView, View view, int i, long l
            ) {
                Trophy trophy = trophyAdapter.getItem(i);

                if (onTrophyListClickListener != null) {
                    onTrophyListClickListener.onTrophyClick(trophy);
                }
            }
        });

        recentlyPlayedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> adapterView, View view, int i, long l
            ) {
                Event event = eventsAdapter.getItem(i);

                if (onEventHistoryListClickListener != null) {
                    onEventHistoryListClickListener.onEventHistoryClick(event);
                }
            }
        });

        // Title and subtitle are set only here; updateUserData does not refresh them when a newer
        // user arrives.
        if (user != null && topNavigationBar != null) {
            topNavigationBar.setTitle(getTitle(user));
            topNavigationBar.setSubTitle(getSubTitle(user));
        }

        // Runs after all views are found because updateUserData skips its work while userImageView
        // is null.
        updateUserData();

        return mainLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before setUserId, since isAuthUser inside it compares against this id.
        authUserId = LoginManager.getSharedInstance().getUserId();
        Bundle b = getArguments();

        String userId = null;

        if (b != null) {
            userId = b.getString(INTENT_KEY_USER_ID);
            isInRoom = b.getBoolean(INTENT_KEY_IN_ROOM, false);
        }

        // Only resolves a user when none is held, so a user already set on this instance is kept.
        if (user == null) {
            setUserId(userId);
        }

        LocalBroadcastManager.getInstance(Sydetec.getSharedInstance().getContext()).registerReceiver(logoutBroadcastReceiver, new IntentFilter(ReceiverUtils.INTENT_KEY_ACTION_LOG_OUT));
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Every start logs a page view and, when a user is known, refetches that user's data with both
     * fetch modes.
     */
    @Override
    public void onStart() {
        super.onStart();
        sendAnalytics();

        if (user != null) {
            userObjectController.fetchObjectWithMode(ObjectController.FETCH_MODE_BOTH, mUserCallback);
        }
    }

    private void sendAnalytics() {
        Analytics.getInstance().logPageView("/profile", null);
    }

    /**
     * Does nothing until a user exists, the fragment is attached and the views are inflated.
     */
    private void updateUserData() {
        if (user != null && getActivity() != null && userImageView != null) {
            // The avatar falls back to the default avatar drawable when the URL is empty or
            // loading fails.
            PictureManager pictureManager = PictureManager.builder()
                    .showImageForEmptyUri(R.drawable.sydetec_common_default_avatar)
                    .showImageOnFail(R.drawable.sydetec_common_default_avatar)
                    .build();

            // The cover falls back to the header background drawable in the same two cases.
            PictureManager coverPictureManager = PictureManager.builder()
                    .showImageForEmptyUri(R.drawable.sydetec_profile_background_header)
                    .showImageOnFail(R.drawable.sydetec_profile_background_header)
                    .build();

            String userPhotoURL = user.getPhotoArtworkUrl();

            // The avatar is requested only for a non-empty URL; otherwise the image view keeps its
            // current content. The cover URL is always passed on.
            if (userPhotoURL != null && !userPhotoURL.isEmpty()) {
                pictureManager.displayImage(userPhotoURL, userImageView);
            }

            coverPictureManager.displayImage(user.getCoverArtworkUrl(), userCoverImageView);
            pointsLabel.setLabelNumber(user.getPoints());
            creditsLabel.setLabelNumber(user.getCredits());
            // The user's level is mapped to a drawable resource for the grade badge.
            int gradeImage = DrawableUtils.getGradeImageResouce(getResources(), user.getLevel());
            userGradeImageView.setImageResource(gradeImage);

            // Credits and the combined header text appear only on the user's own profile when the
            // resource does not hide credits; any other case shows points alone.
            if(isAuthUser() && !hideUserCredits()) {
                pointsAndCreditsLabel.setText(R.string.profile_header_points_and_credits);
                creditsLabel.setVisibility(View.VISIBLE);
            } else {
                pointsAndCreditsLabel.setText(R.string.profile_header_points);
                creditsLabel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when both ids are known and the shown user's identifier equals the logged-in id.
     */
    private boolean isAuthUser() {
        return user != null && authUserId != null && user.getIdentifier().equals(authUserId);
    }

    /**
     * Inflated once with the application context and no parent; its visibility is decided on that
     * first call and is not updated when the shown user changes later.
     */
    public ImageButton getSettingdButton() {
        if (settingsButton == null) {
            LayoutInflater inflater = (LayoutInflater) Sydetec.getSharedInstance().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            settingsButton = (ImageButton) inflater.inflate(R.layout.kw_settings_imagebutton, null);

            if (!isAuthUser()) {
                settingsButton.setVisibility(View.GONE);
            } else {
                settingsButton.setVisibility(View.VISIBLE);
            }
        }

        return settingsButton;
    }

    @Override
    public void onResume() {

        // Reloads the user's fields before the view resumes.
        if (user != null) {
            user.refresh();
        }

        // When hosted by a tab activity, marks the profile tab as selected.
        if (activity != null && activity instanceof AbstractTabFragmentActivity) {
            ((AbstractTabFragmentActivity) activity).setCurrentTab(TAB_IDENTIFIER);
        }

        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Any IllegalArgumentException while unregistering the log-out receiver is ignored.
        try {
            LocalBroadcastManager.getInstance(Sydetec.getSharedInstance().getContext()).unregisterReceiver(logoutBroadcastReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof FragmentActivity) {
            this.activity = (FragmentActivity) activity;
        }
    }

    /**
     * Created once, using the activity captured in onAttach.
     */
    public SydetecDialogFragment getSydetecDialogFragment() {
        if (sydetecDialogFragment == null) {
            sydetecDialogFragment = new SydetecDialogFragment(activity);
        }

        return sydetecDialogFragment;
    }

    /**
     * Uses the user's name with last-name initial, falling back to the generic profile title when
     * there is no user or no name.
     */
    public String getTitle(User user) {
        String ret = null;

        if (user != null) {
            ret = user.getNameAndLastNameInitial();
        }

        if (ret == null) {
            ret = getString(R.string.profile_title);
        }

        return ret;
    }

    /**
     * Formats the since-date with the device's date format and inserts it into the profile_since
     * string; returns null when there is no user or no date.
     */
    public String getSubTitle(User user) {
        String subTitle = null;

        if (user != null && user.getSinceDate() != null) {
            Context context = Sydetec.getSharedInstance().getContext();
            java.text.DateFormat df = DateFormat.getDateFormat(context);
            String dateStr = df.format(user.getSinceDate());
            subTitle = getString(R.string.profile_since, dateStr);
        }

        return subTitle;
    }

    /**
     * Called when the see-all trophies button is tapped.
     */
    public interface OnSeeAllBadgeClickListener {
        void onSeeAllClick();
    }

    /**
     * Receives the event at the tapped position in the history list.
     */
    public interface OnEventHistoryListClickListener {
        void onEventHistoryClick(Event event);
    }

    /**
     * Receives the trophy at the tapped position in the trophy list.
     */
    public interface OnTrophyListClickListener {
        void onTrophyClick(Trophy trophy);
    }
}
