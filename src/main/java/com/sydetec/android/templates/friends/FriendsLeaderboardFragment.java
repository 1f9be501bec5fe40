/*
 * Shows the player's friends leaderboard for a filter tag and, while a Facebook session is open,
 * up to five uninvited social friends to challenge. Leaderboard rows come from a lazily created
 * FriendsLeaderboardObjectController, or from a single placeholder "me" row when LoginManager is
 * not connected. The rows are sorted and copied into the list behind the adapter on the UI thread.
 * A local broadcast receiver, registered in onCreateView and unregistered in onDestroyView, reruns
 * the fetch, the challenge list and the connect-state layout when friends arrive. onStart and
 * onStop turn the controller's periodic updates on and off.
 */
package com.sydetec.android.templates.friends;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.facebook.Session;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.controller.FriendsLeaderboardObjectController;
import com.sydetec.android.sdk.controller.base.ObjectController;
import com.sydetec.android.sdk.controller.base.ObjectControllerCallback;
import com.sydetec.android.sdk.managers.FriendsManager;
import com.sydetec.android.sdk.managers.LoginManager;
import com.sydetec.android.sdk.model.Leaderboard;
import com.sydetec.android.sdk.model.LeaderboardUser;
import com.sydetec.android.sdk.model.User;
import com.sydetec.android.sdk.model.UserSocial;
import com.sydetec.android.sdk.receiver.FriendsReceiver;
import com.sydetec.android.sdk.sort.LeaderboardUserComparator;
import com.sydetec.android.templates.R;
import com.sydetec.android.templates.facebook.FacebookAuthActivity;
import com.sydetec.android.templates.leaderboard.LeaderboardFriendsListAdapter;
import com.sydetec.android.templates.leaderboard.LeaderboardListAdapter;
import com.sydetec.android.templates.leaderboard.LeaderboardListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shows a list of friends, along with a list for challenging other friends. Uses Leaderboard Data.
 */
public class FriendsLeaderboardFragment extends Fragment {

  public static final String TAG = FriendsLeaderboardFragment.class.getSimpleName();
  private static final String LEADERBOARD_TAG = "leaderboardTag";
  private static final int NUMBER_OF_TOP_PLAYERS = 3;
  private static final int NUMBER_ABOVE_PLAYER = 2;
  /**
   * Upper bound for challengeList: loadSocialFriends stops adding at this count and sizes the
   * challenge list to at most this many cells.
   */
  private static final int MAX_CHALLENGE_LIST = 5;
  FriendsReceiver friendsReceiver;
  
  Button searchFriends;

  private ViewGroup notConnectedLayout = null;

  // view for loading data
  private ProgressBar loadingBar;

  /**
   * Leaderboard identifier; while it is null updateLeaderboardData does nothing. It is saved and
   * restored under LEADERBOARD_TAG.
   */
  private String filterTag = null;

  private LeaderboardListFragment.OnLeaderboardUserClickListener onLeaderboardUserClickListener;

  private Comparator<LeaderboardUser> leaderboardUsersComparator;

  /**
   * The same instance is handed to leaderboardAdapter in init, so setLeaderboardData must clear
   * and refill it in place; assigning a new list would leave the adapter showing the old rows.
   */
  private List<LeaderboardUser> userFriendsList = new ArrayList<LeaderboardUser>();
  /**
   * Created on the first fetch made while logged in, so it is null until then; onStart and onStop
   * check for that.
   */
  private FriendsLeaderboardObjectController friendLeaderboardObjectController;

  private LeaderboardListAdapter leaderboardAdapter;

  private ListView friendLeaderboardListView;
  
  private ListView challengeListView;
  private FriendsChallengeListAdapter challengeAdapter;
  /**
   * Shared with challengeAdapter; loadSocialFriends clears and refills this instance rather than
   * replacing it.
   */
  private List<UserSocial> challengeList;

  private Button connectFBBtn;
  
  private android.view.View.OnClickListener searchFriendsListener;

  /**
   * Android recreates fragments through this no-argument constructor, so a tag set through the
   * other constructor comes back only through onCreate's saved state.
   */
  public FriendsLeaderboardFragment() {
    init(null);
  }

  public FriendsLeaderboardFragment(String filterTag) {
    init(filterTag);
  }

  /**
   * Both constructors run this. The receiver is registered in onCreateView, once the views it
   * changes exist, and stays registered until onDestroyView.
   */
  private void init(String filter) {
    filterTag = filter;
    challengeList = new ArrayList<UserSocial>();
    
    // When friends arrive: hide the spinner, refetch the leaderboard, rebuild the challenge list,
    // then reapply the layout. updateContentByConnectState calls updateLeaderboardData again, but
    // that call skips fetching while the controller reports it is syncing.
    friendsReceiver = new FriendsReceiver(new FriendsReceiver.FriendsReceiverInterface() {
      
      @Override
      public void onReceive() {
        Log.d(TAG, "friends receiver received");
        if (loadingBar != null) {
          loadingBar.setVisibility(View.GONE);
        }
        updateLeaderboardData();
        loadSocialFriends();
        updateContentByConnectState();
      }
    });

    leaderboardAdapter = new LeaderboardListAdapter(userFriendsList, NUMBER_OF_TOP_PLAYERS,
        NUMBER_ABOVE_PLAYER);

    leaderboardUsersComparator = new LeaderboardUserComparator();

  }

  /**
   * Fetches at once. onCreate calls this before the view exists, which is why setLeaderboardData
   * checks for a bound view.
   */
  public void setFilterTag(String filterTag) {
    this.filterTag = filterTag;
    
    updateLeaderboardData();
  }
  
  public void setSearchFriendsListener(android.view.View.OnClickListener search_friends) {
    searchFriendsListener = search_friends;
  }

  /**
   * Set the listener required when a leaderboard list cell is clicked
   * 
   * @param onLeaderboardUserClickListener Listener of OnLeaderboardUserClickListener type
   */
  public void setOnLeaderboardUserClickListener(
      LeaderboardListFragment.OnLeaderboardUserClickListener onLeaderboardUserClickListener) {
    this.onLeaderboardUserClickListener = onLeaderboardUserClickListener;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View layout = inflater.inflate(R.layout.kw_friends_leaderboard_list, container, false);


    notConnectedLayout = (ViewGroup) layout.findViewById(R.id.kw_leaderboard_friends_list_not_logged_in);

    loadingBar = (ProgressBar) layout.findViewById(R.id.kw_loading_friends_prgressbar);

    searchFriends = (Button) layout.findViewById(R.id.searchButton);
    // Clicks do nothing until setSearchFriendsListener has supplied a listener.
    searchFriends.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (searchFriendsListener != null) { 
          searchFriendsListener.onClick(v);
        }
        
      }
    });
    
    
    friendLeaderboardListView = (ListView) layout
        .findViewById(R.id.kw_leaderboard_list_friend_list_view);
    friendLeaderboardListView.setAdapter(leaderboardAdapter);

    friendLeaderboardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LeaderboardUser leaderboardUser = (LeaderboardUser) parent.getAdapter().getItem(position);

        // The placeholder row built by getDefaultLeadeboardUser is never reported to the listener.
        if (onLeaderboardUserClickListener != null && leaderboardUser != null
            && !LeaderboardFriendsListAdapter.LEADERBOARD_DEFAULT_USER.equals(leaderboardUser
                .getIdentifier())) {
          onLeaderboardUserClickListener.onLeaderboardUserClick((LeaderboardUser) leaderboardAdapter
              .getItem(position));
        }
      }
    });
    
    challengeListView = (ListView) layout.findViewById(R.id.kw_leaderboard_list_challenge_list_view);
    // No Sydetec friends list is given here, unlike the search screen.
    challengeAdapter = new FriendsChallengeListAdapter(challengeList, null, getActivity());
    challengeListView.setAdapter(challengeAdapter); 
    challengeListView.setOnItemClickListener(challengeAdapter);
    
    connectFBBtn = (Button) layout.findViewById(R.id.connectFBButton);
    
    // Applied before the receiver is registered, so the layout is correct even if no friends
    // broadcast ever arrives.
    updateContentByConnectState();

    LocalBroadcastManager.getInstance(Sydetec.getSharedInstance().getContext()).registerReceiver(
        friendsReceiver, friendsReceiver.getIntentFilter());

    return layout;
  }

  /**
   * Refreshes the leaderboard, then shows either the connect-to-Facebook layout or the search
   * button and challenge list, depending on isFacebookConnected.
   */
  private void updateContentByConnectState() {
    updateLeaderboardData();
    
    if (isFacebookConnected() == false) {
      // not connected, change content
    	searchFriends.setVisibility(View.GONE);
    	challengeListView.setVisibility(View.GONE);
        notConnectedLayout.setVisibility(View.VISIBLE);
        
        
        // setOnClickListener replaces any earlier listener, so repeated calls do not stack
        // handlers. Request code 222 is the one onActivityResult checks.
        connectFBBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), FacebookAuthActivity.class);
	            startActivityForResult(intent, 222);
				
			}
		});

      } else {
    	searchFriends.setVisibility(View.VISIBLE);
    	// The spinner shows and search stays disabled until FriendsManager reports friends
    	// fetched. The receiver later calls back into this method, which then hides the spinner
    	// and enables search.
    	searchFriends.setEnabled(false);
    	  
        notConnectedLayout.setVisibility(View.GONE);
        challengeListView.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
        
        
        
        if(FriendsManager.getSharedManager().isFriendsFetched()) {
        	loadingBar.setVisibility(View.GONE);
        	searchFriends.setEnabled(true);
        	
            loadSocialFriends();
         }
      }
  }

  /**
   * Gives the leaderboard list a fixed height equal to its rows: cell count times cell height,
   * less the shortfall of the non-contiguous cell when the adapter reports one at a position above
   * 0. Example: 6 cells of 60px with a 20px non-contiguous cell gives 6×60 − (60−20) = 320px.
   */
  private void updateFriendListSize() {
	    if (leaderboardAdapter != null) {
	      int leaderboardCellCount = leaderboardAdapter.getCount();
	      int leadernoardCellHeight = getResources().getDimensionPixelSize(
	          R.dimen.kw_leaderboard_list_cell_height);
	      int offset = 0;

	      if (leaderboardAdapter.positionOfNonContiguous > 0) {
	        int leadernoardNonContiguousCellHeight = getResources().getDimensionPixelSize(
	            R.dimen.kw_leaderboard_list_noncontiguous_cell_height);
	        offset = (leadernoardCellHeight - leadernoardNonContiguousCellHeight);
	      }

	      int listViewHeight = (leaderboardCellCount * leadernoardCellHeight) - offset;

	      LinearLayout.LayoutParams friendsListViewParam = new LinearLayout.LayoutParams(
	          LinearLayout.LayoutParams.MATCH_PARENT, listViewHeight);
	      friendsListViewParam.setMargins(0, 0, 0,
	          getResources().getDimensionPixelSize(R.dimen.kw_friend_list_margin));
	      friendLeaderboardListView.setLayoutParams(friendsListViewParam);
	    }
	    
	  
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Restores the tag written by onSaveInstanceState; setFilterTag then starts a fetch before
    // onCreateView has run.
    String filterTag = null;
    if (savedInstanceState != null) {
      filterTag = savedInstanceState.getString(LEADERBOARD_TAG);
    }

    if (filterTag != null) {
      setFilterTag(filterTag);
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    // Only a controller that already exists is switched on here. One created later by
    // updateLeaderboardData is not switched on by this method.
    if (friendLeaderboardObjectController != null) {
      friendLeaderboardObjectController.setUpdatesPeriodically(true);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onStop() {
    super.onStop();

    if (friendLeaderboardObjectController != null) {
      friendLeaderboardObjectController.setUpdatesPeriodically(false);
    }
  }

  /**
   * Does nothing without a tag. When not logged in, it shows only the placeholder row. Otherwise
   * it reuses one controller with a 10000 ms (10 s) update interval, sets the current tag on it on
   * every call so a changed tag takes effect, and starts no new fetch while one is syncing.
   */
  public void updateLeaderboardData() {
    if (filterTag != null) {
      Log.i(FriendsLeaderboardFragment.class.getSimpleName(), "call updateLeaderboardData()");
      if (!LoginManager.getSharedInstance().isConnected()) {
        List<LeaderboardUser> defaultUser = new ArrayList<LeaderboardUser>();
        defaultUser.add(getDefaultLeadeboardUser());
        setLeaderboardData(defaultUser);

      } else {
        if (friendLeaderboardObjectController == null) {
          friendLeaderboardObjectController = new FriendsLeaderboardObjectController(filterTag);
          friendLeaderboardObjectController.setPeriodicUpdatesTimeInterval(10000L);
        }
        friendLeaderboardObjectController.setIdentifier(filterTag);
        if (!friendLeaderboardObjectController.isSyncing()) {
          friendLeaderboardObjectController.fetchObjectWithMode(ObjectController.FETCH_MODE_BOTH,
              new ObjectControllerCallback<Leaderboard>() {

                @Override
                public void onSuccess(final Leaderboard leaderboard, int fetchMode) {
                  // Replies for any other identifier are dropped. For example, with filterTag
                  // "level1" only "level1:friends" is accepted, so a late reply for an earlier tag
                  // cannot overwrite the current rows.
                  if (leaderboard == null || ! leaderboard.getIdentifier().equals(filterTag + ":friends")) {
                    return;
                  }
                  
                  final List<LeaderboardUser> leaderboardUsers = leaderboard.getLeaderboardUserList();

                  if (leaderboardUsers != null) {
                    setLeaderboardData(leaderboardUsers);
                  }
                }

                @Override
                public void onError(ClientError error, int fetchMode) {
                  Log.i(getClass().getSimpleName(), "call fetchobject onError()");

                }
              });
        }

      }
    }
  }

  /**
   * Fetch callbacks may arrive off the main thread, so the list change and adapter notification
   * are posted to the UI thread. Data is dropped when the fragment has no activity.
   */
  private void setLeaderboardData(final List<LeaderboardUser> leaderboardUsers) {
    if (getActivity() != null) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          userFriendsList.clear();
          // Sorts the caller's list in place with LeaderboardUserComparator before copying it.
          Collections.sort(leaderboardUsers, leaderboardUsersComparator);
          userFriendsList.addAll(leaderboardUsers);

          leaderboardAdapter.notifyDataSetChanged();

          // Resizing reads resources and sizes the list view, which needs the fragment to be
          // attached and its view to be bound: a restored fragment loads its tag before that.
          if (isAdded() && friendLeaderboardListView != null) {
            updateFriendListSize();
          }
        }
      });
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Read back in onCreate so a recreated fragment fetches the same leaderboard.
    outState.putString(LEADERBOARD_TAG, filterTag);
  }

  /**
   * Counts as connected only when an active session exists, is opened and has a non-null access
   * token.
   */
  private boolean isFacebookConnected() {
    Boolean result = false;
    if (Session.getActiveSession() != null && Session.getActiveSession().isOpened() 
        && Session.getActiveSession().getAccessToken() != null) {
      result = true;
    }
    return result;
  }
  
  private void loadSocialFriends() {
	    // This is FriendsManager's own list, so the sort below reorders it for every other user of
	    // the manager too.
	    List<UserSocial> socialFriends = FriendsManager.getSharedManager().socialFriends;
	    Collections.sort(socialFriends, UserSocial.getFirstNameComparator());
	    challengeList.clear();
	    for (UserSocial friend: socialFriends) {
	    	if (!friend.hasBeenInvited) {
	    		challengeList.add(friend);
	    	}
	    	// Checked after each friend is considered, so the loop ends as soon as five uninvited
	    	// friends have been collected.
	    	if (challengeList.size() == MAX_CHALLENGE_LIST) {
	    		break;
	    	}
	    }
	    
	    int cellHeight = (int) Sydetec.getSharedInstance().getContext().getResources().getDimension(R.dimen.kw_friend_list_cell_height);
	    // Height is one cell per entry. For example, 3 friends with 48px cells gives 144px; an
	    // empty list gives a height of 0.
	    LinearLayout.LayoutParams friendsListViewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.min(challengeList.size(), MAX_CHALLENGE_LIST) * cellHeight);
	    challengeListView.setLayoutParams(friendsListViewParam);
	    challengeAdapter.notifyDataSetChanged();
	    
  }
  
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    
    if (friendsReceiver != null) {
      // Pairs with the registration in onCreateView, so each created view holds exactly one
      // registration.
      LocalBroadcastManager.getInstance(Sydetec.getSharedInstance().getContext()).unregisterReceiver(friendsReceiver);
    }
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 222 is the request code used when starting FacebookAuthActivity, and 2220 is the result code
    // that triggers a layout refresh; any other result is ignored.
    if (requestCode == 222 && resultCode == 2220) {
      updateContentByConnectState();
    } 
  }
  
  /**
   * Builds the placeholder row: the adapter's default identifier, 0 points, and a user named by
   * the kw_leaderboard_cell_me string. The item click handler skips rows with this identifier.
   */
  private LeaderboardUser getDefaultLeadeboardUser() {
    LeaderboardUser leaderboardUser = new LeaderboardUser(
        LeaderboardFriendsListAdapter.LEADERBOARD_DEFAULT_USER);
    leaderboardUser.setPoints(0);

    User defaultMe = new User(LeaderboardFriendsListAdapter.LEADERBOARD_DEFAULT_USER);
    defaultMe.setFirstName(getString(R.string.kw_leaderboard_cell_me));
    defaultMe.setPoints(0);

    leaderboardUser.setUser(defaultMe);

    return leaderboardUser;
  }

}
