/*
 * Base class for fragments that show one event. It finds its event from the fragment arguments,
 * the saved state or a direct setEvent call, and saves the event id so it can reload it. Between
 * onStart and onStop it is registered as a delegate of that event's real-time controller. Every
 * delegate callback is empty here, so subclasses override only the ones they need.
 */
package com.sydetec.android.modules.event;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.sydetec.android.components.navigationbar.TopNavigationBar;
import com.sydetec.android.modules.R;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.model.AbstractGame;
import com.sydetec.android.sdk.model.Achievement;
import com.sydetec.android.sdk.model.Badge;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.sdk.model.Tweet;
import com.sydetec.android.sdk.model.UserLevel;
import com.sydetec.android.sdk.timeline.EventRealTimeController;
import com.sydetec.android.sdk.timeline.EventRealTimeControllerDelegate;

import java.util.Collection;
import java.util.List;

public abstract class AbstractEventModuleFragment extends Fragment implements EventRealTimeControllerDelegate {

	/**
	 * Bundle key for the event identifier. It is used both in fragment arguments and in saved
	 * state, and EventRoomActivity puts it into the timeline item's bundle.
	 */
	public static final String EVENT_ID = "EVENT_ID";

    /** hook for setting the hosting activity; getActivity() is used when it is not set */
    private FragmentActivity altActivity = null;

    /**
     * EventRoomActivity.replaceFragment calls setAltActivity with itself before committing the
     * fragment, so the host can be reached through this even when getActivity() would be null.
     */
    public Activity getAltActivity() {
        return altActivity != null ? altActivity : getActivity();
    }

    public void setAltActivity(FragmentActivity activity) {
        altActivity = activity;
    }


    public boolean showQuestionsTooltips() {
        return true;
    }

    public Event getEvent() {
		return event;
	}

	public void setEvent(Event event) {
		this.event = event;
	}

	/**
	 * Public so a subclass or host can assign the bar early; otherwise onStart looks it up once in
	 * the fragment's view.
	 */
	public TopNavigationBar topNavigationBar;

	/**
	 * Must be non-null by onStart, because the real-time controller is fetched for this event.
	 */
	protected Event event;
	protected EventRealTimeController eventRealTimeController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state is read first and the arguments after, so an EVENT_ID in the arguments
		// overrides the restored event. A saved id that no longer loads leaves event null without
		// an error.
		if (savedInstanceState != null) {
			String eventId = savedInstanceState.getString(EVENT_ID);
			if (eventId != null) {
				setEvent(Sydetec.getSharedInstance().getDaoSession().getEventDao().load(eventId));
			}
		}
		Bundle arguments = getArguments();
		if (arguments != null) {
			if (arguments.getString(EVENT_ID) != null) {
				String eventId = arguments.getString(EVENT_ID);
				event = Sydetec.getSharedInstance().getDaoSession().getEventDao().load(eventId);
				// Only an id passed in arguments is checked. A lookup that returns nothing stops
				// creation here, rather than failing later in onStart.
				if (event == null) {
					throw new IllegalStateException("The id of the event you passed is not in the database.");
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (topNavigationBar == null) {
			// Requires getView() to be non-null here, so subclasses must return a layout from
			// onCreateView; the bar itself may be absent, leaving the field null.
			topNavigationBar = (TopNavigationBar) getView().findViewById(R.id.sydetec_top_navigation_bar);
		}

		eventRealTimeController = EventRealTimeController.getEventRealTimeControllerForEvent(event, true);
		// Paired with removeDelegate in onStop, so callbacks reach this fragment only while it is
		// started.
		eventRealTimeController.addDelegate(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		eventRealTimeController.removeDelegate(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null && this.getEvent() != null) {
			// Stores only the identifier; onCreate reloads the full event from the DAO with it.
			outState.putString(EVENT_ID, this.getEvent().getIdentifier());
		}
	}

	//region EventRealTimeControllerDelegate implementation
	@Override
	public void willAttemptCheckinToEvent(EventRealTimeController controller, Event event) {

	}

	/**
	 * Callbacks in this region do nothing by default; a subclass overrides the ones it reacts to.
	 */
	@Override
	public void didCheckinToEvent(EventRealTimeController controller, Event event) {

	}

	@Override
	public void didFailToCheckinToEvent(EventRealTimeController controller, Event event) {

	}

	@Override
	public void didUpdatePeriodForEvent(EventRealTimeController controller, Event event) {
	}

	@Override
	public void didUpdateScoresForEvent(EventRealTimeController controller, Event event) {
	}

	@Override
	public void didReceiveTimelineWithGames(final EventRealTimeController controller, List<AbstractGame> openGamesList, List<AbstractGame> closedGamesList) {
	}

	@Override
	public void didReceiveGame(EventRealTimeController controller, AbstractGame game) {
	}

	@Override
	public void didAnswerGame(EventRealTimeController controller, AbstractGame game) {

	}

	@Override
	public void didExpireGame(EventRealTimeController controller, AbstractGame game) {
	}

	@Override
	public void didReceiveResponseForGame(EventRealTimeController controller, AbstractGame game) {
	}

	@Override
	public void didReceiveUpdateForGames(EventRealTimeController controller, Collection<AbstractGame> games) {

	}

	@Override
	public void didReceiveBadge(EventRealTimeController controller, Badge badge) {

	}

	@Override
	public void didCollectBadge(EventRealTimeController controller, Badge badge) {

	}

	@Override
	public void didMissBadge(EventRealTimeController controller, Badge badge) {

	}

	@Override
	public void didUpdateUserCorrectnessRatio(EventRealTimeController controller, float correctnessRatio) {
	}

	@Override
	public void didUpdatePointsForCurrentUser(EventRealTimeController controller, int points) {
	}

	@Override
	public void didUpdateCreditsForCurrentUser(EventRealTimeController controller, int newCredits) {
	}

	@Override
	public void didReceiveEventVictoryForCurrentUser(EventRealTimeController controller, Event event) {
	}

	@Override
	public void didLevelUpForCurrentUser(EventRealTimeController controller, UserLevel newUserLevel) {
	}

	@Override
	public void didUnlockAchievementForCurrentUser(EventRealTimeController controller, Achievement achievement) {
	}

	@Override
	public void didReceiveTweets(EventRealTimeController controller, List<Tweet> tweets, boolean firstTweets) {
	}
	//endregion
}
