/*
 * Holds one EVENT_MASTER row: a string identifier plus four optional text fields, with plain
 * getters and setters. Once EventMasterDao attaches it, __setDaoSession stores the session and
 * looks up that session's EventMasterDao. The delete, update and refresh methods then forward to
 * that DAO. An object built by hand and never attached has no DAO, so those three throw
 * DaoException.
 */
package com.sydetec.android.sdk.model;

import de.greenrobot.dao.DaoException;

// KEEP INCLUDES - put your custom includes here
// KEEP INCLUDES END
/**
 * Entity mapped to table EVENT_MASTER.
 */
public class EventMaster {

    private String identifier;
    private String firstName;
    private String lastName;
    private String coverArtworkUrl;
    private String photoArtworkUrl;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EventMasterDao myDao;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public EventMaster() {
    }

    /**
     * Sets only the key; the other fields stay null and are written as NULL columns.
     */
    public EventMaster(String identifier) {
        this.identifier = identifier;
    }

    public EventMaster(String identifier, String firstName, String lastName, String coverArtworkUrl, String photoArtworkUrl) {
        this.identifier = identifier;
        this.firstName = firstName;
        this.lastName = lastName;
        this.coverArtworkUrl = coverArtworkUrl;
        this.photoArtworkUrl = photoArtworkUrl;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null and delete, update and refresh
        // start throwing.
        myDao = daoSession != null ? daoSession.getEventMasterDao() : null;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getCoverArtworkUrl() {
        return coverArtworkUrl;
    }

    public void setCoverArtworkUrl(String coverArtworkUrl) {
        this.coverArtworkUrl = coverArtworkUrl;
    }

    public String getPhotoArtworkUrl() {
        return photoArtworkUrl;
    }

    public void setPhotoArtworkUrl(String photoArtworkUrl) {
        this.photoArtworkUrl = photoArtworkUrl;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Checked before each forwarded call so that a detached entity fails with a DaoException
        // carrying a clear message, rather than a NullPointerException.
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
