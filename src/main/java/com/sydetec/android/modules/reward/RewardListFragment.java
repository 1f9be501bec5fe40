/*
 * Shows rewards in a pull-to-refresh grid that loads one page at a time and reports taps on a
 * reward to a listener. The lifecycle builds it in order: onAttach keeps the host activity,
 * onCreate builds the adapter and the paging controller, and onCreateView wires the grid to this
 * fragment's refresh and last-item listeners. onStart fetches the first page and installs the item
 * click handler. Every fetch (start, pull, scroll to the end) reports to mCallback, which hands
 * the rewards to postLoad to update the adapter, the last-updated label and the loader cell. A tap
 * first authenticates the user, then passes the reward identifier to OnRewardClickListener.
 */
package com.sydetec.android.modules.reward;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sydetec.android.components.fragment.SydetecDialogFragment;
import com.sydetec.android.modules.SydetecModule;
import com.sydetec.android.modules.R;
import com.sydetec.android.modules.tools.activity.AbstractTabFragmentActivity;
import com.sydetec.android.modules.tools.utils.SydetecAppUtils;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.analytics.base.Analytics;
import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.controller.RewardListObjectController;
import com.sydetec.android.sdk.controller.base.ObjectController;
import com.sydetec.android.sdk.controller.base.ObjectControllerCallback;
import com.sydetec.android.sdk.model.Reward;
import com.sydetec.android.sdk.model.User;
import com.sydetec.android.utils.SoundUtils;

import java.util.Date;
import java.util.List;

/**
 * Display reward list
 *
 */
public class RewardListFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<GridView>, PullToRefreshBase.OnLastItemVisibleListener {
    /**
     * Log tag given to handleUnexpectedException in the click handler and in postLoad.
     */
    private static final String TAG = RewardListFragment.class.getSimpleName();
    /**
     * Given to the host's setCurrentTab in onResume so a tab activity records this tab as the
     * current one.
     */
    public static final String TAB_IDENTIFIER = "Redeem";
    
    // ============ MEMBER ============
    
    private RewardAdapter adapter = null;
    /**
     * Set only when the host is a FragmentActivity, otherwise it stays null; the adapter and the
     * dialog fragment are built with it.
     */
    private FragmentActivity activity = null;
    private SydetecDialogFragment sydetecDialogFragment;
    
    //callback when a reward is clicked
    OnRewardClickListener onRewardClickListener = null;
    
    /**
     * Taps on a reward do nothing while no listener is set.
     */
    public void setOnRewardClickListener(OnRewardClickListener onRewardClickListener) {
    	this.onRewardClickListener = onRewardClickListener;
    }
    
    // ============ MEMBER ============
    
    /**  gridview with pull to refresh capability **/
    private PullToRefreshGridView mPullRefreshGridView = null;    
    /**
     * Built in onCreate with the page size from resources; every fetch goes through it, and its
     * isFullyLoaded decides whether the loader cell stays.
     */
    private RewardListObjectController listController = null;
   
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.fragment_reward, container, false);
        mPullRefreshGridView = (PullToRefreshGridView)layout.findViewById(R.id.pull_refresh_list);
        mPullRefreshGridView.setShowViewWhileRefreshing(true);
        mPullRefreshGridView.setOnLastItemVisibleListener(this);
        mPullRefreshGridView.setOnRefreshListener(this);
        mPullRefreshGridView.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_pull_text));
        mPullRefreshGridView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.pull_to_refresh_release_text));
        mPullRefreshGridView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_text));
        mPullRefreshGridView.setShowIndicator(false);
        // onCreate runs before onCreateView, so the adapter given here already exists.
        mPullRefreshGridView.setAdapter(adapter);
        return layout;
	}

	@Override
	public void onStart() {
		super.onStart();
        // Runs on every start, so coming back to the fragment reloads the first page; the result
        // arrives in mCallback.
        listController.fetchFirstPage(ObjectController.FETCH_MODE_BOTH, mCallback);
        sendAnalytics();
        
        //only setlistener when the view are ready for interaction
        mPullRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
	                final Reward item = adapter.getItem(position);
	                if (item != null) {
	                	// detail page can't be open without valid user.
	                	SydetecModule.authenticateUser(new ClientCallback<User>() {
							
							@Override
							public void onSuccess(User user) {
								// The listener is told only after authentication succeeds; onError
								// is empty, so a failed login drops the tap.
								if (onRewardClickListener!=null){
				                	onRewardClickListener.onRewardClick(item.getIdentifier());
				                }	
							}
							
							@Override
							public void onError(ClientError e) {
							}
						});
	                }
				} catch (Exception e) {
					// Loading error
					SydetecAppUtils.handleUnexpectedException(TAG, "Unable to retrieve selected item", "User interaction error", false, e);
				}
			}
        });
		
	}
	
    /**
     * Report the screen view to analytics
     */
    private void sendAnalytics() {
        Analytics.getInstance().logPageView("/rewards", null);
    }
	
	@Override
    public void onAttach(Activity activity) {
		super.onAttach(activity);
        // For other hosts the field stays null.
        if (activity instanceof FragmentActivity) {
            this.activity = (FragmentActivity) activity;
        }
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onAttach runs before onCreate, so the activity field is already set here when the host
		// is a FragmentActivity.
		adapter = new RewardAdapter(activity);
        // The loader cell shows until postLoad learns from the controller that every page has been
        // fetched.
        adapter.setHasLoader(true);
        int paginationValueRaw;
        paginationValueRaw = getResources().getInteger(R.integer.reward_pagination);
		listController = new RewardListObjectController(paginationValueRaw);
	}
	
	@Override
	public void onResume() {
		// instanceof is false for a null activity, so no cast is attempted before attachment.
		if (activity instanceof AbstractTabFragmentActivity) {
            AbstractTabFragmentActivity act = (AbstractTabFragmentActivity) activity;
            act.setCurrentTab(TAB_IDENTIFIER);
        }
		super.onResume();
	}
	
    /**
     * Put code executed after insert/delete/refresh/...
     *
     * @param list List displayed
     */
    private void postLoad(final List<Reward> list) {
        // Any exception here is reported and swallowed, so it never reaches the controller that
        // called the callback.
        try {
            // null comes from onError: the rewards already shown stay, but the refresh still
            // completes and the loader flag is still updated.
            if (list != null) {
               adapter.setRewards(list);
            }
            String lastUpdate = getString(R.string.pull_to_refresh_last_update_text);
            // The label is the resource text, a space, then today's date in the locale's medium
            // date format.
            lastUpdate += " " + DateFormat.getMediumDateFormat(getActivity()).format(new Date(System.currentTimeMillis()));
            mPullRefreshGridView.getLoadingLayoutProxy().setLastUpdatedLabel(lastUpdate);
            // Runs for every result, including next-page loads and errors, so the pull indicator
            // is never left spinning.
            mPullRefreshGridView.onRefreshComplete();
            // While the controller still has pages, the loader cell stays, and reaching the last
            // item asks for the next page.
            adapter.setHasLoader(!listController.isFullyLoaded());
        } catch (Exception e) {
            // Loading error
            SydetecAppUtils.handleUnexpectedException(TAG, "Unable to perform post load operation", "Internal error", false, e);
        }
    }

    /**
     * Callback to receive list data
     */
    private ObjectControllerCallback<List<Reward>> mCallback = new ObjectControllerCallback<List<Reward>>() {
        
		@Override
		public void onSuccess(List<Reward> result, int fetchMode) {
            // The sound plays only for a pull refresh; this check must come before postLoad, whose
            // onRefreshComplete ends the refreshing state.
            if (mPullRefreshGridView.isRefreshing()) {
				SoundUtils.playSound(Sydetec.getSharedInstance().getContext(), R.raw.pull_to_refresh);
            }
		    postLoad(result);
		}
		
		@Override
		public void onError(ClientError error, int fetchMode) {
		    postLoad(null);
		}
    };

    /**
     * Called when the user has pulled the list
     */
    @Override
    public void onRefresh(PullToRefreshBase<GridView> refreshView) {
        // Unlike onStart, no fetch mode is passed here.
        listController.fetchFirstPage(mCallback);
    }

    /**
     * Call when the last list item is visible (load next page)
     */
    @Override
    public void onLastItemVisible() {
        // Called each time the last item becomes visible; the controller decides whether another
        // page is fetched.
        listController.fetchNextPage(mCallback);
    }
    
    
    /**
     * Get the single sydetec dialog fragment instance.
     * @return the dialog fragment, created on first call
     */
    public SydetecDialogFragment getSydetecDialogFragment() {
    	// Created lazily with the activity from onAttach, so later calls return the same instance.
    	if (sydetecDialogFragment == null) {
    		sydetecDialogFragment = new SydetecDialogFragment(activity);
    	}
    	return sydetecDialogFragment;
    }
    
    
    /**
     * Reward Click callback
     *
     */
    public interface OnRewardClickListener {
    	public void onRewardClick(String rewardId);
    }
}
