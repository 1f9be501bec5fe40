/*
 * Runs the lobby screen, which shows three horizontally scrolling lists: custom items, live events
 * and scheduled events. Each list is fed by its own paging controller, and that controller reports
 * back through one of the three callbacks. Live and scheduled controllers are cached per tag in
 * two maps, with the unfiltered pair stored under the button_filter string. Picking a tag swaps
 * the current pair and refetches their first pages. Pull to refresh refetches all three lists, and
 * every callback path ends in notifyEndWSCall, which closes the refresh once none of the current
 * controllers is syncing. onCreate must build the controllers before onCreateView wires listeners
 * and starts fetches with them.
 */
package com.sydetec.fanzone.onboard.lobby;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belmenia.CarnivalStreamActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.sydetec.android.components.navigationbar.TopNavigationBar;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.analytics.base.Analytics;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.controller.LobbyCustomItemObjectController;
import com.sydetec.android.sdk.controller.LobbyLiveEventsObjectController;
import com.sydetec.android.sdk.controller.LobbyScheduledEventsObjectController;
import com.sydetec.android.sdk.controller.base.ObjectController;
import com.sydetec.android.sdk.controller.base.ObjectControllerCallback;
import com.sydetec.android.sdk.model.AbstractTagMenuItem;
import com.sydetec.android.sdk.model.CustomLobbyItem;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.sdk.model.LobbyTagMenuItem;
import com.sydetec.android.templates.common.TagMenu;
import com.sydetec.android.utils.SoundUtils;
import com.sydetec.apps.fanzone.R;
import com.sydetec.fanzone.specifics.SpecificLobbyCustomAdapter;
import com.sydetec.fanzone.specifics.SpecificLobbyLiveAdapter;
import com.sydetec.fanzone.specifics.SpecificLobbyScheduledAdapter;
import com.sydetec.android.components.popup.QuickActionItem;
import com.sydetec.android.modules.tools.components.widget.HorizontalListView;
import com.sydetec.android.components.popup.QuickAction;
import com.sydetec.fanzone.tools.widget.EmptyView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LobbyFragment extends Fragment {

    public static final String TAB_IDENTIFIER = "Lobby";

    /**
     * On success, replaces the custom items with the result and keeps a loader cell only while the
     * controller has more pages. It hides the whole custom strip when the adapter reports zero
     * items. An error only gives the pull to refresh a chance to end.
     */
    private ObjectControllerCallback<List<CustomLobbyItem>> mCustomCallback = new ObjectControllerCallback<List<CustomLobbyItem>>() {
        @Override
        public void onSuccess(List<CustomLobbyItem> result, int fetchMode) {
            notifyEndWSCall();
            customAdapter.setLobbyCustomItems(result);
            customAdapter.setHasLoader(!customItemObjectController.isFullyLoaded());
            customList.setVisibility(customAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onError(ClientError error, int fetchMode) {
            notifyEndWSCall();
        }
    };
    /**
     * Ignores result and reads the data back from whichever live controller is current when the
     * callback runs.
     */
    private ObjectControllerCallback<List<Event>> mLiveCallback = new ObjectControllerCallback<List<Event>>() {
        @Override
        public void onSuccess(List<Event> result, int fetchMode) {
            updateLiveEventWithCurrentObjectController(fetchMode);
        }

        @Override
        public void onError(ClientError error, int fetchMode) {
            // Subtracts the loader cell, which is present while more pages remain, before checking
            // for emptiness. For example, a count of 1 with more to load gives 1 - 1 = 0, so the
            // empty view shows. Failures of a local-only fetch never show it.
            if (fetchMode != ObjectController.FETCH_MODE_LOCAL
                    && liveAdapter.getCount() - (currentLiveObjectController.isFullyLoaded() ? 0 : 1) == 0) {
                liveEmptyView.show();
            }
            notifyEndWSCall();
        }
    };
    private ObjectControllerCallback<List<Event>> mScheduledCallback = new ObjectControllerCallback<List<Event>>() {
        @Override
        public void onSuccess(List<Event> result, int fetchMode) {
            updateScheduledEventWithCurrentObjectController(fetchMode);
        }

        @Override
        public void onError(ClientError error, int fetchMode) {
            // Same emptiness rule as the live error path, applied to the scheduled list and
            // controller.
            if (fetchMode != ObjectController.FETCH_MODE_LOCAL
                    && scheduledAdapter.getCount() - (currentScheduledObjectController.isFullyLoaded() ? 0 : 1) == 0) {
                scheduledEmptyView.show();
            }
            notifyEndWSCall();
        }
    };

    /**
     * Set in onAttach only when the host is a FragmentActivity. It is the context for the
     * adapters, the tag menu and the inbox intent.
     */
    private FragmentActivity activity;

    /**
     * The current live and scheduled controllers always point at entries of the two maps below,
     * and every fetch, page and count reads through them.
     */
    private LobbyLiveEventsObjectController currentLiveObjectController;
    private LobbyCustomItemObjectController customItemObjectController;
    private LobbyScheduledEventsObjectController currentScheduledObjectController;
    /**
     * Keyed by tag string. The unfiltered controller sits under the localized button_filter label,
     * so a real tag equal to that label would reuse the unfiltered controller.
     */
    private Map<String, LobbyLiveEventsObjectController> liveObjectControllerMap;
    private Map<String, LobbyScheduledEventsObjectController> scheduledObjectControllerMap;

    private TopNavigationBar topNavigationBar;
    /**
     * Taken from the tag menu in setupMenu and stays null until the menu reports it has filters.
     */
    ImageButton tagMenuFilterButton;
    TagMenu tagMenuFilter;
    List<LobbyTagMenuItem> tagsFilter;
    QuickActionItem actionSelect;
    QuickAction filterAction;

    private PullToRefreshScrollView mPullRefreshScrollView;
    private HorizontalListView liveList;
    private TextView liveTv;
    private HorizontalListView customList;
    private HorizontalListView scheduledList;
    private TextView scheduledTv;

    private EmptyView scheduledEmptyView;
    private EmptyView liveEmptyView;

    private SpecificLobbyLiveAdapter liveAdapter;
    private SpecificLobbyScheduledAdapter scheduledAdapter;
    private SpecificLobbyCustomAdapter customAdapter;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        liveObjectControllerMap = new HashMap<String, LobbyLiveEventsObjectController>();
        scheduledObjectControllerMap = new HashMap<String, LobbyScheduledEventsObjectController>();

        // The same button_filter key is used here, on a null tag selection and in onDestroyView to
        // get back to the unfiltered controllers.
        liveObjectControllerMap.put(getString(R.string.button_filter), new LobbyLiveEventsObjectController());
        scheduledObjectControllerMap.put(getString(R.string.button_filter), new LobbyScheduledEventsObjectController());

        customItemObjectController = new LobbyCustomItemObjectController();

        currentLiveObjectController = liveObjectControllerMap.get(getString(R.string.button_filter));
        currentScheduledObjectController = scheduledObjectControllerMap.get(getString(R.string.button_filter));
    }

    /**
     * Runs only from onTagMenuReady. When the tag menu has no filters, the navigation bar gets
     * neither the filter button nor the inbox button.
     */
    private void setupMenu() {
        // Setup navigation bar
        if (tagMenuFilter.hasFilters()) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Shows the tag menu anchored at the tapped button.
                    tagMenuFilter.show(v);
                }
            };
            tagMenuFilterButton = tagMenuFilter.getTagMenuImageButton();
            tagMenuFilterButton.setOnClickListener(listener);

            topNavigationBar.setRightImageButton(tagMenuFilterButton);
            View.OnClickListener inboxListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the attached activity as the intent context.
                    Intent i = new Intent(activity, CarnivalStreamActivity.class);
                    startActivity(i);
                }
            };

            topNavigationBar.setLeftImageButton(R.drawable.ic_action_inbox, inboxListener);
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment framework adds the returned
        // root itself.
        RelativeLayout rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_lobby, container, false);

        topNavigationBar = (TopNavigationBar) rootLayout.findViewById(R.id.fanzone_top_navigation_bar);

        customList = (HorizontalListView) rootLayout.findViewById(R.id.lobby_custom_horizontal_list);
        scheduledList = (HorizontalListView) rootLayout.findViewById(R.id.lobby_scheduled_horizontal_list);
        liveList = (HorizontalListView) rootLayout.findViewById(R.id.lobby_live_horizontal_list);

        liveEmptyView = (EmptyView) rootLayout.findViewById(R.id.lobby_live_empty_view);
        liveTv = (TextView) rootLayout.findViewById(R.id.lobby_live_count_txt);
        scheduledTv = (TextView) rootLayout.findViewById(R.id.lobby_scheduled_count_txt);

        scheduledEmptyView = (EmptyView) rootLayout.findViewById(R.id.lobby_scheduled_empty_view);

        liveEmptyView.setType(EmptyView.EmptyViewType.LobbyLive);
        scheduledEmptyView.setType(EmptyView.EmptyViewType.LobbyScheduled);

        customAdapter = new SpecificLobbyCustomAdapter(activity);
        scheduledAdapter = new SpecificLobbyScheduledAdapter(activity);
        liveAdapter = new SpecificLobbyLiveAdapter(activity);

        // Each list starts with a loader cell, so a loading cell shows before the first result
        // arrives.
        customAdapter.setHasLoader(true);
        scheduledAdapter.setHasLoader(true);
        liveAdapter.setHasLoader(true);

        customList.setAdapter(customAdapter);
        customList.setOnItemClickListener(customAdapter);
        // Scrolling to the last item requests the next page. Later pages of the custom list arrive
        // through the same callback, which sets the adapter from the result.
        customList.setOnLastItemVisible(new HorizontalListView.OnLastItemVisible() {
            @Override
            public void onLastItemVisible() {
                customItemObjectController.fetchNextPage(mCustomCallback);
            }
        });

        liveList.setAdapter(liveAdapter);
        liveList.setOnItemClickListener(liveAdapter);
        liveList.setOnLastItemVisible(new HorizontalListView.OnLastItemVisible() {
            @Override public void onLastItemVisible() {
                // Reads the field at scroll time, so after a tag switch it pages the newly
                // selected controller.
                currentLiveObjectController.fetchNextPage(mLiveCallback);
            }
        });

        scheduledList.setAdapter(scheduledAdapter);
        scheduledList.setOnItemClickListener(scheduledAdapter);
        scheduledList.setOnLastItemVisible(new HorizontalListView.OnLastItemVisible() {
            @Override public void onLastItemVisible() {
                currentScheduledObjectController.fetchNextPage(mScheduledCallback);
            }
        });

        // Setup refresh layout
        mPullRefreshScrollView = (PullToRefreshScrollView) rootLayout.findViewById(R.id.pull_refresh_scrollview);

        mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_pull_text));
        mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.pull_to_refresh_release_text));
        mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_text));
        mPullRefreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(
                R.drawable.sydetec_common_refresh_arrow));

        // Refreshes use the fetchFirstPage overload without a fetch mode, unlike the initial load
        // below, which asks for FETCH_MODE_BOTH.
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                customItemObjectController.fetchFirstPage(mCustomCallback);
                currentLiveObjectController.fetchFirstPage(mLiveCallback);
                currentScheduledObjectController.fetchFirstPage(mScheduledCallback);
            }
        });

        // FETCH_MODE_BOTH lets a callback run for local data as well as remote data. The fetchMode
        // checks in the callbacks keep a local result from showing an empty view on the live list.
        currentLiveObjectController.fetchFirstPage(ObjectController.FETCH_MODE_BOTH, mLiveCallback);
        currentScheduledObjectController.fetchFirstPage(ObjectController.FETCH_MODE_BOTH, mScheduledCallback);
        customItemObjectController.fetchFirstPage(ObjectController.FETCH_MODE_BOTH, mCustomCallback);

        // Built after the initial fetches. setupMenu waits for onTagMenuReady, because it needs to
        // know whether the menu has filters.
        tagMenuFilter = new TagMenu(activity, TagMenu.TagType.LOBBY);
        tagMenuFilter.setOnTagMenuChangeListener(new TagMenu.OnTagMenuChangeListener() {
            @Override public void onTagMenuSelection(AbstractTagMenuItem leaderboardTagMenuItem) {

                // Reuses the cached controller for a tag, or creates one, sets its tag filter and
                // caches it. A second pick of the same tag gets the same controller instance back.
                // A null selection returns to the unfiltered pair.
                if (leaderboardTagMenuItem != null) {
                    String tagFilter = leaderboardTagMenuItem.getTag();

                    if (liveObjectControllerMap.containsKey(tagFilter)) {
                        currentLiveObjectController = liveObjectControllerMap.get(tagFilter);
                    } else {
                        currentLiveObjectController = new LobbyLiveEventsObjectController();
                        currentLiveObjectController.setTagFilter(tagFilter);
                        liveObjectControllerMap.put(tagFilter, currentLiveObjectController);
                    }

                    if (scheduledObjectControllerMap.containsKey(tagFilter)) {
                        currentScheduledObjectController = scheduledObjectControllerMap.get(tagFilter);
                    } else {
                        currentScheduledObjectController = new LobbyScheduledEventsObjectController();
                        currentScheduledObjectController.setTagFilter(tagFilter);
                        scheduledObjectControllerMap.put(tagFilter, currentScheduledObjectController);
                    }
                } else {
                    currentLiveObjectController = liveObjectControllerMap.get(getString(R.string.button_filter));
                    currentScheduledObjectController = scheduledObjectControllerMap.get(getString(R.string.button_filter));
                }

                // Refetches first pages after the swap. The success callbacks read from the new
                // current controllers, so the adapters switch to the new filter's data.
                currentLiveObjectController.fetchFirstPage(mLiveCallback);
                currentScheduledObjectController.fetchFirstPage(mScheduledCallback);
            }

            @Override public void onTagMenuReady() {
                setupMenu();
            }
        });

        return rootLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Points back at the unfiltered controllers when the view is destroyed, since the next
        // view builds a new tag menu with no selection. The maps and their cached controllers are
        // kept.
        currentLiveObjectController = liveObjectControllerMap.get(getString(R.string.button_filter));
        currentScheduledObjectController = scheduledObjectControllerMap.get(getString(R.string.button_filter));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Null until onCreateView has run.
        if (topNavigationBar != null) {
            topNavigationBar.setTitle(getString(R.string.lobby_title));
        }
        // Logs a page view on every start, not only on the first one.
        sendAnalytics();
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // For any other host type, the field keeps its previous value.
        if (activity instanceof FragmentActivity) {
            this.activity = (FragmentActivity) activity;
        }
    }

    /**
     * Shows a trailing "+" while more pages remain, without counting the loader cell. For example,
     * 20 loaded with more to come shows "20+". Each list follows its own controller, whichever
     * list's result triggered the update.
     */
    private void updateEventCount() {
        if (currentLiveObjectController.isFullyLoaded()) {
            liveTv.setText(String.valueOf(liveAdapter.getCount()));
        } else {
            liveTv.setText(String.format("%d+", liveAdapter.getCount() - 1));
        }
        if (currentScheduledObjectController.isFullyLoaded()) {
            scheduledTv.setText(String.valueOf(scheduledAdapter.getCount()));
        } else {
            scheduledTv.setText(String.format("%d+", scheduledAdapter.getCount() - 1));
        }
    }

    /**
     * Ends the refresh only when all three current controllers are idle, so the spinner stays up
     * until the last of the three fetches returns. The sound plays only if a pull refresh was in
     * progress. onRefreshComplete is still called after initial loads and paging.
     */
    private void notifyEndWSCall() {
        if (!currentScheduledObjectController.isSyncing() && !customItemObjectController.isSyncing() && !currentLiveObjectController.isSyncing()) {
            if (mPullRefreshScrollView.isRefreshing()) {
                SoundUtils.playSound(Sydetec.getSharedInstance().getContext(), R.raw.pull_to_refresh);
            }
            mPullRefreshScrollView.onRefreshComplete();
        }
    }

    private void sendAnalytics() {
        Analytics.getInstance().logPageView("/lobby", null);
    }

    private void updateLiveEventWithCurrentObjectController(int fetchMode) {
        // Unchecked cast: the controller's last fetch data is taken as a list of events.
        List<Event> result = (List<Event>) currentLiveObjectController.getLastFetchData();
        liveAdapter.setEvents(result);
        liveAdapter.setHasLoader(!currentLiveObjectController.isFullyLoaded());

        // Recomputes both counters, not just the live one.
        updateEventCount();

        notifyEndWSCall();
        // A remote or combined result shows or hides the empty view by count. A local result can
        // only hide it, so an empty cache does not show the empty state before the remote data
        // comes in.
        if (fetchMode != ObjectController.FETCH_MODE_LOCAL) {
            if (liveAdapter.getCount() > 0) {
                liveEmptyView.hide();
            } else {
                liveEmptyView.show();
            }
        } else {
            if (liveAdapter.getCount() > 0) {
                liveEmptyView.hide();
            }
        }
    }

    private void updateScheduledEventWithCurrentObjectController(int fetchMode) {
        // Unchecked cast of the scheduled controller's last fetch data.
        List<Event> result = (List<Event>) currentScheduledObjectController.getLastFetchData();
        scheduledAdapter.setEvents(result);
        scheduledAdapter.setHasLoader(!currentScheduledObjectController.isFullyLoaded());

        updateEventCount();

        notifyEndWSCall();
        // Unlike the live list, here a local result with zero items also shows the empty view.
        if (fetchMode != ObjectController.FETCH_MODE_LOCAL) {
            if (scheduledAdapter.getCount() > 0) {
                scheduledEmptyView.hide();
            } else {
                scheduledEmptyView.show();
            }
        } else {
            if (scheduledAdapter.getCount() > 0) {
                scheduledEmptyView.hide();
            } else {
                scheduledEmptyView.show();
            }
        }
    }
}
