/*
 * Maps a rank-ordered leaderboard list to rows. It inserts one extra separator row when the
 * logged-in user ranks far enough below the top players that the two groups are not adjacent.
 * notifyDataSetChanged works out positionOfNonContiguous from that user's rank. getCount,
 * getItemId and getView then treat that index as the separator and shift later positions down by
 * one. The list is held by reference, so the owner must change it in place and then call
 * notifyDataSetChanged for the separator to be worked out again.
 */
package com.sydetec.android.templates.leaderboard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sydetec.android.sdk.managers.LoginManager;
import com.sydetec.android.sdk.model.LeaderboardUser;

import java.util.List;

public class LeaderboardListAdapter extends BaseAdapter {

	private final List<LeaderboardUser> leaderboardUsers;
	/**
	 * 0 means there is no separator; otherwise it is the adapter position of the separator row.
	 * The fragment reads it to map clicks back to list indexes.
	 */
	public int positionOfNonContiguous = 0;
	private int numberOfTopPlayers;
	private int numberAbovePlayer;
	private boolean showRank;

	public LeaderboardListAdapter(final List<LeaderboardUser> leaderboardUsers, int numberOfTopPlayers, int numberAbovePlayer) {
		this.leaderboardUsers = leaderboardUsers;
		setResultsScope(numberOfTopPlayers, numberAbovePlayer);
	}

	public void setResultsScope(int numberOfTopPlayers, int numberAbovePlayer) {
		this.numberOfTopPlayers = numberOfTopPlayers;
		this.numberAbovePlayer = numberAbovePlayer;
	}

	@Override
	public void notifyDataSetChanged() {
		int positionOfMe = -1;
		for (LeaderboardUser user : leaderboardUsers) {
			final String currentUserId = LoginManager.getSharedInstance().getUserId();
			if (user.getUserId().equals(currentUserId)) {
				// Takes the user's rank, not their list index. It stays -1 when the logged-in user
				// is not in the list, which gives no separator.
				positionOfMe = user.getRank();
				break;
			}
		}
		// Example: with 5 top players and 2 above, a rank of 8 or more puts the separator at
		// position 5. A rank of 7 means ranks 6 and 7 follow the top five directly, so no gap is
		// shown.
		if (positionOfMe >= (numberOfTopPlayers + numberAbovePlayer) + 1) {
			positionOfNonContiguous = numberOfTopPlayers;
		} else
			positionOfNonContiguous = 0;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		if (leaderboardUsers != null) {
			count = leaderboardUsers.size();
			// The separator counts as one extra row.
			if (positionOfNonContiguous > 0)
				count++;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {

		if (leaderboardUsers == null) {
			return null;
		} else {
			boolean extraSeparator = false;
			if (positionOfNonContiguous > 0) {
				// Example: with the separator at 5, position 6 reads list index 5. The separator
				// position itself would return the previous user, but getView never asks for it.
				if (position >= positionOfNonContiguous) {
					extraSeparator = true;
				}
			}
			final int listPosition = position - (extraSeparator ? 1 : 0);
			return leaderboardUsers.get(listPosition);
		}
	}

	@Override
	public long getItemId(int position) {
		if (positionOfNonContiguous > 0) {
			// The separator gets id -1, and later rows get their list index.
			if (position == positionOfNonContiguous)
				return -1;
			else if (position > positionOfNonContiguous) {
				return position - 1;
			}
		}
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		LeaderboardListCell.ListCellType type;
		if (positionOfNonContiguous > 0 && position == positionOfNonContiguous) {
			type = LeaderboardListCell.ListCellType.NONCONTIGUOUS_INDICATOR;
		} else {
			type = LeaderboardListCell.ListCellType.USER;
		}
		LeaderboardListCell cell = (LeaderboardListCell) convertView;
		// The cell's layout is picked from showRank when it is inflated. A recycled cell with the
		// other setting is replaced, not reused.
		if (cell == null || cell.isShowRank() != showRank) {
			cell = new LeaderboardListCell(parent.getContext(), type, showRank);
		} else {
			cell.setType(type);
		}
		if (type == LeaderboardListCell.ListCellType.USER) {
			// Only user rows are bound to data; the separator cell has nothing to fill in.
			cell.populate((LeaderboardUser) getItem(position));
		}
		return cell;
	}

	public boolean isShowRank() {
		return showRank;
	}

	public void setShowRank(boolean showRank) {
		this.showRank = showRank;
	}
}
