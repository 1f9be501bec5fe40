/*
 * Shows a list of users as friend-style cells and narrows it by a case-insensitive substring match
 * on first or last name. The constructor keeps one list reference as both the full list and the
 * shown list. The filter always reads the full list and replaces only the shown one, so clearing
 * the text brings back every user. getCount, getItem and getView all read the shown list, which
 * publishResults swaps before notifying the list view.
 */
package com.sydetec.android.templates.leaderboard;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.sydetec.android.sdk.model.User;
import com.sydetec.android.templates.friends.FriendListCell;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardFriendsListAdapter extends BaseAdapter implements Filterable {
	public static String LEADERBOARD_DEFAULT_USER = "LEADERBOARD_DEFAULT_USER";

	private List<User> friendList;
	/**
	 * Source for every filter pass; it is never reassigned after construction, so each pass starts
	 * from the full set.
	 */
	private List<User> originalFriendList;
	private SydetecFriendsFilter filter;

	/**
	 * Both fields point at the caller's list object. Until the first filter pass, changes to that
	 * list show through directly.
	 */
	public LeaderboardFriendsListAdapter(List<User> objects) {
		friendList = objects;
		originalFriendList = objects;
	}

	@Override
	public int getCount() {
		if (friendList == null) {
			return 0;
		} else {
			return friendList.size();
		}
	}

	@Override
	public Object getItem(int position) {
		if (friendList == null) {
			return null;
		} else {
			return friendList.get(position);

		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView must be a FriendListCell. A recycled cell gets its type set again before it
		// is rebound.
		FriendListCell cell = (FriendListCell) convertView;
		if (cell == null) {
			cell = new FriendListCell(parent.getContext());
			cell.setType(FriendListCell.ListCellType.FRIEND);
		} else {
			cell.setType(FriendListCell.ListCellType.FRIEND);
		}
		cell.updateWithUser(friendList.get(position));
		return cell;
	}

	@Override
	public Filter getFilter() {

		// Created lazily on first request and then reused for every later call.
		if (filter == null)
			filter = new SydetecFriendsFilter();

		return filter;
	}

	private class SydetecFriendsFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			FilterResults filteredResult = results;
			// Lowercased once and compared against lowercased names, so "an" matches both "Anna"
			// and "Dean".
			String filterString = constraint.toString().toLowerCase();

			final List<User> originalFriendListFinal = originalFriendList;
			if (TextUtils.isEmpty(filterString)) {
				synchronized (originalFriendListFinal) {
					// An empty constraint yields a copy of the full list, so the shown list never
					// becomes the same object as the original again.
					filteredResult.values = new ArrayList<User>(originalFriendListFinal);
					filteredResult.count = originalFriendListFinal.size();
				}
			} else {
				ArrayList<User> filteredFriends = new ArrayList<User>();
				for (User foc : originalFriendListFinal) {
					String lowFirstName = foc.getFirstName().toLowerCase();
					String lowLastName = foc.getLastName().toLowerCase();
					// A user matches if either name contains the text anywhere, not only at its
					// start.
					if (lowFirstName.contains(filterString) || lowLastName.contains(filterString)) {
						filteredFriends.add(foc);
					}
				}
				filteredResult.values = filteredFriends;
				filteredResult.count = filteredFriends.size();
			}

			return filteredResult;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Replaces the shown list; getCount and getView read it from here on.
			friendList = (ArrayList<User>) results.values;

			// A non-empty result triggers a refresh of rows. An empty or null result invalidates
			// the data set instead.
			if (friendList != null && friendList.size() > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}

		}

	}

}
