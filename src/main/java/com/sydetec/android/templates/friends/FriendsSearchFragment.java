/*
 * Search screen listing FriendsManager's social friends sorted by first name, with the manager's
 * Sydetec friends also passed to the shared challenge adapter. The adapter is rebuilt in onResume
 * each time the fragment resumes, so the list follows the manager's current data. Every change to
 * the search bar's text is passed to the adapter's filter, and the clear button empties the bar,
 * which runs the filter again with empty text.
 */
package com.sydetec.android.templates.friends;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.sydetec.android.components.fragment.TopBarFragment;
import com.sydetec.android.components.navigationbar.TopNavigationBar;
import com.sydetec.android.sdk.managers.FriendsManager;
import com.sydetec.android.sdk.model.User;
import com.sydetec.android.sdk.model.UserSocial;
import com.sydetec.android.templates.R;

import java.util.Collections;
import java.util.List;

/**
 * Lists social friends, with Sydetec friends also passed to the adapter. Typing in the search bar
 * filters the list.
 */
public class FriendsSearchFragment extends TopBarFragment {
  public static final String TAG = FriendsSearchFragment.class.getSimpleName();

  protected View layout = null;
  private ListView friendsListView;
  private EditText searchBar;
  private FriendsChallengeListAdapter challengeAdapter;
  private List<UserSocial> challengeList;
  
  private List<User> friendsList;

  public static final int CREDIT_FOR_INVITE_FRIENDS = 5;
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    layout = inflater.inflate(R.layout.kw_friends_search_list, null, false);
    
    TopNavigationBar topNavigationBar = (TopNavigationBar) layout.findViewById(R.id.sydetec_top_navigation_bar);
    topNavigationBar.setTitle(getString(R.string.kw_search_friends_title));
    
    friendsListView = (ListView) layout.findViewById(R.id.kw_search_challenge_list_view);
    searchBar = (EditText) layout.findViewById(R.id.kw_friend_search_bar);
    searchBar.addTextChangedListener(new TextWatcher() {

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Filters on every keystroke. challengeAdapter is created in onResume, so it is still null
        // when saved text is restored before then.
        if (challengeAdapter != null) {
          // Filters on every keystroke. challengeAdapter is created in onResume, so it is still
          // null when saved text is restored before then.
          challengeAdapter.getFilter().filter(s);
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
        
      }
      
    });
    
    ImageView clearBtn = (ImageView) layout.findViewById(R.id.kw_search_bar_clear);
    clearBtn.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Setting empty text fires onTextChanged, so the adapter is filtered again with an
			// empty string.
			searchBar.setText("");
		}
	});
    
    
    return layout;
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onResume() {
    super.onResume();
    populateChallengeList();
  }
  
  private void populateChallengeList() {
    // Uses the manager's list itself, not a copy, and sorts it in place by first name;
    // FriendsLeaderboardFragment reorders the same list.
    challengeList = FriendsManager.getSharedManager().socialFriends;
    Collections.sort(challengeList, UserSocial.getFirstNameComparator());
    
    friendsList = FriendsManager.getSharedManager().sydetecFriends;
    
    // A new adapter replaces the previous one on each resume. It serves as the list's data source
    // and also as its item click listener.
    challengeAdapter = new FriendsChallengeListAdapter(challengeList, friendsList, getActivity());
    friendsListView.setAdapter(challengeAdapter);
    friendsListView.setOnItemClickListener(challengeAdapter); 
    
  }
  
}
