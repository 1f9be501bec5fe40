/*
 * Holds one rating row and its behaviour as a game. Its columns are the key, trigger time, star
 * value, encoded answer counts and three foreign ids, and it also carries lazily loaded template,
 * participant and event objects. Once the DAO has attached a session, the to-one getters load
 * related objects through it and cache each against the id it was loaded for; delete, update and
 * refresh go through the rating's own DAO. The game methods map the star value onto AbstractGame's
 * selected-choice id, and setRatingValueFromUser keeps the per-star vote counts in step with the
 * user's current vote.
 */
package com.sydetec.android.sdk.model;

import de.greenrobot.dao.DaoException;

// KEEP INCLUDES - put your custom includes here
import java.util.HashMap;
import java.util.Map;
// KEEP INCLUDES END
/**
 * Entity mapped to table RATING.
 * <p>
 * A rating: the user gives 1 to 5 stars, stored in ratingValue. The answer counts are keyed by
 * the star value as text.
 */
public class Rating extends AbstractGame {

    private String identifier;
    private java.util.Date triggerTime;
    private Integer ratingValue;
    /**
     * Raw bytes of the vote counts; the code here reads and writes them as a map through
     * getAnswerCountMap and setAnswerCountMap.
     */
    private byte[] answerCounts;
    private String ratingTemplateId;
    private String participantId;
    private String eventId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient RatingDao myDao;

    /**
     * Cached related template, valid only for the id held in ratingTemplate__resolvedKey.
     */
    private RatingTemplate ratingTemplate;
    /**
     * The id the cached template was loaded or set for; null means nothing has been resolved yet.
     */
    private String ratingTemplate__resolvedKey;

    private Participant participant;
    private String participant__resolvedKey;

    private Event event;
    private String event__resolvedKey;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public Rating() {
    }

    /**
     * Leaves daoSession null, so the relation getters throw until the entity is attached.
     */
    public Rating(String identifier) {
        this.identifier = identifier;
    }

    public Rating(String identifier, java.util.Date triggerTime, Integer ratingValue, byte[] answerCounts, String ratingTemplateId, String participantId, String eventId) {
        this.identifier = identifier;
        this.triggerTime = triggerTime;
        this.ratingValue = ratingValue;
        this.answerCounts = answerCounts;
        this.ratingTemplateId = ratingTemplateId;
        this.participantId = participantId;
        this.eventId = eventId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so delete, update and refresh then throw as detached.
        myDao = daoSession != null ? daoSession.getRatingDao() : null;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public java.util.Date getTriggerTime() {
        return triggerTime;
    }

    public void setTriggerTime(java.util.Date triggerTime) {
        this.triggerTime = triggerTime;
    }

    public Integer getRatingValue() {
        return ratingValue;
    }

    public void setRatingValue(Integer ratingValue) {
        this.ratingValue = ratingValue;
    }

    public byte[] getAnswerCounts() {
        return answerCounts;
    }

    public void setAnswerCounts(byte[] answerCounts) {
        this.answerCounts = answerCounts;
    }

    public String getRatingTemplateId() {
        return ratingTemplateId;
    }

    public void setRatingTemplateId(String ratingTemplateId) {
        this.ratingTemplateId = ratingTemplateId;
    }

    public String getParticipantId() {
        return participantId;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /** To-one relationship, resolved on first access. */
    public RatingTemplate getRatingTemplate() {
        String __key = this.ratingTemplateId;
        // Reloads when nothing is cached yet or the cached key is not the same as the current id;
        // otherwise it returns the cached object without a query.
        if (ratingTemplate__resolvedKey == null || ratingTemplate__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            RatingTemplateDao targetDao = daoSession.getRatingTemplateDao();
            // The load runs outside the lock; only storing the result and its key is synchronized.
            RatingTemplate ratingTemplateNew = targetDao.load(__key);
            synchronized (this) {
                ratingTemplate = ratingTemplateNew;
            	ratingTemplate__resolvedKey = __key;
            }
        }
        return ratingTemplate;
    }

    public void setRatingTemplate(RatingTemplate ratingTemplate) {
        synchronized (this) {
            this.ratingTemplate = ratingTemplate;
            // The id and the resolved key are updated together with the object, so the next
            // getRatingTemplate returns it without a database load; passing null clears all three.
            ratingTemplateId = ratingTemplate == null ? null : ratingTemplate.getIdentifier();
            ratingTemplate__resolvedKey = ratingTemplateId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Participant getParticipant() {
        String __key = this.participantId;
        // Follows the same lazy rule as the template: it loads through ParticipantDao on first
        // access or after participantId changes.
        if (participant__resolvedKey == null || participant__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ParticipantDao targetDao = daoSession.getParticipantDao();
            Participant participantNew = targetDao.load(__key);
            synchronized (this) {
                participant = participantNew;
            	participant__resolvedKey = __key;
            }
        }
        return participant;
    }

    public void setParticipant(Participant participant) {
        synchronized (this) {
            this.participant = participant;
            participantId = participant == null ? null : participant.getIdentifier();
            participant__resolvedKey = participantId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Event getEvent() {
        String __key = this.eventId;
        // The event follows the same rule, loading through EventDao.
        if (event__resolvedKey == null || event__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EventDao targetDao = daoSession.getEventDao();
            Event eventNew = targetDao.load(__key);
            synchronized (this) {
                event = eventNew;
            	event__resolvedKey = __key;
            }
        }
        return event;
    }

    public void setEvent(Event event) {
        synchronized (this) {
            this.event = event;
            eventId = event == null ? null : event.getIdentifier();
            event__resolvedKey = eventId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession, so an entity built with new and never attached
        // fails here.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

    // KEEP METHODS - put your custom methods here
    @Override
    public String getGameTemplateId() {
        // Lets AbstractGame code reach the template id without knowing it is a rating.
        return getRatingTemplateId();
    }

    @Override
    public AbstractGameTemplate getGameTemplate() {
        return getRatingTemplate();
    }

    /**
     * The user's stars stand in for the selected choice, so hasUserSelection, isOpen and isPending
     * of AbstractGame work for ratings: a value of 1 or more reads as "1", "2", ...; none or 0 as
     * null.
     */
    @Override
    public String getUserSelectedChoiceId() {
        // For example, ratingValue 3 gives "3", and negative values also give null.
        return ratingValue != null && ratingValue > 0 ? String.valueOf(ratingValue) : null;
    }

    /** Null (or text that is not a number) clears the rating value; "4" sets it to 4. */
    @Override
    public void setUserSelectedChoiceId(String userSelectedChoiceId) {
        Integer value = null;
        if (userSelectedChoiceId != null) {
            try {
                // trim lets " 4 " parse as 4.
                value = Integer.valueOf(userSelectedChoiceId.trim());
            } catch (NumberFormatException e) {
                value = null;
            }
        }
        // Only the value changes: the answer counts are not touched and nothing is saved.
        setRatingValue(value);
    }

    public int getRatingValueSafe() {
        // An unset rating gives 0, the same as a rating of 0.
        return ratingValue == null ? 0 : ratingValue;
    }

    /**
     * Records the user's stars: sets the rating value, counts the vote in the answer counts (keyed
     * by the star value as text, a previous vote of this user being taken back) and stores the row
     * when the entity is attached to a session.
     */
    public void setRatingValueFromUser(int value) {
        Map<String, Integer> counts = getAnswerCountMap();
        // Works on a new map, so the counts change only through setAnswerCountMap below.
        counts = counts == null ? new HashMap<String, Integer>() : new HashMap<String, Integer>(counts);

        // Read before setRatingValue overwrites it, because this is the vote being replaced. For
        // example, counts {"3":2,"5":1} with current value 3 and new value 5 become {"3":1,"5":2}.
        String previous = getUserSelectedChoiceId();
        if (previous != null) {
            Integer previousCount = counts.get(previous);
            // Clamped at 0, so a missing or already-zero count does not go negative.
            counts.put(previous, Math.max(0, (previousCount == null ? 0 : previousCount) - 1));
        }

        String key = String.valueOf(value);
        Integer count = counts.get(key);
        // Picking the same value again takes one off and then adds one back, leaving the counts
        // unchanged.
        counts.put(key, (count == null ? 0 : count) + 1);

        setAnswerCountMap(counts);
        setRatingValue(value);

        // Saved only when attached; a detached rating changes only in memory.
        if (myDao != null) {
            myDao.update(this);
        }
    }

    /**
     * Mean of the votes in the answer counts, whose keys are star values: {"4":1, "5":3} gives
     * 4.75. Keys that are not numbers are skipped; no votes gives 0.
     */
    public float getAverageRatingValue() {
        Map<String, Integer> counts = getAnswerCountMap();
        if (counts == null) {
            return 0f;
        }
        long weighted = 0;
        long votes = 0;
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            Integer count = entry.getValue();
            // Null keys, null counts and counts of zero or less add nothing to the average.
            if (entry.getKey() == null || count == null || count <= 0) {
                continue;
            }
            int stars;
            try {
                stars = Integer.parseInt(entry.getKey().trim());
            } catch (NumberFormatException e) {
                continue;
            }
            // long arithmetic keeps stars times count from overflowing int on large counts.
            weighted += (long) stars * count;
            votes += count;
        }
        // The zero check avoids dividing by zero when no usable votes remain.
        return votes == 0 ? 0f : (float) weighted / votes;
    }

    @Override
    public String toString() {
        // When attached, the template is loaded if needed; when detached, the cached field is
        // used, so toString does not throw.
        return "[" + getClass().getSimpleName() + "::" + getIdentifier() + "::" + (daoSession != null ? getRatingTemplate() : ratingTemplate) + "]";
    }
    // KEEP METHODS END

}
