/*
 * Announcement for reaching a new user level. It stores the UserLevel and keeps the
 * LevelUpAnnouncementView it builds, and on first reveal it logs an analytics event, plays a sound
 * and tells the view to reveal. Only the level number is saved, and the UserLevel is rebuilt from
 * it on restore.
 */
package com.sydetec.android.templates.event.announcement;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.sydetec.android.components.sharing.SharingInfo;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.analytics.base.Analytics;
import com.sydetec.android.sdk.model.UserLevel;
import com.sydetec.android.templates.R;
import com.sydetec.android.templates.SocialHub;
import com.sydetec.android.utils.DrawableUtils;
import com.sydetec.android.utils.SoundUtils;

import java.util.HashMap;
import java.util.Map;

public class LevelUpAnnouncement extends BaseAnnouncement {
	

	private static final String BUNDLE_KEY_LEVEL = LevelUpAnnouncement.class.getName().concat("BUNDLE_KEY.LEVEL");
	
	private UserLevel level;
	/**
	 * Kept so the reveal hook can reach the view; null until getView triggers
	 * _createAnnouncementView.
	 */
	private LevelUpAnnouncementView levelUpView;
	
	public LevelUpAnnouncement(Bundle from) {
		super(from);
		
		if (from != null) {
			// A missing key yields 0, which is passed to UserLevel.newInstanceFromLevel as it is.
			int levelInt = from.getInt(BUNDLE_KEY_LEVEL, 0);
			this.level = UserLevel.newInstanceFromLevel(levelInt);
		}
	}
	
	
	public LevelUpAnnouncement(UserLevel level) {
		super(null);
		this.level = level;
	}


	@Override
	protected BaseAnnouncementView _createAnnouncementView(Context context) {
		this.levelUpView = new LevelUpAnnouncementView(context);
		this.levelUpView.populate(this.level);
		return this.levelUpView;
	}


	@Override
	protected void _announcementRevealedToUser() {
		if (this.level != null) {
			Map<String, String> info = new HashMap<String, String>();
			info.put("title", this.level.getLevelTitle());
			info.put("level", String.valueOf(this.level.level));
			Analytics.getInstance().logEvent("levelup.congrats", "share", info);
			SoundUtils.playSound(Sydetec.getSharedInstance().getContext(), R.raw.kw_level_up);
			if (this.levelUpView != null) {
				this.levelUpView.revealToUser();
			}
		}
	}


	@Override
	protected void _writeToBundle(Bundle dest) {
		if (this.level != null) {
			dest.putInt(BUNDLE_KEY_LEVEL, this.level.level);
		}
	}

	
	/* (non-Javadoc)
	 * @see com.sydetec.android.templates.event.announcement.BaseAnnouncement#shareToFacebook(android.app.Activity)
	 */
	@Override
	public void shareToFacebook(Activity activity) {
		// The image comes from the level through DrawableUtils; {{level_name}} becomes the level
		// title and {{app_twitter_handle}} the app name before the text is shared to Facebook.
		int gradeImage = DrawableUtils.getLevelUpGradeImageResouce(activity.getResources(), this.level);
		Bitmap levelImage = BitmapFactory.decodeResource(activity.getResources(), gradeImage);
		String shareStr = activity.getString(R.string.kw_facebook_share_level_up_text);
		shareStr = shareStr.replace("{{level_name}}", this.level.getLevelTitle());
		shareStr = shareStr.replace("{{app_twitter_handle}}", activity.getString(R.string.app_name));
		SharingInfo sharingInfo = new SharingInfo(shareStr, levelImage, activity);
		SocialHub.share(SocialHub.SharingService.Facebook, SocialHub.SharingSource.LevelUp, sharingInfo);
	}
}
