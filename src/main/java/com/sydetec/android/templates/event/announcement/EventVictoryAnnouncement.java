/*
 * Announcement for winning an event. It holds the Event, builds a populated
 * EventVictoryAnnouncementView and plays a victory sound on first reveal. Only the event
 * identifier is saved, and the event is reloaded from the DAO on restore.
 */
package com.sydetec.android.templates.event.announcement;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.sydetec.android.components.sharing.SharingInfo;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.SydetecUtils;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.templates.R;
import com.sydetec.android.templates.SocialHub;
import com.sydetec.android.utils.SoundUtils;

public class EventVictoryAnnouncement extends BaseAnnouncement {
	

	private static final String BUNDLE_KEY_EVENT_ID = EventVictoryAnnouncement.class.getName().concat("BUNDLE_KEY.EVENT_ID");
	
	private Event event;
	
	/**
	 * Restore path used by fromBundle: the base reads the revealed flag, then the event is loaded
	 * by its stored identifier.
	 */
	public EventVictoryAnnouncement(Bundle from) {
		super(from);
		
		if (from != null) {
			String eventId = from.getString(BUNDLE_KEY_EVENT_ID);
			this.event = Sydetec.getSharedInstance().getDaoSession().getEventDao().load(eventId);
		}
	}
	
	
	/**
	 * A new announcement; passing null to the base leaves it unrevealed.
	 */
	public EventVictoryAnnouncement(Event event) {
		super(null);
		this.event = event;
	}


	@Override
	protected BaseAnnouncementView _createAnnouncementView(Context context) {
		EventVictoryAnnouncementView eventView = new EventVictoryAnnouncementView(context);
		eventView.populate(this.event);
		return eventView;
	}


	@Override
	protected void _announcementRevealedToUser() {
        SoundUtils.playSound(Sydetec.getSharedInstance().getContext(), R.raw.kw_event_victory);
	}


	@Override
	protected void _writeToBundle(Bundle dest) {
		// Without an event, only the keys the base wrote are saved.
		if (this.event != null) {
			dest.putString(BUNDLE_KEY_EVENT_ID, this.event.getIdentifier());
		}
	}


	/* (non-Javadoc)
	 * @see com.sydetec.android.templates.event.announcement.BaseAnnouncement#shareToFacebook(android.app.Activity)
	 */
	@Override
	public void shareToFacebook(Activity activity) {
		// Shares the header image with text whose event placeholders SydetecUtils fills and whose
		// {{app_twitter_handle}} becomes the app name; without an event nothing is shared.
		if (this.event != null) {
			Bitmap victoryImage = BitmapFactory.decodeResource(activity.getResources(), R.drawable.sydetec_announcement_event_victory_header);
			String replacedString = SydetecUtils.getReplacedString(activity.getString(R.string.kw_facebook_share_victory_text), this.event);
			replacedString = replacedString.replace("{{app_twitter_handle}}", activity.getString(R.string.app_name));
			SharingInfo sharingInfo = new SharingInfo(replacedString, victoryImage, activity);
			SocialHub.share(SocialHub.SharingService.Facebook, SocialHub.SharingSource.EventVictory, sharingInfo);
		}
	}
}
