/*
 * Represents one EVENT_USER row linking an eventId and a userId, and resolves each id to its Event
 * or User through the attached DaoSession. Each to-one link keeps the loaded object together with
 * the key it was loaded for. The getter reloads when the current id no longer matches that key,
 * and the setter stores object, id and key together so no reload follows. Assigning eventId or
 * userId directly leaves the old cached object until the next getter call sees the changed key.
 * delete, update and refresh need an attached session and throw DaoException otherwise.
 */
package com.sydetec.android.sdk.model;

import de.greenrobot.dao.DaoException;

// KEEP INCLUDES - put your custom includes here
// KEEP INCLUDES END
/**
 * Entity mapped to table EVENT_USER.
 * <p>
 * Join row between a user and an event of the user's history. Rows are built locally, so the
 * key is SQLite's row id, assigned on insert.
 */
public class EventUser {

    /**
     * Null until inserted. EventUserDao then writes the new row id here.
     */
    private Long id;
    private String eventId;
    private String userId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EventUserDao myDao;

    private Event event;
    /**
     * Key the cached event was loaded for. While it is null, getEvent always loads.
     */
    private String event__resolvedKey;

    private User user;
    private String user__resolvedKey;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public EventUser() {
    }

    public EventUser(Long id) {
        this.id = id;
    }

    public EventUser(Long id, String eventId, String userId) {
        this.id = id;
        this.eventId = eventId;
        this.userId = userId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getEventUserDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** To-one relationship, resolved on first access. */
    public Event getEvent() {
        // The id is read once, so the load and the recorded key use the same value even if
        // setEventId runs meanwhile.
        String __key = this.eventId;
        if (event__resolvedKey == null || event__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EventDao targetDao = daoSession.getEventDao();
            // Loads outside the lock. The object and its key are then stored together under the
            // same lock that setEvent uses.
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
            // Takes the id from the new event: an event whose identifier is "e1" sets eventId to
            // "e1" and marks it resolved. A null event clears both the id and the key.
            eventId = event == null ? null : event.getIdentifier();
            event__resolvedKey = eventId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public User getUser() {
        // Same scheme as getEvent, keyed on userId and loaded through UserDao.
        String __key = this.userId;
        if (user__resolvedKey == null || user__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserDao targetDao = daoSession.getUserDao();
            User userNew = targetDao.load(__key);
            synchronized (this) {
                user = userNew;
            	user__resolvedKey = __key;
            }
        }
        return user;
    }

    public void setUser(User user) {
        synchronized (this) {
            this.user = user;
            // Mirrors setEvent: a null user clears userId and its resolved key together.
            userId = user == null ? null : user.getIdentifier();
            user__resolvedKey = userId;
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
    // KEEP METHODS END

}
