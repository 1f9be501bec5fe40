package com.sydetec.android.templates.friends;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.SydetecUtils;
import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.managers.FriendsManager;
import com.sydetec.android.sdk.model.User;
import com.sydetec.android.sdk.model.UserSocial;
import com.sydetec.android.templates.R;
import com.sydetec.android.templates.facebook.FacebookConnector;
import com.sydetec.android.utils.SydetecSharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The adapter which display both the users already in your friend list or that already have the app plus your social network friends who haven't installed the app yet. 
 * If children are of class User, it means the user is already your friend. If children is of class UserSocial, it means the user hasn't installed yet the game.</br>
 * A click on a specific item will bring the device to send a friendship request through Facebook.
 *
 */
public class FriendsChallengeListAdapter extends BaseAdapter implements Filterable, AdapterView.OnItemClickListener {
	
	/**
	 * Keeps entries whose first or last name contains the query, ignoring case. performFiltering
	 * runs on a worker thread, and publishResults swaps the displayed lists on the UI thread.
	 */
	private class FriendsFilter extends Filter {
		
		final String alreadyFriendsKey = "alreadyFriends";
		final String friendsKey = "friends";
		
		@Override
		protected void publishResults(CharSequence constraint , FilterResults results) {
			Map<String, List<?>> returnedObjects = (Map<String, List<?>>)results.values;
			//filtered content
			friendList = (ArrayList<UserSocial>)returnedObjects.get(friendsKey);
			alreadyFriendList = (ArrayList<User>) returnedObjects.get(alreadyFriendsKey);
			
			// Any match refreshes the list. No match in either list invalidates it.
			if(((friendList != null) && (friendList.size() > 0)) || ((alreadyFriendList != null) && (alreadyFriendList.size() > 0 ))){
				notifyDataSetChanged();
			}else{
				notifyDataSetInvalidated();
			}
		}
		
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			CharSequence word = constraint.toString().toLowerCase();
			Map<String, List<?>> returnedObjects = new HashMap<String, List<?>>(2);
			//case insensitive
			results.count = 0;
			// An empty query returns new copies of both unfiltered lists, so later changes to the
			// displayed lists leave the originals as they are.
			if ((word != null) && (word.length() != 0 )) {
				ArrayList<UserSocial> filteredSocialFriends = new ArrayList<UserSocial>();
				for (UserSocial item : originalFriendList) {
					if ((item.lastName.toLowerCase().contains(word)) || (item.firstName.toLowerCase().contains(word))) {
						filteredSocialFriends.add(item);
					}
				}
				returnedObjects.put(friendsKey, filteredSocialFriends);
				results.count += filteredSocialFriends.size();
				// Filter content of the list of friends who already use the app
				ArrayList<User> filteredAlreadyFriends = new ArrayList<User>();
				for (User item : originalAlreadyFriendList) {
					if ((item.getFirstName().toLowerCase().contains(word)) || (item.getLastName().toLowerCase().contains(word))) {
						filteredAlreadyFriends.add(item);
					}
				}
				returnedObjects.put(alreadyFriendsKey, filteredAlreadyFriends);	
				results.count += filteredAlreadyFriends.size();
				results.values = returnedObjects;
			}else {
				returnedObjects.put(friendsKey, new ArrayList<UserSocial>(originalFriendList));
				results.count += originalFriendList.size();
				returnedObjects.put(alreadyFriendsKey, new ArrayList<User>(originalAlreadyFriendList));	
				results.count += originalAlreadyFriendList.size();
				results.values = returnedObjects;
			}
			
			return results;
		}
		
	}
	
	private Activity activity;
	private FriendsFilter filter;
	
	/**
	 * The users of the social network who haven't installed the app yet
	 */
	private List<UserSocial> friendList;
	/**
	 * A copy of unfiltered {@link #friendList} 
	 */
	private List<UserSocial> originalFriendList = new ArrayList<UserSocial>();
	
	/**
	 * The users who have installed already the app and are already your friends
	 */
	private List<User> alreadyFriendList;
	/**
	 * A copy of unfiltered {@link #alreadyFriendList} 
	 */
	private List<User> originalAlreadyFriendList = new ArrayList<User>();
	
	/**
	 * 
	 * @param friendList a List of {@link UserSocial} retrieved from the social network
	 * @param alreadyFriendList a List of {@link User} who are already friends
	 * @param activity The Activity used to show the Facebook request dialog
	 */
	public FriendsChallengeListAdapter(List<UserSocial> friendList,
			List<User> alreadyFriendList, Activity activity) {
		// A null list leaves its displayed field null, which getCount and getItem treat as empty,
		// and its unfiltered copy empty, so the filter finds nothing in it.
		if(alreadyFriendList != null){
			this.alreadyFriendList = alreadyFriendList;
			this.originalAlreadyFriendList = Collections.synchronizedList(alreadyFriendList);
		}
		if(friendList != null){
			this.friendList = friendList;
			this.originalFriendList = Collections.synchronizedList(friendList);
		}
		
		
		this.activity = activity;
	}

	/**
	 * Rows are the social friends, then one separator row only if there are already-friends, then
	 * the already-friends. For example, 3 social friends and 2 already-friends give 3 + 1 + 2 = 6
	 * rows.
	 */
	@Override
	public int getCount() {
		int sizeOnlySocialFriends = 0;
		int sizeOnlyAlreadyFriends = 0;
		int sizeDivisionSegmentView = 0;
		if(friendList != null)
			sizeOnlySocialFriends = friendList.size();
		if(alreadyFriendList != null){
			sizeOnlyAlreadyFriends = alreadyFriendList.size();
			if(alreadyFriendList.size() > 0){
				// 'OnlyAlreadyFriends' is not empty so we need to add the separator
				sizeDivisionSegmentView = 1;
			}
		}
		int numberOfChildrens = sizeOnlySocialFriends + sizeOnlyAlreadyFriends + sizeDivisionSegmentView;
		return numberOfChildrens;
	}

	@Override
	public Object getItem(int position) {
		int sizeOnlySocialFriends = 0;
		if(friendList != null)
			sizeOnlySocialFriends = friendList.size();
		
		int sizeOnlyAlreadyFriends = 0;
		if(alreadyFriendList != null){
			sizeOnlyAlreadyFriends = alreadyFriendList.size();
		}
		int sizeDivisionSegmentView = 0;
		if(sizeOnlyAlreadyFriends > 0){
			// 'OnlyAlreadyFriends' is not empty so we need to add the separator
			sizeDivisionSegmentView = 1;
		}
		
		Object o = null;
		// A null item marks the separation between the social friends who need to be invited
		// and the friends who already use the app
		if(position < sizeOnlySocialFriends){
			o = friendList.get(position);
		}else if(position -  sizeOnlySocialFriends - sizeDivisionSegmentView == -1){
			o = null;
		}else if(position - sizeOnlySocialFriends - sizeDivisionSegmentView < sizeOnlyAlreadyFriends){
			o = alreadyFriendList.get( position - sizeOnlySocialFriends - sizeDivisionSegmentView);
		}
		
		return o;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// getItem returns null for the separator, so a null item always draws the divider text.
		// The divider is inflated anew each time rather than recycled.
		Object objectAtThatPosition = getItem(position);
		if (objectAtThatPosition == null) {
			//divisioning
			LayoutInflater inflater = (LayoutInflater) Sydetec.getSharedInstance().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			TextView txtDivisorView = (TextView) inflater.inflate(R.layout.sydetec_section_text, null);
			txtDivisorView.setText(R.string.kw_friend_search_dividing_segment_lable);
			view = txtDivisorView;
		}else{
			//normal view
			FriendListCell itemview;
			// Only a recycled FriendListCell is reused, since a divider TextView may come back as
			// convertView.
			if ((convertView != null) && (convertView instanceof FriendListCell)){
				itemview  = (FriendListCell)convertView;
			}
			else{
				itemview = new FriendListCell(parent.getContext());
			}
			
			// The type is set before the data so a reused cell shows the right indicator.
			if(objectAtThatPosition instanceof UserSocial){
				if(((UserSocial)objectAtThatPosition).hasBeenInvited){
					itemview.setType(FriendListCell.ListCellType.PENDING_FRIEND);
				}else{
					itemview.setType(FriendListCell.ListCellType.FRIEND_TO_CHALLENGE);
				}
				itemview.updateWithUserSocial((UserSocial)objectAtThatPosition);
			}else if(objectAtThatPosition instanceof User){
				itemview.setType(FriendListCell.ListCellType.FRIEND);
				itemview.updateWithUser((User)objectAtThatPosition);
			}
			view = itemview;
		}	
		
		return view;
	}
	
	@Override
	public Filter getFilter() {
		// One filter per adapter, created on the first request.
		if (filter == null) {
			filter = new FriendsFilter();
		}
		return filter;
	}
	

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position,
			long id) {
		
		// Only social-friend rows react, and only while a Facebook session is open. Already-friend
		// rows and the separator do nothing.
		if(FacebookConnector.sharedInstance().isSessionOpen() && ((getItem(position)) instanceof UserSocial)){
			Object objectAtThatPosition = getItem(position);
			final UserSocial userSelected = (UserSocial)objectAtThatPosition;
			// Important: if someone has been already invited to play, just skip the action of inviting him again
			if (userSelected.hasBeenInvited) {
				// If the user has been already invited, just skip the action of requesting friendship
				return;
			}
			// The spinner replaces the challenge text while the request runs. Every outcome below
			// restores it.
			final ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.kw_friend_list_cell_progressbar);
			final TextView challenge = (TextView)view.findViewById(R.id.kw_friend_list_cell_challenge);
			
			progressBar.setVisibility(View.VISIBLE);
			challenge.setVisibility(View.INVISIBLE);
			// sending the friend request
			Bundle params = new Bundle();
			params.putString("message", SydetecUtils.getFinalStringFromResource(this.activity.getResources(), "kw_facebook_app_request_message"));
			params.putString("title", SydetecUtils.getFinalStringFromResource(this.activity.getResources(), "kw_facebook_app_request_title"));
			params.putString("to", userSelected.getNetworkId());

			
			WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(this.activity,Session.getActiveSession(),params))
				    .setOnCompleteListener(new WebDialog.OnCompleteListener() {
				        @Override
				        public void onComplete(Bundle values,
				            FacebookException error) {
				        	Log.i("Sydetec", "FB Request Complete");
				            // On a dialog error the friendship is not requested and the friend
				            // stays uninvited, so the row can be tapped again.
				            if (error != null) {
				            	Log.i("Sydetec", "FB Request Error" + error.toString());
				            	progressBar.setVisibility(View.INVISIBLE);
								challenge.setVisibility(View.VISIBLE);
				            } else {
				            	FriendsManager.getSharedManager().requestFriendshipWithSocialUser(userSelected.socialIdentifier, new ClientCallback<Boolean>() {
				            		// If the friendship has been requested correctly, the user is marked as invited and the list is refreshed
									@Override
									public void onSuccess(Boolean result) {
										progressBar.setVisibility(View.INVISIBLE);
										challenge.setVisibility(View.VISIBLE);
										// Marking the friend invited and refreshing redraws the
										// row as PENDING_FRIEND, and later taps on it return
										// early.
										userSelected.setHasBeenInvited(true);
										notifyDataSetChanged();
										
										// The explanatory dialog appears only once, with the flag
										// stored in shared preferences.
										if (!(SydetecSharedPreferences.hasSeenChallengingFriendInformation(activity))) {
											FriendRequestDialog friendRequestDialog = new FriendRequestDialog(activity);
											friendRequestDialog.show();
											SydetecSharedPreferences.setSeenChallengingFriendInformation(activity, true);
										}
									}
									@Override
									public void onError(ClientError error) {
										progressBar.setVisibility(View.INVISIBLE);
										challenge.setVisibility(View.VISIBLE);
									}
								});
				            	
				            }   
				        }
				    })
				    .build();
			requestsDialog.show();
		}
	}
}
