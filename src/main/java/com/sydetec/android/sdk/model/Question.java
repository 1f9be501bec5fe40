/*
 * Holds one question row: trigger time, correct and user-selected choice ids, an answer-count byte
 * array, and foreign keys to a QuestionTemplate, a Participant and an Event. Each of the three
 * parents is loaded lazily through an attached DaoSession and cached against the key it was loaded
 * for. Changing a key through its setter therefore makes the next getter query again. The static
 * block registers the class with AbstractGame when Question is initialized, and the AbstractGame
 * overrides forward to the question-template key and object.
 */
package com.sydetec.android.sdk.model;

import de.greenrobot.dao.DaoException;

import java.util.Date;

public class Question extends AbstractGame {

    static {
        // Runs once, at class initialization, so the registration does not exist until something
        // first initializes Question.
        registerGameClass(Question.class);
    }

    private String identifier;
    private Date triggerTime;
    private String correctChoiceId;
    private String userSelectedChoiceId;
    /**
     * The constructor, getter and setter all store or return the same array reference, so changes
     * a caller makes to the array are seen here.
     */
    private byte[] answerCounts;
    private String questionTemplateId;
    private String participantId;
    private String eventId;

    private transient DaoSession daoSession;

    private QuestionTemplate questionTemplate;

    /**
     * Each relation has its own resolved-key field tracking the id its cached object was loaded or
     * set for.
     */
    private String questionTemplate__resolvedKey;

    private Participant participant;

    private String participant__resolvedKey;

    private Event event;

    private String event__resolvedKey;

    private transient QuestionDao myDao;

    public Question() {
    }

    public Question(String identifier) {
        this.identifier = identifier;
    }

    public Question(String identifier, Date triggerTime, String correctChoiceId, String userSelectedChoiceId, byte[] answerCounts, String questionTemplateId, String participantId, String eventId) {
        this.identifier = identifier;
        this.triggerTime = triggerTime;
        this.correctChoiceId = correctChoiceId;
        this.userSelectedChoiceId = userSelectedChoiceId;
        this.answerCounts = answerCounts;
        this.questionTemplateId = questionTemplateId;
        this.participantId = participantId;
        this.eventId = eventId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the question. From then on delete, update and refresh throw
        // DaoException, and so does any relation getter that has to load.
        myDao = daoSession != null ? daoSession.getQuestionDao() : null;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public Date getTriggerTime() {
        return triggerTime;
    }

    public void setTriggerTime(Date triggerTime) {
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

    public String getQuestionTemplateId() {
        return questionTemplateId;
    }

    public void setQuestionTemplateId(String questionTemplateId) {
        this.questionTemplateId = questionTemplateId;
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
    public QuestionTemplate getQuestionTemplate() {
        String __key = this.questionTemplateId;
        // Reloads when no key is cached or the cached key is a different String reference from
        // questionTemplateId; a null id is never cached, so it queries every time.
        if (questionTemplate__resolvedKey == null || questionTemplate__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            QuestionTemplateDao targetDao = daoSession.getQuestionTemplateDao();
            // The DAO load happens outside the lock; only storing the object and its key is
            // synchronized.
            QuestionTemplate questionTemplateNew = targetDao.load(__key);
            synchronized (this) {
                questionTemplate = questionTemplateNew;
            	questionTemplate__resolvedKey = __key;
            }
        }
        return questionTemplate;
    }

    public void setQuestionTemplate(QuestionTemplate questionTemplate) {
        synchronized (this) {
            this.questionTemplate = questionTemplate;
            questionTemplateId = questionTemplate == null ? null : questionTemplate.getIdentifier();
            // Marks the given template as resolved for its own identifier, so the next
            // getQuestionTemplate returns it without a query unless null was passed.
            questionTemplate__resolvedKey = questionTemplateId;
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
            // Same pattern as the template setter: the participant's identifier becomes both
            // participantId and its resolved key.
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

    /** Convenient call for {@link QuestionDao#delete(Object)}. Entity must be attached to an entity context. */
    public void delete() {
        // myDao is null until a non-null session is attached, so each persistence helper checks it
        // first.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link QuestionDao#update(Object)}. Entity must be attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link QuestionDao#refresh(Object)}. Entity must be attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    @Override
    public String toString() {
        // Includes the question template, so this can run a database load, and it throws
        // DaoException when the entity is detached and the template is not already cached for the
        // current key.
        return "[" + getClass().getSimpleName() + "::" + getIdentifier() + "::" + getQuestionTemplate() + "]";
    }

    @Override
    public String getGameTemplateId() {
        // Reports the question-template key as the generic game-template id without loading the
        // template.
        return getQuestionTemplateId();
    }

    @Override
    public AbstractGameTemplate getGameTemplate() {
        // Unlike getGameTemplateId, this loads the template on demand.
        return getQuestionTemplate();
    }
}
