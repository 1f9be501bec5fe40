/*
 * Holds one EVENT_MASTER_EVENT row as a plain object that EventMasterEventDao fills from and
 * writes to the table. Once the DAO attaches it through __setDaoSession, the entity can act on its
 * own row. Until then, getEventMaster, delete, update and refresh throw DaoException. The
 * eventMaster field caches the to-one target, and eventMaster__resolvedKey records the
 * eventMasterId it was loaded for. Together they let the target load lazily on first access and
 * load again after the id changes.
 */
package com.sydetec.android.sdk.model;

import de.greenrobot.dao.DaoException;

// KEEP INCLUDES - put your custom includes here
// KEEP INCLUDES END
/**
 * Entity mapped to table EVENT_MASTER_EVENT.
 * <p>
 * Join row between an event and an event master, keyed "eventId::eventMasterId".
 */
public class EventMasterEvent {

    private String identifier;
    private String eventId;
    private String eventMasterId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EventMasterEventDao myDao;

    /**
     * Cached to-one target, valid only while eventMaster__resolvedKey matches eventMasterId.
     */
    private EventMaster eventMaster;
    /**
     * Key the cached eventMaster was loaded for; null means nothing is cached yet or the cached
     * target was loaded for a null id.
     */
    private String eventMaster__resolvedKey;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public EventMasterEvent() {
    }

    public EventMasterEvent(String identifier) {
        this.identifier = identifier;
    }

    public EventMasterEvent(String identifier, String eventId, String eventMasterId) {
        this.identifier = identifier;
        this.eventId = eventId;
        this.eventMasterId = eventMasterId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity: myDao becomes null, and every active method below
        // throws until a session is set again.
        myDao = daoSession != null ? daoSession.getEventMasterEventDao() : null;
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

    public String getEventMasterId() {
        return eventMasterId;
    }

    public void setEventMasterId(String eventMasterId) {
        this.eventMasterId = eventMasterId;
    }

    /** To-one relationship, resolved on first access. */
    public EventMaster getEventMaster() {
        String __key = this.eventMasterId;
        // Reloads when nothing is cached or when the cached key is not the same String reference
        // as eventMasterId. A null eventMasterId therefore goes through the load path, and the
        // detached check, on every call.
        if (eventMaster__resolvedKey == null || eventMaster__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EventMasterDao targetDao = daoSession.getEventMasterDao();
            // Yields null when no EVENT_MASTER row has this key, and that null is cached like any
            // other target.
            EventMaster eventMasterNew = targetDao.load(__key);
            // Only the two assignments are locked, so the key and the cached object are always
            // written as a pair; the database load itself runs outside the lock.
            synchronized (this) {
                eventMaster = eventMasterNew;
            	eventMaster__resolvedKey = __key;
            }
        }
        return eventMaster;
    }

    public void setEventMaster(EventMaster eventMaster) {
        synchronized (this) {
            this.eventMaster = eventMaster;
            // Keeps the foreign key in step with the object: passing null clears eventMasterId.
            // Recording the id as the resolved key stops the next getEventMaster from loading
            // again what was just set.
            eventMasterId = eventMaster == null ? null : eventMaster.getIdentifier();
            eventMaster__resolvedKey = eventMasterId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only through __setDaoSession, so an instance built with a constructor and
        // never attached through the DAO fails here.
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
