/*
 * Holds one poll row as an AbstractGame: its identifier, trigger time, the choice the user
 * selected, answer counts as raw bytes, and the ids of its poll template, participant and event.
 * Each id has a to-one getter that loads the target through the DaoSession on first use and caches
 * it together with the key it was resolved for. The matching setter stores the object, its id and
 * that key together under the instance lock. PollDao builds instances and attaches the session,
 * which the relation getters and delete, update and refresh all require.
 */
package com.sydetec.android.sdk.model;

import de.greenrobot.dao.DaoException;

// KEEP INCLUDES - put your custom includes here
// KEEP INCLUDES END
/**
 * Entity mapped to table POLL.
 * <p>
 * A poll: the user picks a choice and no choice is correct, so there is no
 * correctChoiceId column and the base setCorrectChoiceId stays a no-op.
 */
public class Poll extends AbstractGame {

    private String identifier;
    private java.util.Date triggerTime;
    private String userSelectedChoiceId;
    /**
     * Stored as a BLOB and passed through unchanged by PollDao; the getter and setter hand out and
     * keep the same array, no copy is made.
     */
    private byte[] answerCounts;
    private String pollTemplateId;
    private String participantId;
    private String eventId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PollDao myDao;

    private PollTemplate pollTemplate;
    /**
     * Key that pollTemplate was last resolved for; null means it has not been resolved yet. The
     * participant and event pairs below follow the same scheme.
     */
    private String pollTemplate__resolvedKey;

    private Participant participant;
    private String participant__resolvedKey;

    private Event event;
    private String event__resolvedKey;

    // KEEP FIELDS - put your custom fields here

    static {
        // AbstractGame.load resolves "Poll" through this registration.
        registerGameClass(Poll.class);
    }
    // KEEP FIELDS END

    public Poll() {
    }

    public Poll(String identifier) {
        this.identifier = identifier;
    }

    public Poll(String identifier, java.util.Date triggerTime, String userSelectedChoiceId, byte[] answerCounts, String pollTemplateId, String participantId, String eventId) {
        this.identifier = identifier;
        this.triggerTime = triggerTime;
        this.userSelectedChoiceId = userSelectedChoiceId;
        this.answerCounts = answerCounts;
        this.pollTemplateId = pollTemplateId;
        this.participantId = participantId;
        this.eventId = eventId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so delete, update and refresh throw until the poll is
        // attached again.
        myDao = daoSession != null ? daoSession.getPollDao() : null;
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

    public String getUserSelectedChoiceId() {
        return userSelectedChoiceId;
    }

    public void setUserSelectedChoiceId(String userSelectedChoiceId) {
        this.userSelectedChoiceId = userSelectedChoiceId;
    }

    public byte[] getAnswerCounts() {
        return answerCounts;
    }

    public void setAnswerCounts(byte[] answerCounts) {
        this.answerCounts = answerCounts;
    }

    public String getPollTemplateId() {
        return pollTemplateId;
    }

    public void setPollTemplateId(String pollTemplateId) {
        this.pollTemplateId = pollTemplateId;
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
    public PollTemplate getPollTemplate() {
        String __key = this.pollTemplateId;
        // The cached template is reused only while pollTemplate__resolvedKey is non-null and the
        // identical reference to pollTemplateId; setPollTemplate keeps them identical by assigning
        // one from the other.
        if (pollTemplate__resolvedKey == null || pollTemplate__resolvedKey != __key) {
            // Loading needs the session, so a detached poll throws here, but only when the cached
            // value cannot be reused.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PollTemplateDao targetDao = daoSession.getPollTemplateDao();
            // The load runs outside the lock; only storing the result together with its key is
            // synchronized, so the pair is always updated as one.
            PollTemplate pollTemplateNew = targetDao.load(__key);
            synchronized (this) {
                pollTemplate = pollTemplateNew;
            	pollTemplate__resolvedKey = __key;
            }
        }
        return pollTemplate;
    }

    public void setPollTemplate(PollTemplate pollTemplate) {
        synchronized (this) {
            this.pollTemplate = pollTemplate;
            // Setting null clears both the id and the resolved key, so the next getPollTemplate
            // call goes back to the DAO.
            pollTemplateId = pollTemplate == null ? null : pollTemplate.getIdentifier();
            pollTemplate__resolvedKey = pollTemplateId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Participant getParticipant() {
        String __key = this.participantId;
        if (participant__resolvedKey == null || participant__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ParticipantDao targetDao = daoSession.getParticipantDao();
            // Same resolve-and-cache steps as getPollTemplate, keyed on participantId and loaded
            // through ParticipantDao.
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
        if (event__resolvedKey == null || event__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EventDao targetDao = daoSession.getEventDao();
            // Same steps again for eventId, loaded through EventDao.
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
        // Maps the game-level template id onto pollTemplateId.
        return getPollTemplateId();
    }

    @Override
    public AbstractGameTemplate getGameTemplate() {
        // Goes through getPollTemplate, so the template loads lazily and the call throws when the
        // poll is detached and nothing is cached.
        return getPollTemplate();
    }

    @Override
    public String toString() {
        // With a session the template is resolved, possibly by a database load, and printed;
        // without one only its id is printed, so toString never reaches the detached check.
        // Example without a session: "[Poll::p1::t7]".
        return "[" + getClass().getSimpleName() + "::" + getIdentifier() + "::" + (daoSession != null ? getPollTemplate() : getPollTemplateId()) + "]";
    }
    // KEEP METHODS END

}
