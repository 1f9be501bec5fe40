/*
 * Holds one participant row: a string identifier as primary key plus optional abbreviation, name,
 * short name and artwork text. ParticipantDao fills instances from cursors and, when it attaches
 * one, calls __setDaoSession, which caches the DAO that delete, update and refresh forward to. An
 * instance built by hand has no DAO, so those three throw until it is attached. getNameSmallerThen
 * picks a display label from the three name fields by length.
 */
package com.sydetec.android.sdk.model;

import de.greenrobot.dao.DaoException;

// KEEP INCLUDES - put your custom includes here
// KEEP INCLUDES END
/**
 * Entity mapped to table PARTICIPANT.
 */
public class Participant {

    private String identifier;
    private String abbreviation;
    private String name;
    private String shortName;
    private String artwork;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ParticipantDao myDao;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public Participant() {
    }

    /**
     * Sets only the key; the other fields stay null and ParticipantDao.bindValues writes them as
     * NULL columns.
     */
    public Participant(String identifier) {
        this.identifier = identifier;
    }

    public Participant(String identifier, String abbreviation, String name, String shortName, String artwork) {
        this.identifier = identifier;
        this.abbreviation = abbreviation;
        this.name = name;
        this.shortName = shortName;
        this.artwork = artwork;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears the DAO, so the active methods below fail with DaoException
        // rather than use a DAO from an earlier session.
        myDao = daoSession != null ? daoSession.getParticipantDao() : null;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getArtwork() {
        return artwork;
    }

    public void setArtwork(String artwork) {
        this.artwork = artwork;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Guard shared by delete, update and refresh: myDao is non-null only after __setDaoSession
        // was called with a non-null session.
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
    /**
     * The first of name, short name and abbreviation that is set and shorter than maxLength; when
     * none is, the abbreviation, else the short name, else the name.
     */
    public String getNameSmallerThen(int maxLength) {
        // The test is strictly less-than, so with maxLength 10 a ten-character name is skipped.
        // Example with maxLength 10: name "Riverside Athletic" (18) fails, short name "Riverside"
        // (9) passes and is returned.
        if (name != null && name.length() < maxLength) {
            return name;
        }
        if (shortName != null && shortName.length() < maxLength) {
            return shortName;
        }
        // The abbreviation is returned without a length check; only name and short name are
        // compared with maxLength.
        if (abbreviation != null) {
            return abbreviation;
        }
        // Reached only when there is no abbreviation: the short name if set (already known to be
        // too long), else the name, which may itself be null.
        return shortName != null ? shortName : name;
    }
    // KEEP METHODS END

}
