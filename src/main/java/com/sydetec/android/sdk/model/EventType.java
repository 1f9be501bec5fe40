/*
 * Holds one EVENT_TYPE row, made of an identifier key and a title. Once a DaoSession is attached
 * through __setDaoSession, it lazily loads the EventPeriod rows linked to that identifier and
 * forwards delete, update and refresh to EventTypeDao. An instance built with a constructor and
 * never loaded or inserted through a DAO has no session, so those calls and getEventPeriodList
 * throw DaoException. The loaded period list stays cached until resetEventPeriodList clears it.
 */
package com.sydetec.android.sdk.model;

import java.util.List;
import de.greenrobot.dao.DaoException;

// KEEP INCLUDES - put your custom includes here
// KEEP INCLUDES END
/**
 * Entity mapped to table EVENT_TYPE.
 */
public class EventType {

    /**
     * Primary key. EventTypeDao binds it without a null check, and Android's bindString rejects
     * null, so it must be set before an insert or update.
     */
    private String identifier;
    private String title;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EventTypeDao myDao;

    /**
     * Cached to-many result: null means not yet loaded, or cleared by resetEventPeriodList.
     */
    private List<EventPeriod> eventPeriodList;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public EventType() {
    }

    public EventType(String identifier) {
        this.identifier = identifier;
    }

    public EventType(String identifier, String title) {
        this.identifier = identifier;
        this.title = title;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which detaches the entity for delete, update and
        // refresh.
        myDao = daoSession != null ? daoSession.getEventTypeDao() : null;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<EventPeriod> getEventPeriodList() {
        if (eventPeriodList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EventPeriodDao targetDao = daoSession.getEventPeriodDao();
            // The query runs outside the lock, so two threads may both query. The recheck under
            // the lock keeps the first list stored, and both callers return that same list.
            List<EventPeriod> eventPeriodListNew = targetDao._queryEventType_EventPeriodList(identifier);
            synchronized (this) {
                if(eventPeriodList == null) {
                    eventPeriodList = eventPeriodListNew;
                }
            }
        }
        return eventPeriodList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetEventPeriodList() {
        // Only clears the cache. Rows changed through EventPeriodDao show up on the next
        // getEventPeriodList call.
        eventPeriodList = null;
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
