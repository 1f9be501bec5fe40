/*
 * Base fragment that binds an event to its real-time controller and receives that controller's
 * callbacks. setEvent fetches the controller for the event and registers this fragment as a
 * delegate. onSaveInstanceState stores the event identifier, and onCreate reloads the event from
 * the local DAO and binds it again after recreation. onDestroy unregisters and drops the
 * controller. Every delegate callback is empty here, so subclasses override only the ones they
 * use.
 */
package com.sydetec.android.templates.event;

import android.os.Bundle;
import android.support.v4.app.Fragment;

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

public class AbstractEventTemplateFragment extends Fragment implements EventRealTimeControllerDelegate {
    /**
     * Set by the first setEvent with a non-null event and cleared in onDestroy; while it is
     * non-null, this fragment is one of its delegates.
     */
    protected EventRealTimeController eventRealTimeController;
    /**
     * May be null until setEvent is called or state is restored in onCreate.
     */
    protected Event event;

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;

        // A controller is fetched only while none is held, which avoids registering twice. A later
        // call with another event changes the event field but keeps the first controller, so
        // callbacks keep coming from it.
        if (this.event != null && this.eventRealTimeController == null) {
            this.eventRealTimeController = EventRealTimeController.getEventRealTimeControllerForEvent(this.event, true);
            this.eventRealTimeController.addDelegate(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore saved instance variables
        if (savedInstanceState != null) {
            // The "EventId" key must match the one written in onSaveInstanceState.
            String eventId = savedInstanceState.getString("EventId");
            if (eventId != null) {
                // If load yields null, setEvent stores null and binds no controller, so no
                // callbacks arrive.
                setEvent(Sydetec.getSharedInstance().getDaoSession().getEventDao().load(eventId));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregister before dropping the reference so the controller stops calling into a
        // destroyed fragment. Nulling it also lets a later setEvent bind again.
        if (eventRealTimeController != null) {
            eventRealTimeController.removeDelegate(this);
            eventRealTimeController = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save instance variables
        if (outState != null && event != null) {
            // Only the identifier is saved; onCreate reloads the full event from the DAO under the
            // same key.
            outState.putString("EventId", event.getIdentifier());
        }
    }

    /**
     * Bunch of event real time controller interface methods with an empty implementation.
     */
    @Override
    public void willAttemptCheckinToEvent(EventRealTimeController eventRealTimeController, Event event) {
    }

    @Override
    public void didFailToCheckinToEvent(EventRealTimeController eventRealTimeController, Event event) {
    }

    @Override
    public void didCheckinToEvent(EventRealTimeController eventRealTimeController, Event event) {
    }

    @Override
    public void didUpdatePeriodForEvent(EventRealTimeController eventRealTimeController, Event event) {
    }

    @Override
    public void didUpdateScoresForEvent(EventRealTimeController eventRealTimeController, Event event) {
    }

    @Override
    public void didReceiveTimelineWithGames(EventRealTimeController eventRealTimeController, List<AbstractGame> openGamesList, List<AbstractGame> closedGamesList) {
    }

    @Override
    public void didReceiveGame(EventRealTimeController eventRealTimeController, AbstractGame game) {
    }

    @Override
    public void didAnswerGame(EventRealTimeController eventRealTimeController, AbstractGame game) {
    }

    @Override
    public void didExpireGame(EventRealTimeController eventRealTimeController, AbstractGame game) {
    }

    @Override
    public void didReceiveResponseForGame(EventRealTimeController eventRealTimeController, AbstractGame game) {
    }

    @Override
    public void didReceiveUpdateForGames(EventRealTimeController eventRealTimeController, Collection<AbstractGame> games) {
    }

    @Override
    public void didReceiveBadge(EventRealTimeController eventRealTimeController, Badge badge) {
    }

    @Override
    public void didCollectBadge(EventRealTimeController eventRealTimeController, Badge badge) {
    }

    @Override
    public void didMissBadge(EventRealTimeController eventRealTimeController, Badge badge) {
    }

    @Override
    public void didUpdateUserCorrectnessRatio(EventRealTimeController eventRealTimeController, float correctnessRatio) {
    }

    @Override
    public void didUpdatePointsForCurrentUser(EventRealTimeController eventRealTimeController, int points) {
    }

    @Override
    public void didUpdateCreditsForCurrentUser(EventRealTimeController eventRealTimeController, int credits) {
    }

    @Override
    public void didReceiveEventVictoryForCurrentUser(EventRealTimeController eventRealTimeController, Event event) {
    }

    @Override
    public void didLevelUpForCurrentUser(EventRealTimeController eventRealTimeController, UserLevel userLevel) {
    }

    @Override
    public void didUnlockAchievementForCurrentUser(EventRealTimeController eventRealTimeController, Achievement achievement) {
    }

    /**
     * Like all the callbacks above, this fires only while a controller is bound through setEvent,
     * so an override in a subclass does nothing until an event is set.
     */
    @Override
    public void didReceiveTweets(EventRealTimeController eventRealTimeController, List<Tweet> tweetsList, boolean newTweets) {
    }
}
