/*
 * Holds one EVENT_PARTICIPANT row as a plain object that EventParticipantDao fills from cursors
 * and writes back. __setDaoSession, called by the DAO on attach, stores the session and its
 * EventParticipantDao. Without those, getParticipant, delete, update and refresh throw
 * DaoException. The participant field caches the to-one Participant, and participant__resolvedKey
 * holds the participantId it was loaded for. Together they make the first access load the target
 * and a later id change load it again.
 */
package com.sydetec.android.sdk.model;

import de.greenrobot.dao.DaoException;

// KEEP INCLUDES - put your custom includes here
// KEEP INCLUDES END
/**
 * Entity mapped to table EVENT_PARTICIPANT.
 * <p>
 * Join row between an event and a participant, keyed "eventId::participantId".
 */
public class EventParticipant {

    private String identifier;
    private String eventId;
    private String participantId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EventParticipantDao myDao;

    /**
     * Cached to-one target, valid only while participant__resolvedKey matches participantId.
     */
    private Participant participant;
    /**
     * participantId the cached participant belongs to; null means not yet resolved or resolved for
     * a null id.
     */
    private String participant__resolvedKey;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public EventParticipant() {
    }

    public EventParticipant(String identifier) {
        this.identifier = identifier;
    }

    public EventParticipant(String identifier, String eventId, String participantId) {
        this.identifier = identifier;
        this.eventId = eventId;
        this.participantId = participantId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null, and the active methods throw.
        myDao = daoSession != null ? daoSession.getEventParticipantDao() : null;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getParticipantId() {
        return participantId;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    /** To-one relationship, resolved on first access. */
    public Participant getParticipant() {
        String __key = this.participantId;
        // Loads again when nothing is cached or when the cached key is not the same String
        // reference as participantId. With a null participantId, every call takes the load path
        // and its detached check.
        if (participant__resolvedKey == null || participant__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ParticipantDao targetDao = daoSession.getParticipantDao();
            // Null when no PARTICIPANT row has this key; the null result is cached as the target.
            Participant participantNew = targetDao.load(__key);
            // The key and the target are assigned together under the lock so other threads never
            // see a mismatched pair; the load itself is not locked.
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
            // Copies the target's identifier into participantId, or clears it for null, and marks
            // it resolved so the next getParticipant returns this object without a load.
            participantId = participant == null ? null : participant.getIdentifier();
            participant__resolvedKey = participantId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Fails for instances created with a constructor and never attached by the DAO, because
        // only __setDaoSession sets myDao.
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
    // KEEP METHODS END

}
