/*
 * Gives every callback declared by EventRealTimeControllerDelegate an empty body, so a listener
 * can extend this class and override only the notifications it needs while the rest are ignored.
 * Because the class is concrete, it can also be registered as is, as a delegate that reacts to
 * nothing.
 */
package com.sydetec.android.sdk.timeline;

import com.sydetec.android.sdk.model.AbstractGame;
import com.sydetec.android.sdk.model.Achievement;
import com.sydetec.android.sdk.model.Badge;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.sdk.model.Tweet;
import com.sydetec.android.sdk.model.UserLevel;

import java.util.Collection;
import java.util.List;

/**
 * An adapter implementation of the {@link EventRealTimeControllerDelegate} interface that
 * does nothing.
 */
public class AbstractEventRealTimeControllerDelegate implements EventRealTimeControllerDelegate {

    /**
     * None of these bodies does any work, so an overriding subclass gains nothing from calling
     * super.
     */
    @Override
    public void willAttemptCheckinToEvent(EventRealTimeController eventController, Event event) {
    }

    @Override
    public void didFailToCheckinToEvent(EventRealTimeController eventController, Event event) {
    }

    @Override
    public void didCheckinToEvent(EventRealTimeController eventController, Event event) {
    }

    @Override
    public void didUpdatePeriodForEvent(EventRealTimeController eventController, Event event) {
    }

    @Override
    public void didUpdateScoresForEvent(EventRealTimeController eventController, Event event) {
    }

    /**
     * The parameter names here differ from the interface: the first list holds the still open
     * games and the second the already answered ones, and only their position matters when
     * overriding.
     */
    @Override
    public void didReceiveTimelineWithGames(EventRealTimeController eventController, List<AbstractGame> games, List<AbstractGame> gamesTaken) {
    }

    @Override
    public void didReceiveGame(EventRealTimeController eventController, AbstractGame game) {
    }

    @Override
    public void didAnswerGame(EventRealTimeController eventController, AbstractGame game) {
    }

    @Override
    public void didExpireGame(EventRealTimeController eventController, AbstractGame game) {
    }

    @Override
    public void didReceiveResponseForGame(EventRealTimeController eventController, AbstractGame game) {
    }

    /**
     * This takes a Collection rather than a List, so an override gets no index access and no
     * ordering guarantee for the updated games.
     */
    @Override
    public void didReceiveUpdateForGames(EventRealTimeController eventController, Collection<AbstractGame> games) {
    }

    @Override
    public void didReceiveBadge(EventRealTimeController eventController, Badge badge) {
    }

    @Override
    public void didCollectBadge(EventRealTimeController eventController, Badge badge) {
    }

    @Override
    public void didMissBadge(EventRealTimeController eventController, Badge badge) {
    }

    @Override
    public void didUpdateUserCorrectnessRatio(EventRealTimeController eventController, float newUserCorrectnessRatio) {
    }

    @Override
    public void didUpdatePointsForCurrentUser(EventRealTimeController eventController, int points) {
    }

    @Override
    public void didUpdateCreditsForCurrentUser(EventRealTimeController eventController, int credits) {
    }

    @Override
    public void didReceiveEventVictoryForCurrentUser(EventRealTimeController eventController, Event event) {
    }

    @Override
    public void didLevelUpForCurrentUser(EventRealTimeController eventController, UserLevel level) {
    }

    @Override
    public void didUnlockAchievementForCurrentUser(EventRealTimeController eventController, Achievement achievement) {
    }

    /**
     * Like every other callback here, this ignores the tweets and the first flag until a subclass
     * overrides it.
     */
    @Override
    public void didReceiveTweets(EventRealTimeController eventController, List<Tweet> tweets, boolean first) {

    }

}
