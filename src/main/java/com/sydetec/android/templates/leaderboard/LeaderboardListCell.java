/*
 * A leaderboard row view that inflates one of three layouts into itself: a ranked user, an
 * unranked user, or a separator. It then binds a LeaderboardUser's avatar, name, rank and points.
 * setType inflates again only when the type changes, and it drops and looks up its child view
 * references each time. The ranked layout is chosen from showRank at that moment, so showRank must
 * be set before setType, as the three-argument constructor does. populate does nothing unless the
 * cell is a USER cell, and it highlights the logged-in user's row.
 */
package com.sydetec.android.templates.leaderboard;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydetec.android.sdk.managers.LoginManager;
import com.sydetec.android.sdk.managers.PictureManager;
import com.sydetec.android.sdk.model.LeaderboardUser;
import com.sydetec.android.sdk.model.User;
import com.sydetec.android.sdk.ui.IllustratedLabel;
import com.sydetec.android.templates.R;

public class LeaderboardListCell extends RelativeLayout {

	private PictureManager pictureManager;
	private ImageView userAvatar;
	private TextView userName;
	private TextView userRank;
	private IllustratedLabel userPoints;
	private View indicatorBar;
	/**
	 * Read only when setType inflates a USER layout. Changing it later through setShowRank does
	 * not inflate the view again.
	 */
	private boolean showRank = false;

	public enum ListCellType {
		UNKNOWN, USER, NONCONTIGUOUS_INDICATOR
	}

	/**
	 * Starts as UNKNOWN so that the first setType call from any constructor always inflates a
	 * layout.
	 */
	ListCellType cellType = ListCellType.UNKNOWN;

	public LeaderboardListCell(Context context) {
		super(context);
		setType(ListCellType.USER);
	}

	public LeaderboardListCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		setType(ListCellType.USER);
	}

	public LeaderboardListCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setType(ListCellType.USER);
	}

	public LeaderboardListCell(Context context, ListCellType type, boolean showRank) {
		super(context);
		// Assigned before setType so that the ranked layout is picked on the first inflation.
		this.showRank = showRank;
		setType(type);
	}

	public boolean isShowRank() {
		return showRank;
	}

	public void setShowRank(boolean showRank) {
		this.showRank = showRank;
	}

	public void setType(ListCellType type) {
		// The same type keeps the existing children and references, even if showRank has changed
		// in between.
		if (cellType != type) {
			removeAllViews();
			if (type == ListCellType.USER) {
				final int res = showRank ? R.layout.kw_leaderboard_list_ranked_user_cell : R.layout.kw_leaderboard_list_user_cell;
				inflate(getContext(), res, this);
			} else {
				inflate(getContext(), R.layout.kw_leaderboard_list_noncontiguous_cell, this);
			}

			// cellType still holds the old type here. The old view references are cleared because
			// those views were just removed.
			if (cellType == ListCellType.USER) {
				userAvatar = null;
				userName = null;
				userRank = null;
				userPoints = null;
				indicatorBar = null;
				pictureManager = null;
			}

			if (type == ListCellType.USER) {
				userAvatar = (ImageView) findViewById(R.id.kw_leaderboard_list_cell_avatar);
				userName = (TextView) findViewById(R.id.kw_leaderboard_list_cell_user_name);
				// userRank stays null for the unranked layout, and populate checks for that before
				// using it.
				if (showRank)
					userRank = (TextView) findViewById(R.id.kw_leaderboard_list_cell_user_rank);
				userPoints = (IllustratedLabel) findViewById(R.id.kw_leaderboard_list_cell_points_label);
				indicatorBar = findViewById(R.id.kw_leaderboard_list_cell_indicator_bar);
				// A new PictureManager is built each time the cell becomes a USER cell. It shows
				// the default avatar for an empty image address or a failed load.
				pictureManager = PictureManager.builder().showImageForEmptyUri(R.drawable.sydetec_common_default_avatar)
						.showImageOnFail(R.drawable.sydetec_common_default_avatar).build();
			}
			cellType = type;
		}
	}

	/**
	 * Shrinks the base rank text size as the number gets longer: 0.8× below 10000, 0.7× from 10000
	 * to 99999, and 0.55× from 100000. A null rank keeps the full size. For example, rank 12345
	 * gets 0.7 × the base size.
	 */
	private float textSizeByRank(Integer rank) {
		float res = getResources().getDimension(R.dimen.kw_leaderboard_list_cell_rank_text_size);
		if (rank != null) {
			if (rank >= 100000)
				res *= 0.55f;
			else if (rank >= 10000)
				res *= 0.7f;
			else 
				res *= 0.8f;
		} 
		return res;
	}

	public void populate(LeaderboardUser ldUser) {

		if (cellType == ListCellType.USER) {
			final User user = ldUser.getUser();

			pictureManager.displayImage(user.getPhotoArtworkUrl(), userAvatar);
			final String currentUserId = LoginManager.getSharedInstance().getUserId();

			if (userRank != null) {
				final Integer rank = ldUser.getRank();
				if (rank != null) {
					userRank.setText(rank + "");
				} else {
					userRank.setText("");
				}
				// getDimension returns pixels, so the size is applied in COMPLEX_UNIT_PX rather
				// than being scaled a second time.
				userRank.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeByRank(rank));
				userRank.setTextColor(getResources().getColor(R.color.kw_leaderboard_list_cell_txt_color));
			}

			// If no user is logged in, every row is drawn as someone else's.
			if (currentUserId != null && currentUserId.equals(ldUser.getUserId())) {
				userName.setText(getResources().getString(R.string.kw_leaderboard_cell_me));
				userName.setTextColor(getResources().getColor(R.color.kw_leaderboard_list_cell_me_txt_color));
				// Both branches set the background, colour and indicator visibility, so a recycled
				// cell does not keep another row's highlight.
				setBackgroundResource(R.drawable.kw_leaderboard_list_cell_me_bg);
				indicatorBar.setVisibility(View.VISIBLE);
			} else {
				userName.setText(user.getNameAndLastNameInitial());
				userName.setTextColor(getResources().getColor(R.color.kw_leaderboard_list_cell_txt_color));
				setBackgroundResource(R.drawable.sydetec_leaderboard_list_cell_background);
				indicatorBar.setVisibility(View.INVISIBLE);
			}

			// Points are set for every user row, whether or not it is the logged-in user's.
			userPoints.setLabelNumber(ldUser.getPoints());
		}
	}
}
