/*
 * Shows a badge announcement and lets the user share it. The badge is passed in directly or
 * reloaded by identifier from a saved Bundle. _createAnnouncementView fills a badge view from it,
 * and _writeToBundle saves its identifier. Sharing logs an analytics event, loads the badge's
 * background artwork, and once the artwork arrives, hands text, bitmap and activity to SocialHub
 * for Facebook.
 */
package com.sydetec.android.templates.event.announcement;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.sydetec.android.components.sharing.SharingInfo;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.SydetecUtils;
import com.sydetec.android.sdk.analytics.base.Analytics;
import com.sydetec.android.sdk.managers.AbstractPictureManagerListener;
import com.sydetec.android.sdk.managers.PictureManager;
import com.sydetec.android.sdk.model.Badge;
import com.sydetec.android.templates.R;
import com.sydetec.android.templates.SocialHub;
import com.sydetec.android.utils.SoundUtils;

import java.util.HashMap;
import java.util.Map;

public class BadgeAnnouncement extends BaseAnnouncement {
	/**
	 * Prefixing with the class name keeps this key apart from keys stored under other names in the
	 * same Bundle.
	 */
	private static final String BUNDLE_KEY_BADGE_ID = BadgeAnnouncement.class.getName().concat("BUNDLE_KEY.BADGE_ID");
	
	private Badge badge;

    public BadgeAnnouncement(Badge badge) {
        super(null);
        this.badge = badge;
    }
	
	public BadgeAnnouncement(Bundle from) {
        super(from);

        // With a null Bundle the badge stays null; the view is then left empty and sharing does
        // nothing.
        if (from != null) {
    	    String badgeId = from.getString(BUNDLE_KEY_BADGE_ID);
            this.badge = Sydetec.getSharedInstance().getDaoSession().getBadgeDao().load(badgeId);
        }
	}
	
	@Override
	protected BaseAnnouncementView _createAnnouncementView(Context context) {
		BadgeAnnouncementView badgeView = new BadgeAnnouncementView(context);
		// populate skips all work for a null badge or template, so a failed restore yields an
		// empty view.
		badgeView.populate(badge);
		return badgeView;
	}

    @Override
    protected void _announcementRevealedToUser() {
        SoundUtils.playSound(Sydetec.getSharedInstance().getContext(), R.raw.kw_trophy_congrats);
    }

    @Override
	protected void _writeToBundle(Bundle dest) {
		if (badge != null) {
			// Only the identifier is written; the Bundle constructor reloads the badge from the
			// DAO under this key.
			dest.putString(BUNDLE_KEY_BADGE_ID, badge.getIdentifier());
		}
	}

	@Override
    public void shareToFacebook(final Activity activity) {
        if (badge != null) {
            // Analytics are logged before the image load starts, so they are recorded even if the
            // share never completes.
            sendAnalytics();

            final PictureManager pictureManager = PictureManager.getDefault();
            pictureManager.loadImage(badge.getBadgeTemplate().getBackgroundArtwork(), new AbstractPictureManagerListener() {
                @Override
                public void onFinish(PictureManager pictureManager, String imageUrl, Bitmap bitmap) {
                    String replacedString = SydetecUtils.getReplacedString(badge.getBadgeTemplate().getSharingText(), badge.getEvent());
                    SharingInfo sharingInfo = new SharingInfo(replacedString, bitmap, activity);
                    SocialHub.share(SocialHub.SharingService.Facebook, SocialHub.SharingSource.CaughtBadge, sharingInfo);
                }
            });
        }
    }

    /**
     * Called only after the null check in shareToFacebook, because it reads badge fields directly.
     */
    private void sendAnalytics() {
        Map<String, String> analyticsInfo = new HashMap<>();
        analyticsInfo.put("title", badge.getFullTitle());
        analyticsInfo.put("id", badge.getIdentifier());
        analyticsInfo.put("template_id", badge.getGameTemplateId());
        Analytics.getInstance().logEvent("badge.congrats", "share", analyticsInfo);
    }
}
