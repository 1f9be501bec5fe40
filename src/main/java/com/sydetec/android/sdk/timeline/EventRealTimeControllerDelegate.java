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
 * Delegate interface for the {@link EventRealTimeController} class.
 *
 * The {@link EventRealTimeController} delegate is called when the {@link EventRealTimeController}
 * processes updates and needs to notify changes to any interested classes. Events and Games are
 * some of the objects that detail the updates.
 */
public interface EventRealTimeControllerDelegate {

    /**
     * Notifies the delegate the controller is about to request check-in information.
     *
     * @param controller The {@link EventRealTimeController} calling this method.
     * @param event      The {@link Event} trying to check-in.
     */
    public void willAttemptCheckinToEvent(EventRealTimeController controller, Event event);

    /**
     * Notifies the delegate the controller failed to get check-in information.
     *
     * @param controller The {@link EventRealTimeController} calling this method.
     * @param event      The {@link Event} trying to check-in.
     */
    public void didFailToCheckinToEvent(EventRealTimeController controller, Event event);

    /**
     * Notifies the delegate the controller successfully checked-in to the event.
     *
     * @param controller The {@link EventRealTimeController} calling this method.
     * @param event      The {@link Event} we checked in.
     */
    public void didCheckinToEvent(EventRealTimeController controller, Event event);

    /**
     * Notifies the delegate the period of the event was updated.
     *
     * @param controller The {@link EventRealTimeController} calling this method.
     * @param event      The {@link Event} whose overall status has changed.
     */
    public void didUpdatePeriodForEvent(EventRealTimeController controller, Event event);

    /**
     * Notifies the delegate the scores of the event were updated.
     *
     * @param controller The {@link EventRealTimeController} calling this method with an update.
     * @param event      The {@link Event} whose scores have been updated.
     */
    public void didUpdateScoresForEvent(EventRealTimeController controller, Event event);

    /**
     * Notifies the delegate the controller received the games timeline.
     *
     * @param controller            The {@link EventRealTimeController} calling this method.
     * @param activeGames           List of {@link AbstractGame} objects that are still open.
     * @param alreadyAnsweredGames  List of {@link AbstractGame} objects that are closed.
     */
    public void didReceiveTimelineWithGames(EventRealTimeController controller, List<AbstractGame> activeGames, List<AbstractGame> alreadyAnsweredGames);

    /**
     * Notifies the delegate the controller received a new game.
     *
     * @param controller The {@link EventRealTimeController} calling this method.
     * @param game       A {@link AbstractGame} object that has been added to the gamification timeline.
     */
    public void didReceiveGame(EventRealTimeController controller, AbstractGame game);

    /**
     * Notifies the delegate a game was answered.
     *
     * @param controller The {@link EventRealTimeController} calling this method.
     * @param game       The {@link AbstractGame} object that was answered.
     */
    public void didAnswerGame(EventRealTimeController controller, AbstractGame game);

    /**
     * Notifies the delegate a game expired.
     *
     * @param controller The {@link EventRealTimeController} calling this method.
     * @param game       The {@link AbstractGame} object that expired.
     */
    public void didExpireGame(EventRealTimeController controller, AbstractGame game);

    /**
     * Notifies the delegate a response was received for a game.
     *
     * @param controller The {@link EventRealTimeController} calling this method.
     * @param game       The {@link AbstractGame} object the response belongs to.
     */
    public void didReceiveResponseForGame(EventRealTimeController controller, AbstractGame game);

    /**
     * Notifies the delegate games were updated.
     *
     * @param controller The {@link EventRealTimeController} calling this method.
     * @param games      A collection of {@link AbstractGame} objects that have been updated.
     */
    public void didReceiveUpdateForGames(EventRealTimeController controller, Collection<AbstractGame> games);

    /**
     * Notifies the delegate a badge was received.
     *
     * @param controller The {@link EventRealTimeController} calling this method.
     * @param badge      A {@link Badge} object that has been awarded to the current user.
     */
    public void didReceiveBadge(EventRealTimeController controller, Badge badge);

    /**
     * Notifies the delegate a badge was collected.
     *
     * @param controller   The {@link EventRealTimeController} executing this method.
     * @param collectedBadge The {@link Badge} object that was collected.
     */
    public void didCollectBadge(EventRealTimeController controller, Badge collectedBadge);

    /**
     * Notifies the delegate a badge was missed.
     *
     * @param controller The {@link EventRealTimeController} calling this method.
     * @param badge      A {@link Badge} object that expired before the user could answer.
     */
    public void didMissBadge(EventRealTimeController controller, Badge badge);

    /**
     * Notifies the delegate the correctness ratio of the current user was updated.
     *
     * @param controller The {@link EventRealTimeController} calling this method.
     * @param newUserCorrectnessRatio A float value representing the correctness ratio for the
     *                                current user.
     */
    public void didUpdateUserCorrectnessRatio(EventRealTimeController controller, float newUserCorrectnessRatio);

    /**
     * Notifies the delegate the points of the current user were updated.
     *
     * @param controller The {@link EventRealTimeController} calling this method.
     * @param points     An int value representing the points for the current user.
     */
    public void didUpdatePointsForCurrentUser(EventRealTimeController controller, int points);

    /**
     * Notifies the delegate the credits of the current user were updated.
     *
     * @param controller The {@link EventRealTimeController} calling this method.
     * @param credits    An int value representing the credits for the current user.
     */
    public void didUpdateCreditsForCurrentUser(EventRealTimeController controller, int credits);

    /**
     * Notifies the delegate the current user won the event.
     *
     * @param controller The {@link EventRealTimeController} calling this method.
     * @param event      The {@link Event} the current user just won.
     * */
    public void didReceiveEventVictoryForCurrentUser(EventRealTimeController controller, Event event);

    /**
     * Notifies the delegate the current user levelled up.
     *
     * @param controller The {@link EventRealTimeController} calling this method.
     * @param level      The {@link UserLevel} the user just attained.
     * */
    public void didLevelUpForCurrentUser(EventRealTimeController controller, UserLevel level);

    /**
     * Notifies the delegate the current user unlocked an achievement.
     *
     * @param controller  The {@link EventRealTimeController} calling this method.
     * @param achievement The {@link Achievement} that was unlocked.
     */
    public void didUnlockAchievementForCurrentUser(EventRealTimeController controller, Achievement achievement);

    /**
     * Notifies the delegate tweets were received.
     *
     * @param controller The {@link EventRealTimeController} calling this method.
     * @param tweets     The list of {@link Tweet} objects received.
     * @param first      A flag passed along with the tweets.
     */
    public void didReceiveTweets(EventRealTimeController controller, List<Tweet> tweets, boolean first);
}
