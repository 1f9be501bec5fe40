package com.sydetec.android.templates.friends;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydetec.android.sdk.managers.PictureManager;
import com.sydetec.android.sdk.model.LeaderboardUser;
import com.sydetec.android.sdk.model.User;
import com.sydetec.android.sdk.model.UserSocial;
import com.sydetec.android.sdk.ui.IllustratedLabel;
import com.sydetec.android.templates.R;

/**
 * A row showing one friend. setType picks which of the credit label, app logo or challenge text is
 * visible, and the update methods fill the name, picture and credit.
 */
public class FriendListCell extends RelativeLayout {

	/**
	 * The possible variation of this ListCell
	 */
	public enum ListCellType {
		/**
		 * A friend who already confirmed the friendship
		 */
		FRIEND,
		/**
		 * A friend who hasn't confirmed the friendship yet, it is just an invitation
		 */
		PENDING_FRIEND,
		/**
		 * A social network friend who hasn't been invited yet and can be challenged
		 */
		FRIEND_TO_CHALLENGE
	};

	/**
	 * This parameter indicates the credit the user will win by inviting a specific friend to play with
	 */
	private int CREDIT_WON_FOR_INVITING_FRIEND = 5;
	/**
	 * The ImageView of the user
	 */
	public ImageView userImageView;
	/**
	 * The textview for displaying the name and last name initial of the user
	 */
	public TextView userNameTextView;
	/**
	 * A label describing the credit you would win
	 */
	public IllustratedLabel pendingCreditIllustratedLabel;
	/**
	 * Shows the Applogo only when the friend has accepted the friendship
	 */
	public ImageView appLogo;
	/**
	 * Shows a 'Challenge' text in case you can challenge this friend
	 */
	public TextView challengeTxt;
	/**
	 * Pictures manager
	 */
	public PictureManager pictureManager;
	
	public FriendListCell(Context context) {
		super(context);
		init();
	}
	
	
	
	public FriendListCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}



	public FriendListCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}



	/**
	 * The row layout is inflated into this view before the child lookups, so every field below is
	 * set. A new cell starts as FRIEND.
	 */
	private void init() {
		inflate(getContext(), R.layout.sydetec_friend_cell, this);
		pictureManager = PictureManager.getDefault();
		userImageView = (ImageView) findViewById(R.id.kw_friend_list_cell_avatar);
		userNameTextView = (TextView) findViewById(R.id.kw_friend_list_cell_user_name);
		pendingCreditIllustratedLabel = (IllustratedLabel) findViewById(R.id.kw_friend_list_cell_credit_label);
		appLogo = (ImageView) findViewById(R.id.kw_friend_list_cell_applogo_imageview);
		challengeTxt = (TextView) findViewById(R.id.kw_friend_list_cell_challenge);
		setType(ListCellType.FRIEND);
	}
	
	
	/**
	 * For each type exactly one of the three indicators is visible. The other two are set GONE so
	 * they take no space.
	 */
	public void setType(ListCellType type) {
		switch (type) {
		case PENDING_FRIEND:
			pendingCreditIllustratedLabel.setVisibility(View.VISIBLE);
			appLogo.setVisibility(View.GONE);
			challengeTxt.setVisibility(View.GONE);
			break;
		case FRIEND:
			pendingCreditIllustratedLabel.setVisibility(View.GONE);
			appLogo.setVisibility(View.VISIBLE);
			challengeTxt.setVisibility(View.GONE);
			break;
		case FRIEND_TO_CHALLENGE:
			pendingCreditIllustratedLabel.setVisibility(View.GONE);
			appLogo.setVisibility(View.GONE);
			challengeTxt.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * A null user leaves the cell untouched, and a null photo URL leaves the current image in
	 * place. The credit label is filled for every type, though it only shows for PENDING_FRIEND.
	 */
	public void updateWithUser (User user) {
		if (user != null)
		{
			String urlImage = user.getPhotoArtworkUrl();
			if(urlImage!= null){
				pictureManager.displayImage(urlImage,userImageView );
			}
			
			userNameTextView.setText(user.getNameAndLastNameInitial());
			pendingCreditIllustratedLabel.setLabelNumber(CREDIT_WON_FOR_INVITING_FRIEND);
			pendingCreditIllustratedLabel.setShowPlus(true);
		}
	}
	
	public void updateWithUserSocial(UserSocial friend) {
		if (friend != null)
		{
			String urlImage = friend.avatarArtworkURLString;
			if(urlImage!= null){
				pictureManager.displayImage(urlImage,userImageView );
			}
			userNameTextView.setText(friend.getNameAndLastNameInitial());
			pendingCreditIllustratedLabel.setLabelNumber(CREDIT_WON_FOR_INVITING_FRIEND);
			pendingCreditIllustratedLabel.setShowPlus(true);
		}
	}
	
	/**
	 * A null wrapped user is passed on and ignored by updateWithUser.
	 */
	public void updateWithLeaderboardUser (LeaderboardUser leaderboardUser) {
		if (leaderboardUser != null)
		{
			User user = leaderboardUser.getUser();
			updateWithUser(user);
		}
	}
}
