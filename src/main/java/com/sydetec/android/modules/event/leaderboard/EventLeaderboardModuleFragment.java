/*
 * Runs the event leaderboard screen: it inflates one of two layouts based on the enable_friends
 * flag, then finds the scoreboard and either a segmented or a plain leaderboard list fragment by
 * id in the activity's fragment manager. It configures the list with the top/above/below result
 * scope, a user-click handler and the event identifier as filter tag. The three counts come first
 * from the custom constructor or saved state, and otherwise from integer resources, with the
 * defaults kept if the resource read fails. Every real-time event callback except the games update
 * goes through setEvent, which pushes the event to whichever child fragments were found. The
 * activity stored in onAttach must be present before onCreateView runs.
 */
package com.sydetec.android.modules.event.leaderboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.sydetec.android.components.fragment.SydetecDialogFragment;
import com.sydetec.android.components.navigationbar.TopNavigationBar;
import com.sydetec.android.modules.R;
import com.sydetec.android.modules.event.AbstractEventModuleFragment;
import com.sydetec.android.modules.event.ITooltip;
import com.sydetec.android.modules.event.PhoneEventMenuModuleActivity;
import com.sydetec.android.modules.profile.UserProfileModuleFragment;
import com.sydetec.android.modules.tools.activity.SingleFragmentTopBarActivity;
import com.sydetec.android.sdk.model.AbstractGame;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.sdk.model.LeaderboardUser;
import com.sydetec.android.sdk.timeline.EventRealTimeController;
import com.sydetec.android.templates.event.scoreboard.ScoreboardFragment;
import com.sydetec.android.templates.friends.FriendsSearchFragment;
import com.sydetec.android.templates.leaderboard.LeaderboardListFragment;
import com.sydetec.android.templates.leaderboard.LeaderboardSegmentedFragment;

import java.util.Collection;

public class EventLeaderboardModuleFragment extends AbstractEventModuleFragment implements ITooltip {

    public static final String LEADERBOARD_TAG = "LEADERBOARD_TAG";
    /**
     * Bundle key for the three counts, saved as an int array in the order top, above, below.
     */
    private static final String TOP_ABOVE_BELOW_PLAYERS = "TOP_ABOVE_BELOW_PLAYERS";

    private View layoutView = null;
    private LeaderboardSegmentedFragment leaderboardListFragmentSegmented = null;
    private LeaderboardListFragment leaderboardListFragment = null;
    private ScoreboardFragment scoreboardFragment = null;
    /**
     * Defaults used only when neither the custom constructor, saved state nor a successful
     * resource read replaces them, e.g. a failed read leaves 5/2/3.
     */
    private int numberOfTopPlayers = 5;
    private int numberAbovePlayer = 2;
    private int numberBelowPlayer = 3;
    /**
     * Once this is true, loadTopAboveBelowPlayerNumbers does nothing. The custom constructor sets
     * it, and so do a successful resource read and a restore of saved counts, so resources are
     * read at most once.
     */
    private boolean customTopAboveBelowPlayers = false;
    /**
     * Set in onAttach and cleared in onDetach; onCreateView and getSydetecDialogFragment read it,
     * so both rely on the fragment being attached.
     */
    private FragmentActivity activity;
    private SydetecDialogFragment sydetecDialogFragment;

    /**
     * Null until onCreateView runs, and stays null when the inflated layout has no navigation bar
     * view.
     */
    private TopNavigationBar topNavigationBar;

    public EventLeaderboardModuleFragment(){
	super();
    }

    /**
     * Marks the counts as custom so resources are never read; onSaveInstanceState carries them
     * over when the system recreates the fragment with the no-arg constructor.
     */
    public EventLeaderboardModuleFragment(int numberOfTopPlayers,
	    int numberAbovePlayer, int numberBelowPlayer) {
	super();
	this.numberOfTopPlayers = numberOfTopPlayers;
	this.numberAbovePlayer = numberAbovePlayer;
	this.numberBelowPlayer = numberBelowPlayer;
	customTopAboveBelowPlayers = true;
    }    

    /**
     * Reads the three resource integers in turn. If one throws, the flag stays false and earlier
     * reads have already been stored, e.g. a failure on the second read leaves top from resources
     * and above/below at their previous values, and the next call tries again.
     */
    private void loadTopAboveBelowPlayerNumbers(){
	// since there is no custom setting for leaderboard user positions load the default values from resources
	if(!customTopAboveBelowPlayers){
	    try{
		numberOfTopPlayers = getResources().getInteger(R.integer.number_of_top_players);
		numberAbovePlayer = getResources().getInteger(R.integer.number_of_before_players);
		numberBelowPlayer = getResources().getInteger(R.integer.number_of_after_players);
		// Reached only after all three reads succeed, so a partial read is retried next time.
		customTopAboveBelowPlayers = true;
	    } catch(Exception e){
		e.printStackTrace();
	    }
	}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
        // The flag picks both the layout and the list fragment type; both layouts use the same
        // list id, so the cast below must match the layout chosen here.
        boolean enableFriends = getResources().getBoolean(R.bool.enable_friends);
        if(enableFriends){
            layoutView = inflater.inflate(R.layout.kw_event_top_players_module_with_friends,container,false);
        } else {
            layoutView = inflater.inflate(R.layout.kw_event_top_players_module,container,false);
        }
	
	// Looked up in the activity's support fragment manager through the field stored in onAttach,
	// not through a child fragment manager.
	scoreboardFragment = (ScoreboardFragment) activity.getSupportFragmentManager().findFragmentById(R.id.top_player_scoreboard_fragment);

	if(this.getEvent() != null){
	    scoreboardFragment.setEvent(this.getEvent());
	}

        // Without an activity, no list fragment is configured and both list fields stay null, so
        // setEvent and onDestroyView skip them.
        if(getActivity() != null){
            if (enableFriends) {
                leaderboardListFragmentSegmented = (LeaderboardSegmentedFragment) getActivity()
                        .getSupportFragmentManager()
                        .findFragmentById(R.id.top_players_event_leaderboard_list);
                
                // populate numbers for top-above-below player positions
                loadTopAboveBelowPlayerNumbers();
                
                // set leaderboard scope for showing user
                leaderboardListFragmentSegmented.setResultsScope(numberOfTopPlayers, numberAbovePlayer, numberBelowPlayer);
                
                leaderboardListFragmentSegmented.setOnLeaderboardUserClickListener(new LeaderboardListFragment.OnLeaderboardUserClickListener() {
                    @Override
                    public void onLeaderboardUserClick(LeaderboardUser user) {
                        showUserProfile(user);
                    }
                });

                // Only the segmented list has a friends search entry point; it pushes a search
                // fragment onto the shared dialog fragment.
                leaderboardListFragmentSegmented.setSearchFriendsListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFacebookFriends();
                    }
                });

                // With no event yet, the filter tag is left unset until setEvent supplies it.
                Event e = this.getEvent();
                if(e != null){
                    leaderboardListFragmentSegmented.setFilterTag(e.getIdentifier()); 
                }
            } else {
                // Same configuration as the segmented branch, without the friends search listener.
                leaderboardListFragment = (LeaderboardListFragment) getActivity()
                        .getSupportFragmentManager()
                        .findFragmentById(R.id.top_players_event_leaderboard_list);
                
                // populate numbers for top-above-below player positions
                loadTopAboveBelowPlayerNumbers();
                
                // set leaderboard scope for showing user
                leaderboardListFragment.setResultsScope(numberOfTopPlayers, numberAbovePlayer, numberBelowPlayer);
                
                leaderboardListFragment.setOnLeaderboardUserClickListener(new LeaderboardListFragment.OnLeaderboardUserClickListener() {
                    @Override
                    public void onLeaderboardUserClick(LeaderboardUser user) {
                        showUserProfile(user);
                    }
                });

                Event e = this.getEvent();
                if(e != null){
                    leaderboardListFragment.setFilterTag(e.getIdentifier());
                }

            }
        }

        // The bar is optional in the layout; every use below is guarded against null.
        topNavigationBar = (TopNavigationBar) layoutView.findViewById(R.id.sydetec_top_navigation_bar);

        if (topNavigationBar != null) {
            topNavigationBar.setTitle(this.getString(R.string.kw_event_menu_leaderboard));
            
            // Only inside the phone menu activity is its menu button placed in the bar's right
            // slot.
            if (activity != null && activity instanceof PhoneEventMenuModuleActivity) {
                PhoneEventMenuModuleActivity phoneEventMenuModuleActivity = (PhoneEventMenuModuleActivity) activity;
                ImageButton imageButton = phoneEventMenuModuleActivity.getMenuButton();
                topNavigationBar.setRightImageButton(imageButton);
            }
        }

        return layoutView;
    }
    
    /**
     * Passes the event on to the leaderboard and scoreboard fragments.
     * @param event
     */
    @Override
    public void setEvent(Event event) {
	super.setEvent(event);	
	// A null event is still stored through super, but the children keep their previous filter tag
	// and event. Before onCreateView the child fields are null, so only super stores the event,
	// and onCreateView reads it back with getEvent.
	if(event != null){
	    if(leaderboardListFragmentSegmented != null){
		leaderboardListFragmentSegmented.setFilterTag(event.getIdentifier());
	    }

	    if(leaderboardListFragment != null){
		leaderboardListFragment.setFilterTag(event.getIdentifier());
	    }

	    if(scoreboardFragment != null){
		scoreboardFragment.setEvent(event);
	    }
	}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The system recreates the fragment through the no-arg constructor, so the counts it held
	// come back from the saved state.
	int[] numbers = savedInstanceState == null ? null : savedInstanceState.getIntArray(TOP_ABOVE_BELOW_PLAYERS);
	// The array is expected to hold three entries in the order written by onSaveInstanceState.
	if(numbers != null){
	    numberOfTopPlayers = numbers[0];
	    numberAbovePlayer = numbers[1];
	    numberBelowPlayer = numbers[2];
	    customTopAboveBelowPlayers = true;
	}
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	// Counts are saved only once they are fixed; after a failed resource read nothing is saved and
	// the recreated fragment reads resources again.
	if(customTopAboveBelowPlayers){
	    outState.putIntArray(TOP_ABOVE_BELOW_PLAYERS, new int[]{numberOfTopPlayers, numberAbovePlayer, numberBelowPlayer});
	}
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // While the activity is finishing or being recreated for a configuration change, removal
        // is skipped. Otherwise the child fragments found in the activity's fragment manager are
        // removed together in one transaction when this view goes.
        if(!this.getActivity().isFinishing() && !this.getActivity().isChangingConfigurations()){
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

            if(leaderboardListFragmentSegmented != null){
                fragmentTransaction.remove(leaderboardListFragmentSegmented);
            }

            if(leaderboardListFragment != null){
                fragmentTransaction.remove(leaderboardListFragment);
            }

            if(scoreboardFragment != null){
                fragmentTransaction.remove(scoreboardFragment);
            }

            // One commit removes every child that was found, so they leave together.
            fragmentTransaction.commit();
        }
    }

    protected void showUserProfile(LeaderboardUser user){

        // The profile opens in a separate single-fragment activity and receives the clicked user's
        // id as an extra.
        Intent intent = SingleFragmentTopBarActivity.createIntentForFragment(getActivity(), UserProfileModuleFragment.class);
	intent.putExtra(UserProfileModuleFragment.INTENT_KEY_USER_ID, user.getUserId());
    startActivity(intent);
    }

    protected void showFacebookFriends(){
        // A new search fragment is created on each click and pushed onto the same lazily created
        // dialog fragment.
        FriendsSearchFragment friendsLeaderboardSearchFragment = new FriendsSearchFragment();
        getSydetecDialogFragment().pushFragment(friendsLeaderboardSearchFragment);
    }

    @Override
    public void willAttemptCheckinToEvent(EventRealTimeController eventRealTimeController, Event event) {
	// Check-in, period and score callbacks all call setEvent so the filter tag and scoreboard
	// follow the latest event.
	this.setEvent(event);
    }

    @Override
    public void didCheckinToEvent(EventRealTimeController eventRealTimeController, Event event) {
	this.setEvent(event);
    }

    @Override
    public void onResume() {
	super.onResume();
    }

    @Override
    public void didUpdatePeriodForEvent(EventRealTimeController eventRealTimeController, Event event) {
	this.setEvent(event);
    }

    @Override
    public void didUpdateScoresForEvent(EventRealTimeController eventRealTimeController, Event event) {
	this.setEvent(event);
    }

    /**
     * Per-game updates are not handled by this screen.
     */
    @Override
    public void didReceiveUpdateForGames(EventRealTimeController eventRealTimeController, Collection<AbstractGame> games) {
    }

    @Override
    public void onAttach(Activity activity) {
	super.onAttach(activity);
	// The host must be a FragmentActivity; any other activity type makes this cast throw
	// ClassCastException.
	this.activity = (FragmentActivity) activity;
    }
    
    @Override
    public void onDetach() {
	super.onDetach();
	activity = null;
    }
    
    @Override
    public TopNavigationBar getTopNavigationBar() {
        return topNavigationBar;
    }

    @Override
    public boolean isTooltipEnable() {
        // Tooltips are always enabled for this screen.
        return true;
    }

    /**
     * Created on the first call from the stored activity, then reused for every later push.
     */
    public SydetecDialogFragment getSydetecDialogFragment() {
        if (sydetecDialogFragment == null) {
            sydetecDialogFragment = new SydetecDialogFragment(activity);
        }
        return sydetecDialogFragment;
    }
}
