/*
 * Holds one trivia game row: its eight column values, plus links to its template, participant and
 * event that are loaded on first use. An instance can also delete, update or refresh itself.
 * TriviaDao builds and fills instances and calls __setDaoSession when it attaches one. Until then,
 * any relationship load and the delete, update and refresh methods throw DaoException. Each to-one
 * link keeps the loaded object next to the id it was loaded for, so a getter queries the session
 * only when the id has moved on, and a setter keeps object, id and resolved key in step. The
 * AbstractGame overrides send game-template lookups to the trivia template.
 */
package com.sydetec.android.sdk.model;

import de.greenrobot.dao.DaoException;

// KEEP INCLUDES - put your custom includes here
// KEEP INCLUDES END
/**
 * Entity mapped to table TRIVIA.
 */
public class Trivia extends AbstractGame {

    /**
     * Primary key. TriviaDao binds it without a null check, so it must be set before the row is
     * written.
     */
    private String identifier;
    /**
     * Persisted as its millisecond value in an INTEGER column and rebuilt as a new Date on load.
     */
    private java.util.Date triggerTime;
    private String correctChoiceId;
    private String userSelectedChoiceId;
    /**
     * Stored as a BLOB. This class holds and returns the array reference itself, with no copy in
     * the getter or setter.
     */
    private byte[] answerCounts;
    /**
     * Foreign id read by getTriviaTemplate. Changing it through the plain setter leaves the cached
     * template in place until the next getter call compares it with triviaTemplate__resolvedKey.
     */
    private String triviaTemplateId;
    private String participantId;
    private String eventId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient TriviaDao myDao;

    /**
     * Cache for getTriviaTemplate. triviaTemplate__resolvedKey records the id it was loaded for,
     * and both are written together under the instance lock.
     */
    private TriviaTemplate triviaTemplate;
    private String triviaTemplate__resolvedKey;

    /**
     * Same caching scheme as triviaTemplate, keyed by participantId.
     */
    private Participant participant;
    private String participant__resolvedKey;

    /**
     * Same caching scheme as triviaTemplate, keyed by eventId.
     */
    private Event event;
    private String event__resolvedKey;

    // KEEP FIELDS - put your custom fields here

    static {
        // AbstractGame.load resolves "Trivia" through this registration.
        registerGameClass(Trivia.class);
    }
    // KEEP FIELDS END

    public Trivia() {
    }

    public Trivia(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Argument order follows the ordinals in TriviaDao.Properties, which TriviaDao.readEntity
     * relies on when it builds an instance from a row.
     */
    public Trivia(String identifier, java.util.Date triggerTime, String correctChoiceId, String userSelectedChoiceId, byte[] answerCounts, String triviaTemplateId, String participantId, String eventId) {
        this.identifier = identifier;
        this.triggerTime = triggerTime;
        this.correctChoiceId = correctChoiceId;
        this.userSelectedChoiceId = userSelectedChoiceId;
        this.answerCounts = answerCounts;
        this.triviaTemplateId = triviaTemplateId;
        this.participantId = participantId;
        this.eventId = eventId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the instance. myDao then becomes null too, so delete, update and
        // refresh throw.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getTriviaDao() : null;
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

    public String getCorrectChoiceId() {
        return correctChoiceId;
    }

    public void setCorrectChoiceId(String correctChoiceId) {
        this.correctChoiceId = correctChoiceId;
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

    public String getTriviaTemplateId() {
        return triviaTemplateId;
    }

    public void setTriviaTemplateId(String triviaTemplateId) {
        this.triviaTemplateId = triviaTemplateId;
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
    public TriviaTemplate getTriviaTemplate() {
        // The check compares String references, so the cached template is reused only while
        // triviaTemplateId holds the very instance that was resolved; setTriviaTemplate keeps that
        // true. A null id leaves the resolved key null, so every call without an id goes back to
        // the DAO.
        String __key = this.triviaTemplateId;
        if (triviaTemplate__resolvedKey == null || triviaTemplate__resolvedKey != __key) {
            // Reached only when a load is needed, so a detached instance can still return a
            // template stored earlier through setTriviaTemplate.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TriviaTemplateDao targetDao = daoSession.getTriviaTemplateDao();
            // The load runs outside the lock. Only the write of the object and its key is
            // synchronized, so the two are always set as a pair.
            TriviaTemplate triviaTemplateNew = targetDao.load(__key);
            synchronized (this) {
                triviaTemplate = triviaTemplateNew;
            	triviaTemplate__resolvedKey = __key;
            }
        }
        return triviaTemplate;
    }

    public void setTriviaTemplate(TriviaTemplate triviaTemplate) {
        synchronized (this) {
            this.triviaTemplate = triviaTemplate;
            // Taking the id from the object keeps triviaTemplateId consistent with it. A null
            // template clears the id as well.
            triviaTemplateId = triviaTemplate == null ? null : triviaTemplate.getIdentifier();
            // Marking the new id as resolved stops the next getTriviaTemplate call from reloading
            // what was just set.
            triviaTemplate__resolvedKey = triviaTemplateId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Participant getParticipant() {
        // Same lazy scheme as getTriviaTemplate, driven by participantId through ParticipantDao.
        String __key = this.participantId;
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
        // Same lazy scheme as getTriviaTemplate, driven by eventId through EventDao.
        String __key = this.eventId;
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
        // myDao is non-null only after __setDaoSession received a session, normally through
        // TriviaDao.attachEntity.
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
        // The game template id is the trivia template id, so AbstractGame callers see the
        // TRIVIA_TEMPLATE_ID value.
        return getTriviaTemplateId();
    }

    @Override
    public AbstractGameTemplate getGameTemplate() {
        // Goes through the lazy getter, so it may query the database, and it throws DaoException
        // when the instance is detached and a load is needed.
        return getTriviaTemplate();
    }

    @Override
    public String toString() {
        // An attached instance resolves the template first, which can mean a query. A detached one
        // prints the cached field, which avoids the DaoException. With identifier "t1" and nothing
        // cached, a detached instance prints [Trivia::t1::null].
        return "[" + getClass().getSimpleName() + "::" + getIdentifier() + "::" + (daoSession != null ? getTriviaTemplate() : triviaTemplate) + "]";
    }
    // KEEP METHODS END

}
