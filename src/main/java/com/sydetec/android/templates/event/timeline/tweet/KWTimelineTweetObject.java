/*
 * Pairs a tweet with the module that produced it, so the timeline can order it by the tweet's
 * triggered date and send it back to that module for its cell view.
 */
package com.sydetec.android.templates.event.timeline.tweet;

import com.sydetec.android.sdk.model.Tweet;
import com.sydetec.android.templates.event.timeline.KWTimelineModuleInterface;
import com.sydetec.android.templates.event.timeline.KWTimelineObjectInterface;

import java.util.Date;

public class KWTimelineTweetObject implements KWTimelineObjectInterface {
	
	private Tweet tweet;
	private KWTimelineTweetModule timelineModule;

	public KWTimelineTweetObject(KWTimelineTweetModule timelineModule, Tweet tweet) {
		this.timelineModule = timelineModule;
		this.tweet = tweet;
	}
	
	@Override
	public Date getDate() {
		// The cell view formats its time label from this date.
		return tweet.getTriggeredDate();
	}

	@Override
	public KWTimelineModuleInterface getTimelineModule() {
		return timelineModule;
	}
	
	public Tweet getTweet() {
		return tweet;
	}
}
