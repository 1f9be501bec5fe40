package com.sydetec.android.sdk.model;

import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.internal.managers.ServerTimeManager;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Base for game types. Open, pending and missed states are derived from the user's choice, the
 * correct choice and the end time.
 */
public abstract class AbstractGame {

    /**
     * Grace period in milliseconds added by getBufferedEndTime: 15000 ms is 15 s.
     */
    public static final int END_TIME_BUFFER = 15000;


    /**
     * Keyed by simple class name. load() resolves game types through this map, so a subclass must
     * be registered before it can be loaded by name.
     */
    protected static Map<String, Class> subClasses = new HashMap<String, Class>();

    protected static void registerGameClass(Class classToRegister) {
        subClasses.put(classToRegister.getSimpleName(), classToRegister);
    }

    abstract void setAnswerCounts(byte[] answerCounts);
    abstract byte[] getAnswerCounts();

    public abstract String getIdentifier();

    public abstract String getEventId();

    public abstract Event getEvent();

    public abstract void setEvent(Event event);

    public abstract String getParticipantId();

    public abstract Participant getParticipant();

    public abstract String getGameTemplateId();

    public abstract AbstractGameTemplate getGameTemplate();

    public abstract void setUserSelectedChoiceId(String userSelectedChoiceId);

	/**
	 * Prefers the question title and falls back to the template title. When a team is needed and
	 * found, ": " plus the team short name is appended, e.g. "Title: Short".
	 */
	public String getFullTitle() {
		AbstractGameTemplate gameTemplate = getGameTemplate();

		if (gameTemplate == null) {
			return null;
		}

		String fullTitle = gameTemplate.getQuestionTitle();

		if (fullTitle == null) {
			fullTitle = gameTemplate.getTitle();
		}

		if (gameTemplate.getNeedsTeamSafe() && getParticipantId() != null) {
            Participant team = getParticipant();
            if (team != null) {
                fullTitle = fullTitle + ": " + team.getShortName();
            }
		}

		return fullTitle;
	}

    public Date getLocalTriggerTime() {
        Date remoteTriggerTime = getTriggerTime();
        if (remoteTriggerTime == null) {
            return null;
        }

        //shift the server trigger time by the average device/server time delta
        Calendar cal = Calendar.getInstance();
        cal.setTime(remoteTriggerTime);
        // The server/device delta is applied as int milliseconds.
        cal.add(Calendar.MILLISECOND, (int)ServerTimeManager.getAverageTimeDelta());

        return cal.getTime();
    }

	public Date getBufferedEndTime() {
		return new Date(getEndTime().getTime() + END_TIME_BUFFER);
	}

	public Date getEndTime() {
		// Epoch 0 is returned when no end time can be computed, so such a game compares as long
		// past.
		Date roundTime = new Date(0);
		//account for time drift between device's time and server time
        if (getGameTemplate() != null && getGameTemplate().getRelativeCountdownSafe()) {
            // Relative countdown: end = event start + time delta + countdown seconds. For example,
            // start 12:00:00, delta 0 and countdown 30 give 12:00:30.
            roundTime = new Date(getEvent().getStartTime().getTime() + ServerTimeManager.getAverageTimeDelta() + getGameTemplate().getCountdown() * 1000);
        } else {
            //determine the time to end the game based on the server time
            Date remoteTriggerTime = getLocalTriggerTime();

            AbstractGameTemplate gameTemplate = getGameTemplate();

            if (remoteTriggerTime != null && gameTemplate != null) {
                Long countdown = gameTemplate.getCountdown();
                if (countdown != null) {
                    // Countdown is in seconds: a trigger at T with countdown 20 ends at T + 20000
                    // ms.
                    roundTime = new Date(remoteTriggerTime.getTime() + (countdown * 1000));
                }
            }
        }

        return roundTime;
        
	}

    public boolean hasExpired() {
        // A game without a template always counts as expired.
        if (getGameTemplate() == null) {
            return true;
        } else {
            Date now = new Date();
            Date endTime = getEndTime();

            return endTime.before(now);
        }
    }

    public boolean hasExpiredWithBuffer() {
        Date now = new Date();
        Date bufferedEndTime = getBufferedEndTime();

        return bufferedEndTime.before(now);
    }

    //Returns true if the user has not selected a choice, the game has not expired, & the correct selection is not yet known.
	public boolean isOpen() {
		return !hasUserSelection() && !hasExpired() && !hasCorrectSelection();
	}

    //Returns true if the user has selected a choice, but correct selection hasn't been broadcast
	public boolean isPending() {
		return hasUserSelection() && !hasCorrectSelection();
	}

    //Returns true if the game has expired and the user made no selection.
    public boolean isMissed() {
        return !hasUserSelection() && hasExpired();
    }

	public boolean hasAnswerCounts() {
		return getAnswerCounts() != null;
	}

    /**
     * Gets the results as a map of the choices. The keys are the choice ids, and values are the number of times that choice was selected
     * @return  the results if they exist, or null
     */
	public Map<String, Integer> getAnswerCountMap() {
		// Null when no bytes are stored or they cannot be decoded.
		return new AnswerCounts(getAnswerCounts()).getAnswerCountsMap();
	}

    /**
     * Sets the results (as a map) on this game object, does not save the result, save the object itself
     * to persist the change.
     * @param answerCounts  the mapping of choice ids to response counts
     */
	public void setAnswerCountMap(Map<String, Integer> answerCounts) {
		// A null map stores null bytes.
		setAnswerCounts(AnswerCounts.getBytesFromAnswerCountsMap(answerCounts));
	}

	public int getTotalAnswerCount() {
		int totalAnswerCount = 0;

		Map<String, Integer> results = getAnswerCountMap();

		if (results == null) {
			return 0;
		}

		Iterator<Integer> iter = results.values().iterator();
		while (iter.hasNext()) {
			Integer choiceCount = iter.next();
			// Null counts are skipped; the result is the total number of selections across all
			// choices.
			if (choiceCount != null) {
				totalAnswerCount += choiceCount;
			}
		}

		return totalAnswerCount;
	}

    public boolean hasCorrectSelection() {
        // An empty id means no answer is known, but a whitespace id counts as known, unlike
        // hasUserSelection, which trims.
        return getCorrectChoiceId() != null && getCorrectChoiceId().length() > 0;
    }

    public boolean hasUserSelection() {
        return getUserSelectedChoiceId() != null && getUserSelectedChoiceId().trim().length() > 0;
    }

    public boolean isUserCorrect() {
        return hasUserSelection() && getUserSelectedChoiceId().equals(getCorrectChoiceId());
    }

    public boolean earnedPoints() {
		return isUserCorrect();
	}

    /**
     * Base default is no answer, so hasCorrectSelection is false unless this is overridden.
     */
    public String getCorrectChoiceId() {
        return null;
    }

    public String getUserSelectedChoiceId() {
        return null;
    }

    public AbstractGameTemplateChoice getUserSelectedChoice() {
        return hasUserSelection() ? getGameTemplate().getChoice(getUserSelectedChoiceId()) : null;
    }

    /**
     * Does nothing here; it has an effect only where overridden.
     */
    public void setCorrectChoiceId(String choiceId) {}

    public AbstractGameTemplateChoice getCorrectChoice() {
        return hasCorrectSelection() ? getGameTemplate().getChoice(getCorrectChoiceId()) : null;
    }

    protected abstract Date getTriggerTime();

    public String getGameType() {
        return getClass().getSimpleName();
    }

    /**
     * Only Question, Poll and Trivia are loaded from their DAOs. Unknown or unregistered types
     * return null.
     */
    public static AbstractGame load(String gameType, String gameId) {
        Class foundClass = subClasses.get(gameType);
        if (foundClass != null) {
            if (foundClass.equals(Question.class)) {
                return Sydetec.getSharedInstance().getDaoSession().getQuestionDao().load(gameId);
            } else if (foundClass.equals(Poll.class)) {
                return Sydetec.getSharedInstance().getDaoSession().getPollDao().load(gameId);
            } else if (foundClass.equals(Trivia.class)) {
                return Sydetec.getSharedInstance().getDaoSession().getTriviaDao().load(gameId);
            }
        }
        return null;
    }
}
