/*
 * Holds one EVENT_PERIOD row: a name, an optional duration stored as REAL, and the eventTypeId
 * linking it to an EventType. EventPeriodDao builds these objects from cursors and attaches them
 * through __setDaoSession. After that, delete, update and refresh act on the row; on an unattached
 * instance they throw DaoException. The entity resolves no relation itself; periods are listed per
 * event type through EventPeriodDao's query on eventTypeId.
 */
package com.sydetec.android.sdk.model;

import de.greenrobot.dao.DaoException;

// KEEP INCLUDES - put your custom includes here
// KEEP INCLUDES END
/**
 * Entity mapped to table EVENT_PERIOD.
 */
public class EventPeriod {

    private String identifier;
    private String name;
    /**
     * Boxed so a missing duration is kept as null rather than 0.
     */
    private Double duration;
    /**
     * Id of the EventType row; EventPeriodDao lists periods by this value.
     */
    private String eventTypeId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EventPeriodDao myDao;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public EventPeriod() {
    }

    public EventPeriod(String identifier) {
        this.identifier = identifier;
    }

    public EventPeriod(String identifier, String name, Double duration, String eventTypeId) {
        this.identifier = identifier;
        this.name = name;
        this.duration = duration;
        this.eventTypeId = eventTypeId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves myDao null, so the active methods below throw.
        myDao = daoSession != null ? daoSession.getEventPeriodDao() : null;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getDuration() {
        return duration;
    }

    public void setDuration(Double duration) {
        this.duration = duration;
    }

    public String getEventTypeId() {
        return eventTypeId;
    }

    public void setEventTypeId(String eventTypeId) {
        this.eventTypeId = eventTypeId;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession, so this throws for instances never attached
        // through the DAO.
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
