/*
 * Hosts two leaderboard list fragments, one for friends and one for all users, and switches
 * between them with a two-segment control, acting as both the control's data source and its
 * delegate. Listeners set before the view exists are kept in fields and pushed to the child
 * fragments once onCreateView finds them, while later setter calls forward straight to whichever
 * children exist. Selecting a segment hides one child and shows the other in a single transaction.
 * onDestroyView removes both children unless the activity is finishing or changing configuration.
 */
package com.sydetec.android.templates.leaderboard;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydetec.android.components.controls.segmentedcontrol.SegmentedControl;
import com.sydetec.android.components.controls.segmentedcontrol.SegmentedControlDataSource;
import com.sydetec.android.components.controls.segmentedcontrol.SegmentedControlDelegate;
import com.sydetec.android.templates.R;
import com.sydetec.android.templates.friends.FriendsLeaderboardFragment;

/** Displays a segmented controller with two segments.
 *  Both those segments will display a leaderboard list (through fragments), one linked to friends and one to all users.
 * */
public class LeaderboardSegmentedFragment extends Fragment implements SegmentedControlDataSource, SegmentedControlDelegate {

    private SegmentedControl segmentedControl = null;
    private LeaderboardListFragment leaderboardListFragment;
    /**
     * Kept so it can be applied to children found by a later onCreateView, and also forwarded at
     * once by its setter.
     */
    private LeaderboardListFragment.OnLeaderboardUserClickListener onLeaderboardUserClickListener;
    private FriendsLeaderboardFragment friendsLeaderboardFragment;
    /**
     * Only the friends child receives this listener; it is stored for the same reason as the user
     * click listener.
     */
    private View.OnClickListener searchFriendsListener;
    private View rootView;
    /**
     * Set between onAttach and onDetach; onDestroyView reads it to check the finishing and
     * configuration-change state.
     */
    private FragmentActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a FragmentActivity, otherwise attaching throws
        // ClassCastException.
        this.activity = (FragmentActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        rootView = inflater.inflate(R.layout.kw_leaderboard_segmented, container, false);

        // Initialize fragments
        friendsLeaderboardFragment = (FriendsLeaderboardFragment) getFragmentManager().findFragmentById(R.id.kw_friend_leaderboard_fragment);
        // Either lookup can return null when no fragment is registered under that id, which is why
        // every use below is guarded.
        leaderboardListFragment = (LeaderboardListFragment) getFragmentManager().findFragmentById(R.id.kw_leaderboard_fragment);

        // Update fragments if needed
        if (friendsLeaderboardFragment != null) {
            // Reapplies listeners that may have been set before these children were found.
            if (onLeaderboardUserClickListener != null) friendsLeaderboardFragment.setOnLeaderboardUserClickListener(onLeaderboardUserClickListener);
            if (searchFriendsListener != null) friendsLeaderboardFragment.setSearchFriendsListener(searchFriendsListener);
        }
        if (leaderboardListFragment != null && onLeaderboardUserClickListener != null) leaderboardListFragment.setOnLeaderboardUserClickListener(onLeaderboardUserClickListener);

        // Setup segments
        segmentedControl = (SegmentedControl)rootView.findViewById(R.id.leaderboard_segmented_control);
        segmentedControl.setDataSource(this);
        segmentedControl.setDelegate(this);
        // Builds the segments from getSegmentCount and getSegmentTitle, so the data source must be
        // set first.
        segmentedControl.refreshUI();
        segmentedControl.setSelectedSegment(0);
        // Calling the delegate directly runs the hide/show transaction for segment 0 at creation,
        // leaving the friends list visible and the global list hidden.
        segmentedControl.getDelegate().onSegmentSelected(0);

        return rootView;
    }

    /**
     * Forwarded only, never stored, so a call made before onCreateView has found the children has
     * no effect.
     */
    public void setFilterTag(String tag) {
        if (friendsLeaderboardFragment != null) friendsLeaderboardFragment.setFilterTag(tag);
        if (leaderboardListFragment != null) leaderboardListFragment.setFilterTag(tag);
    }

    public void setSearchFriendsListener(View.OnClickListener onClickListener) {
        this.searchFriendsListener = onClickListener;
        if (friendsLeaderboardFragment != null) friendsLeaderboardFragment.setSearchFriendsListener(onClickListener);
    }

    /**
     * Only the global list receives the scope; it is not stored, so it must be set after
     * onCreateView.
     */
    public void setResultsScope(int topNumber, int beforeNumber, int afterNumber) {
        if (leaderboardListFragment != null) leaderboardListFragment.setResultsScope(topNumber, beforeNumber, afterNumber);
    }

    public void setOnLeaderboardUserClickListener(LeaderboardListFragment.OnLeaderboardUserClickListener onLeaderboardUserClickListener) {
        this.onLeaderboardUserClickListener = onLeaderboardUserClickListener;
        if (leaderboardListFragment != null) leaderboardListFragment.setOnLeaderboardUserClickListener(onLeaderboardUserClickListener);
        if (friendsLeaderboardFragment != null) friendsLeaderboardFragment.setOnLeaderboardUserClickListener(onLeaderboardUserClickListener);
    }

    @Override
    public int getSegmentCount() {
        return 2;
    }

    @Override
    public String getSegmentTitle(int position) {
        // Position 0 gets the friends title and every other position gets the all-users title.
        return (position == 0) ? getString(R.string.kw_leaderboard_list_segmented_control_friends_title) : getString(R.string.kw_leaderboard_list_segmented_control_all_title);
    }

    @Override
    public void onSegmentSelected(int segmentIndex) {
        // Index 0 shows the friends list and hides the global one, any other index does the
        // reverse, and both changes are committed in one transaction.
        boolean showFriend = (segmentIndex == 0);

        FragmentTransaction tr = getFragmentManager().beginTransaction();
        if (showFriend) {
            tr.hide(leaderboardListFragment);
            tr.show(friendsLeaderboardFragment);
        }
        else {
            tr.hide(friendsLeaderboardFragment);
            tr.show(leaderboardListFragment);
        }
        tr.commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The children are removed unless the activity is finishing or being recreated for a
        // configuration change, so the next onCreateView does not find the old instances still
        // registered under the same ids.
        if (!this.activity.isFinishing() && !this.activity.isChangingConfigurations()) {
            if (leaderboardListFragment != null) {
                activity.getSupportFragmentManager().beginTransaction().remove(leaderboardListFragment).commit();
            }

            if (friendsLeaderboardFragment != null) {
                activity.getSupportFragmentManager().beginTransaction().remove(friendsLeaderboardFragment).commit();
            }
        }
    }
}
