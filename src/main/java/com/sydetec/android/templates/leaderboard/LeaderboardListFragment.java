/*
 * Shows the leaderboard for a filter tag, fetched through LeaderboardObjectController, in a
 * ListView backed by LeaderboardListAdapter. It owns one leaderboardUsers list shared by reference
 * with the adapter. setLeaderboardData refills that list in sorted order and calls
 * notifyDataSetChanged, so the adapter works out its separator row again. Setting a tag starts a
 * fetch, whether through a constructor, setFilterTag or the state restored in onCreate. Periodic
 * updates are switched on in onStart and off in onStop once a controller exists. Clicks past the
 * separator are mapped back to list indexes and passed to an optional listener.
 */
package com.sydetec.android.templates.leaderboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sydetec.android.components.views.KwEmptyView;
import com.sydetec.android.sdk.analytics.base.Analytics;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.controller.LeaderboardObjectController;
import com.sydetec.android.sdk.controller.base.ObjectController;
import com.sydetec.android.sdk.controller.base.ObjectControllerCallback;
import com.sydetec.android.sdk.managers.LoginManager;
import com.sydetec.android.sdk.model.Leaderboard;
import com.sydetec.android.sdk.model.LeaderboardUser;
import com.sydetec.android.sdk.sort.LeaderboardUserComparator;
import com.sydetec.android.templates.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardListFragment extends Fragment implements AdapterView.OnItemClickListener {

	private static final String LEADERBOARD_TAG = "leaderboardTag";

	private View rootView = null;

	private ListView allListView;

	private LeaderboardListAdapter adapter;
	/**
	 * The same object is handed to the adapter. It is cleared and refilled in place, never
	 * reassigned, or the adapter would keep showing the old list.
	 */
	private List<LeaderboardUser> leaderboardUsers;
	private Comparator<LeaderboardUser> leaderboardUsersComparator;
	private int emptyMessageResId = R.string.kw_leaderboard_list_empty_message;
	private int emptyImageResId = R.drawable.sydetec_leaderboard_empty_icon;
	private KwEmptyView emptyView;
	private String filterTag = null;
	private LeaderboardObjectController leaderboardObjectController;

	private OnLeaderboardUserClickListener onLeaderboardUserClickListener = null;

	/**
	 * Default scope: the top 5 players, plus 2 above and 3 below the logged-in user.
	 */
	private int numberOfTopPlayers = 5;
	private int numberAbovePlayer = 2;
	private int numberBelowPlayer = 3;
	/**
	 * Changed only through setShowRank. It reaches the adapter only in setResultsScope and
	 * setLeaderboardData.
	 */
	private boolean showRank;

	public LeaderboardListFragment() {
		init(null);
	}

	public LeaderboardListFragment(String filterTag) {
		init(filterTag);
	}

	public LeaderboardListFragment(String filterTag, int numberOfTopPlayers, int numberAbovePlayer, int numberBelowPlayer) {
		// Runs before init, while adapter is still null, so only the fields are set; init then
		// builds the adapter from these values.
		setResultsScope(numberOfTopPlayers, numberAbovePlayer, numberBelowPlayer);
		init(filterTag);
	}

	/**
	 * A non-null tag starts a fetch right away, before any view exists. The fetch callback checks
	 * rootView and emptyView for that reason.
	 */
	private void init(String filterTag) {
		leaderboardUsers = new ArrayList<LeaderboardUser>();

		adapter = new LeaderboardListAdapter(leaderboardUsers, numberOfTopPlayers, numberAbovePlayer);

		leaderboardUsersComparator = new LeaderboardUserComparator();

		if (filterTag != null) {
			setFilterTag(filterTag);
		}

	}

	public void setEmptyMessageResId(int emptyMessageResId) {
		this.emptyMessageResId = emptyMessageResId;
	}

	public void setEmptyImageResId(int emptyImageResId) {
		this.emptyImageResId = emptyImageResId;
	}

	public void setFilterTag(String filterTag) {
		this.filterTag = filterTag;
		// Each call may create the controller and start a fetch.
		updateLeaderboardData();
	}

	public void setOnLeaderboardUserClickListener(OnLeaderboardUserClickListener onLeaderboardUserClickListener) {
		this.onLeaderboardUserClickListener = onLeaderboardUserClickListener;
	}

	public void setResultsScope(int numberOfTopPlayers, int numberAbovePlayer, int numberBelowPlayer) {
		this.numberOfTopPlayers = numberOfTopPlayers;
		this.numberAbovePlayer = numberAbovePlayer;
		this.numberBelowPlayer = numberBelowPlayer;
		if (adapter != null) {
			adapter.setResultsScope(numberOfTopPlayers, numberAbovePlayer);
			// Pushes the new scope to the adapter, but the separator stays as it was until the
			// next notifyDataSetChanged.
			adapter.setShowRank(showRank);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.kw_leaderboard_list, container, false);

		emptyView = (KwEmptyView) rootView.findViewById(R.id.kw_leaderboard_list_empty_view);
		// The empty view reads these resource ids only here, so their setters must be called
		// before the view is created.
		emptyView.setMessageResId(emptyMessageResId);
		emptyView.setImageResId(emptyImageResId);

		allListView = (ListView) rootView.findViewById(R.id.kw_leaderboard_list_list_view);
		allListView.setAdapter(adapter);
		allListView.setOnItemClickListener(this);

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String filterTag = null;
		if (savedInstanceState != null) {
			// Restores the tag written in onSaveInstanceState, which starts a new fetch.
			filterTag = savedInstanceState.getString(LEADERBOARD_TAG);
		}
		if (filterTag != null) {
			setFilterTag(filterTag);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (leaderboardObjectController != null)
			leaderboardObjectController.setUpdatesPeriodically(true);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (leaderboardObjectController != null)
			leaderboardObjectController.setUpdatesPeriodically(false);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (onLeaderboardUserClickListener != null) {
			sendAnalytics();

			int realPosition = position;
			// Example: with the separator at 5, a tap on position 7 maps to list index 6. A tap on
			// the separator itself does nothing, although the analytics event has already been
			// sent.
			if (adapter.positionOfNonContiguous != 0) {
				if (adapter.positionOfNonContiguous == position) {
					// Ignore non contiguous indicator
					return;
				} else if (adapter.positionOfNonContiguous < position)
					realPosition -= 1;
			}
			onLeaderboardUserClickListener.onLeaderboardUserClick(leaderboardUsers.get(realPosition));
		}
	}

	private void sendAnalytics() {
		Map<String, String> info = new HashMap<String, String>();
		// The event is logged only when a tag is set, with the logged-in user's id.
		if (filterTag != null) {
			info.put("id", LoginManager.getSharedInstance().getUserId());
			Analytics.getInstance().logEvent("leaderboard.profile", "click", info);
		}
	}

	public void updateLeaderboardData() {
		if (filterTag != null) {
			Log.i(LeaderboardListFragment.class.getSimpleName(), "call updateLeaderboardData()");
			if (leaderboardObjectController == null) {
				// Created once with the first tag. Later tags reuse it through setIdentifier.
				leaderboardObjectController = new LeaderboardObjectController(filterTag);
				leaderboardObjectController.setPeriodicUpdatesTimeInterval(10000L);
			}
			leaderboardObjectController.setResultsScope(numberOfTopPlayers, numberAbovePlayer, numberBelowPlayer);
			leaderboardObjectController.setIdentifier(filterTag);
			// No fetch is started while a sync is still running, so a tag changed during a sync is
			// not fetched until the next call.
			if (!leaderboardObjectController.isSyncing()) {
				leaderboardObjectController.fetchObjectWithMode(ObjectController.FETCH_MODE_BOTH, new ObjectControllerCallback<Leaderboard>() {

					@Override
					public void onSuccess(Leaderboard leaderboard, int fetchMode) {
						if (leaderboard != null) {
							// Drops results for a tag that is no longer current, such as a late
							// reply after setFilterTag switched tags.
							if (!leaderboard.getIdentifier().equals(filterTag))
								return;
							Log.i(this.getClass().getSimpleName(), "call fetchObjectWithMode()");
							final List<LeaderboardUser> users = leaderboard.getLeaderboardUserList();
							if (users != null) {
								setLeaderboardData(leaderboard);
							}

							// Hides the empty view when there is data. The empty view is shown
							// only for results whose fetch mode is FETCH_MODE_REMOTE.
							if (rootView != null && leaderboardUsers.size() > 0) {
								emptyView.hide();
							} else if (emptyView != null && fetchMode == ObjectController.FETCH_MODE_REMOTE) {
								emptyView.show();
							}

							Log.d("debug", "leaderboardusers size " + leaderboardUsers.size());

						}
					}

					@Override
					public void onError(ClientError clientError, int fetchMode) {
						Log.i(this.getClass().getSimpleName(), "call fetchobject onError()");
					}
				});
			}
		}
	}

	private void setLeaderboardData(Leaderboard leaderboard) {
		leaderboardUsers.clear();
		List<LeaderboardUser> leaderboardUsers2 = leaderboard.getLeaderboardUserList();
		// Sorts the leaderboard's own list in place with the comparator before copying it into the
		// shared list.
		Collections.sort(leaderboardUsers2, leaderboardUsersComparator);
		leaderboardUsers.addAll(leaderboardUsers2);
		adapter.setShowRank(showRank);
		// Must come after the refill so that the adapter finds the logged-in user's rank in the
		// new data.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Read back in onCreate so that the fragment fetches the same leaderboard after being
		// recreated.
		outState.putString(LEADERBOARD_TAG, filterTag);
	}

	public interface OnLeaderboardUserClickListener {
		public void onLeaderboardUserClick(LeaderboardUser leaderboardUser);
	}

	public boolean isShowRank() {
		return showRank;
	}

	public void setShowRank(boolean showRank) {
		this.showRank = showRank;
	}
}
