/*
 * Forwards each delegate callback to a delegate that is held only through a weak reference, so
 * registering a listener this way does not keep it from being garbage collected. Every callback
 * reads the referent once with get() and calls it only when it is non-null, so notifications are
 * dropped without error once the delegate has been collected. hashCode and equals are based on the
 * referent, so two wrappers around the same delegate, or a wrapper and any WeakReference to it,
 * compare as equal. This is what lets a registered listener be found or removed.
 */
package com.sydetec.android.sdk.timeline;

import com.sydetec.android.sdk.model.AbstractGame;
import com.sydetec.android.sdk.model.Achievement;
import com.sydetec.android.sdk.model.Badge;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.sdk.model.Tweet;
import com.sydetec.android.sdk.model.UserLevel;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.List;

/**
 * Small wrapper class around an {@link EventRealTimeControllerDelegate} that holds a weak
 * reference to the inner delegate.
 */
public class WeakEventRealTimeControllerDelegate extends WeakReference<EventRealTimeControllerDelegate> implements EventRealTimeControllerDelegate {

    /**
     * The wrapper takes no strong reference of its own, so the caller must keep the delegate
     * reachable elsewhere or it may be cleared at any time.
     */
    public WeakEventRealTimeControllerDelegate(EventRealTimeControllerDelegate delegate) {
        super(delegate);
    }

    @Override
    public int hashCode() {
        // The delegate's hash is used while the delegate is alive, so it agrees with equals. Once
        // the delegate is cleared, this falls back to WeakReference's identity hash, so the value
        // can change during the wrapper's life.
        EventRealTimeControllerDelegate delegate = get();
        return delegate != null ? delegate.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        // Starting from false means a null argument is never equal.
        boolean out = false;
        if (object != null) {
            // Any WeakReference, not only this class, is compared by referent. Two live references
            // to the same delegate are equal, and two cleared references are equal to each other.
            if (object instanceof WeakReference<?>) {
                Object obj = ((WeakReference<?>) object).get();
                EventRealTimeControllerDelegate delegate = get();
                if (delegate != null) {
                    out = delegate.equals(obj);
                } else {
                    out = (obj == null);
                }
            } else {
                // Objects that are not a WeakReference, the unwrapped delegate included, reach the
                // inherited identity check. That check cannot match, since this object is itself a
                // WeakReference, so the result is false.
                out = super.equals(object);
            }
        }
        return out;
    }

    @Override
    public void willAttemptCheckinToEvent(EventRealTimeController eventController, Event event) {
        // get() is read once into a local so the referent cannot be cleared between the null check
        // and the call. Every callback below repeats the same pattern.
        EventRealTimeControllerDelegate delegate = get();
        if (delegate != null) {
            delegate.willAttemptCheckinToEvent(eventController, event);
        }
    }

    @Override
    public void didFailToCheckinToEvent(EventRealTimeController eventController, Event event) {
        EventRealTimeControllerDelegate delegate = get();
        if (delegate != null) {
            delegate.didFailToCheckinToEvent(eventController, event);
        }
    }

    @Override
    public void didCheckinToEvent(EventRealTimeController eventController, Event event) {
        EventRealTimeControllerDelegate delegate = get();
        if (delegate != null) {
            delegate.didCheckinToEvent(eventController, event);
        }
    }

    @Override
    public void didUpdatePeriodForEvent(EventRealTimeController eventController, Event event) {
        EventRealTimeControllerDelegate delegate = get();
        if (delegate != null) {
            delegate.didUpdatePeriodForEvent(eventController, event);
        }
    }

    @Override
    public void didUpdateScoresForEvent(EventRealTimeController eventController, Event event) {
        EventRealTimeControllerDelegate delegate = get();
        if (delegate != null) {
            delegate.didUpdateScoresForEvent(eventController, event);
        }
    }

    /**
     * gamesToHide is passed on unchanged as the second list, and the wrapper neither copies nor
     * filters either list.
     */
    @Override
    public void didReceiveTimelineWithGames(EventRealTimeController eventController, List<AbstractGame> games, List<AbstractGame> gamesToHide) {
        EventRealTimeControllerDelegate delegate = get();
        if (delegate != null) {
            delegate.didReceiveTimelineWithGames(eventController, games, gamesToHide);
        }
    }

    @Override
    public void didReceiveGame(EventRealTimeController eventController, AbstractGame game) {
        EventRealTimeControllerDelegate delegate = get();
        if (delegate != null) {
            delegate.didReceiveGame(eventController, game);
        }
    }

    @Override
    public void didAnswerGame(EventRealTimeController eventController, AbstractGame game) {
        EventRealTimeControllerDelegate delegate = get();
        if (delegate != null) {
            delegate.didAnswerGame(eventController, game);
        }
    }

    @Override
    public void didExpireGame(EventRealTimeController eventController, AbstractGame game) {
        EventRealTimeControllerDelegate delegate = get();
        if (delegate != null) {
            delegate.didExpireGame(eventController, game);
        }
    }

    @Override
    public void didReceiveResponseForGame(EventRealTimeController eventController, AbstractGame game) {
        EventRealTimeControllerDelegate delegate = get();
        if (delegate != null) {
            delegate.didReceiveResponseForGame(eventController, game);
        }
    }

    /**
     * The collection reference is handed over as is, so the inner delegate sees the same
     * collection object the caller passed.
     */
    @Override
    public void didReceiveUpdateForGames(EventRealTimeController eventController, Collection<AbstractGame> games) {
        EventRealTimeControllerDelegate delegate = get();
        if (delegate != null) {
            delegate.didReceiveUpdateForGames(eventController, games);
        }
    }

    @Override
    public void didReceiveBadge(EventRealTimeController eventController, Badge badge) {
        EventRealTimeControllerDelegate delegate = get();
        if (delegate != null) {
            delegate.didReceiveBadge(eventController, badge);
        }
    }

    @Override
    public void didCollectBadge(EventRealTimeController eventController, Badge badge) {
        EventRealTimeControllerDelegate delegate = get();
        if (delegate != null) {
            delegate.didCollectBadge(eventController, badge);
        }
    }

    @Override
    public void didMissBadge(EventRealTimeController eventController, Badge badge) {
        EventRealTimeControllerDelegate delegate = get();
        if (delegate != null) {
            delegate.didMissBadge(eventController, badge);
        }
    }

    @Override
    public void didReceiveEventVictoryForCurrentUser(EventRealTimeController eventController, Event event) {
        EventRealTimeControllerDelegate delegate = get();
        if (delegate != null) {
            delegate.didReceiveEventVictoryForCurrentUser(eventController, event);
        }
    }

    @Override
    public void didLevelUpForCurrentUser(EventRealTimeController eventController, UserLevel level) {
        EventRealTimeControllerDelegate delegate = get();
        if (delegate != null) {
            delegate.didLevelUpForCurrentUser(eventController, level);
        }
    }

    @Override
    public void didUnlockAchievementForCurrentUser(EventRealTimeController eventController, Achievement achievement) {
        EventRealTimeControllerDelegate delegate = get();
        if (delegate != null) {
            delegate.didUnlockAchievementForCurrentUser(eventController, achievement);
        }
    }

    /**
     * Primitive values such as the ratio, points and credits are forwarded directly. If the
     * delegate is gone, the update is lost with no retry.
     */
    @Override
    public void didUpdateUserCorrectnessRatio(EventRealTimeController eventController, float newUserCorrectnessRatio) {
        EventRealTimeControllerDelegate delegate = get();
        if (delegate != null) {
            delegate.didUpdateUserCorrectnessRatio(eventController, newUserCorrectnessRatio);
        }
    }

    @Override
    public void didUpdatePointsForCurrentUser(EventRealTimeController eventController, int points) {
        EventRealTimeControllerDelegate delegate = get();
        if (delegate != null) {
            delegate.didUpdatePointsForCurrentUser(eventController, points);
        }
    }

    @Override
    public void didUpdateCreditsForCurrentUser(EventRealTimeController eventController, int credits) {
        EventRealTimeControllerDelegate delegate = get();
        if (delegate != null) {
            delegate.didUpdateCreditsForCurrentUser(eventController, credits);
        }
    }

    @Override
    public String toString() {
        // While the delegate is alive, this prints the simple class name, two colons and the
        // delegate's own string. After clearing, it falls back to the inherited default string.
        EventRealTimeControllerDelegate delegate = get();
        return delegate != null ? getClass().getSimpleName() + "::" + delegate.toString() : super.toString();
    }

    @Override
    public void didReceiveTweets(EventRealTimeController eventController, List<Tweet> tweets, boolean first) {
        // The tweets and the first flag are forwarded together in one call, and are dropped like
        // every other callback once the delegate is cleared.
        EventRealTimeControllerDelegate delegate = get();
        if (delegate != null) {
            delegate.didReceiveTweets(eventController, tweets, first);
        }
    }

}
