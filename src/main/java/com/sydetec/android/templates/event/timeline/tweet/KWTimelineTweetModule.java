/*
 * Supplies tweet cells to an event timeline. It keeps the list of tweet timeline objects for one
 * event and fills it from that event's real-time controller. setEvent, which the constructor also
 * runs, drops the list and the subscription whenever the event changes, then subscribes the
 * delegate for the new event. Each batch of received tweets is appended and reported to the module
 * delegate, and getCellView binds a KWTimelineTweetCellView to each object, reusing a passed tweet
 * cell when it can.
 */
package com.sydetec.android.templates.event.timeline.tweet;

import android.content.Context;

import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.sdk.model.Tweet;
import com.sydetec.android.sdk.timeline.AbstractEventRealTimeControllerDelegate;
import com.sydetec.android.sdk.timeline.EventRealTimeController;
import com.sydetec.android.sdk.timeline.EventRealTimeControllerDelegate;
import com.sydetec.android.templates.event.timeline.KWTimelineCellView;
import com.sydetec.android.templates.event.timeline.KWTimelineModuleInterface;
import com.sydetec.android.templates.event.timeline.KWTimelineObjectInterface;

import java.util.ArrayList;
import java.util.List;

public class KWTimelineTweetModule implements KWTimelineModuleInterface {

	private Event event;

	private KWTimelineTweetModuleDelegate delegate;
	/**
	 * Tweet objects in arrival order. A new list replaces it on each event change, and it also
	 * serves as the lock in didReceiveTweets.
	 */
	ArrayList<KWTimelineTweetObject> timelineObjects;
	
	private EventRealTimeController eventRealTimeController = null;
	
	public KWTimelineTweetModule(Event event) {
		// Subscribe to event real time controller
		this.setEvent(event);
	}

	public KWTimelineTweetModuleDelegate getDelegate() {
		return delegate;
	}
	public void setDelegate(KWTimelineTweetModuleDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	public Event getEvent() {
		return event;
	}
	@Override
	public void setEvent(Event event) {
		// Resets when either event is null or the identifiers differ; setting the same event again
		// keeps the list and the subscription.
		if (this.event == null || event == null || ! event.getIdentifier().equals(this.event.getIdentifier())) {
			close();
			timelineObjects = new ArrayList<KWTimelineTweetObject>();
		}

		this.event = event;
		
		// Subscribes once per event: a later setEvent with another event stops listening to the
		// previous controller and subscribes to the new event's controller.
		if (event != null && eventRealTimeController == null) {
			eventRealTimeController = EventRealTimeController.getEventRealTimeControllerForEvent(event, false);
			eventRealTimeController.addDelegate(ertcDelegate);
		}
	}
	
	@Override
	public KWTimelineCellView getCellView(Context context, KWTimelineObjectInterface timelineObject, KWTimelineCellView cellViewToReuse) {
		// A cell of another type is not rebound; a new tweet cell is built instead.
		if (cellViewToReuse != null && cellViewToReuse instanceof KWTimelineTweetCellView) {
			cellViewToReuse.setTimelineObject(timelineObject);
		} else {
			cellViewToReuse = new KWTimelineTweetCellView(context, timelineObject);
		}
		return cellViewToReuse;
	}

	@Override
	public void didTouchTimelineCell(KWTimelineObjectInterface timelineObject) {
	}
	
	@Override
	public void close() {
		// A second call does nothing, because the controller reference is cleared after the
		// delegate is removed.
		if (eventRealTimeController != null) {
			eventRealTimeController.removeDelegate(ertcDelegate);
			eventRealTimeController = null;
		}
	}

	@Override
	public ArrayList<String> getAllCellViewReuseIdentifiers() {
		ArrayList<String> returnArray = new ArrayList<String>(1);
		returnArray.add("tweet_cell");
		return returnArray;
	}

	@Override
	public String getCellViewReuseIdentifier(KWTimelineObjectInterface object) {
		// Every object gets the same identifier, which matches the single entry listed above.
		return "tweet_cell";
	}

	@Override
	public ArrayList<? extends KWTimelineObjectInterface> getTimelineObjects() {
		return timelineObjects;
	}
	
	// Event Real-Time Controller
	
	private EventRealTimeControllerDelegate ertcDelegate = new AbstractEventRealTimeControllerDelegate() {
		@Override
		public void didReceiveTweets(EventRealTimeController controller, List<Tweet> tweets, boolean twitterIsReloadingOnServer) {
			// The batch is appended and the delegate notified while holding the list's lock, so a
			// reader that also locks the list sees whole batches.
			synchronized (timelineObjects) {
				for (Tweet tweet : tweets) {
					timelineObjects.add(new KWTimelineTweetObject(KWTimelineTweetModule.this, tweet));
				}
				if (delegate != null) {
					delegate.didUpdateData();
				}
			}
		}
	};
	
	public interface KWTimelineTweetModuleDelegate {
		public void didUpdateData();
	}	
}
