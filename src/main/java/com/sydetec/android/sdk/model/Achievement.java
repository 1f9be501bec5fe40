/*
 * Plain entity for one ACHIEVEMENT row: four strings keyed by identifier. AchievementDao calls
 * __setDaoSession when it loads or inserts the entity. From then on, delete, update and refresh
 * hand the entity to that DAO. On an entity made with new and never attached, or detached with a
 * null session, those three calls throw DaoException.
 */
package com.sydetec.android.sdk.model;

import de.greenrobot.dao.DaoException;

// KEEP INCLUDES - put your custom includes here
// KEEP INCLUDES END
/**
 * Entity mapped to table ACHIEVEMENT.
 */
public class Achievement {

    /**
     * Primary key: AchievementDao binds it with no null check and the column is NOT NULL, so it
     * must be set before the entity is inserted or updated.
     */
    private String identifier;
    private String title;
    private String tags;
    private String artworkURLString;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient AchievementDao myDao;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public Achievement() {
    }

    /**
     * The other fields stay null, and null fields are stored as NULL columns.
     */
    public Achievement(String identifier) {
        this.identifier = identifier;
    }

    public Achievement(String identifier, String title, String tags, String artworkURLString) {
        this.identifier = identifier;
        this.title = title;
        this.tags = tags;
        this.artworkURLString = artworkURLString;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so the active methods below throw until the entity is
        // attached again.
        myDao = daoSession != null ? daoSession.getAchievementDao() : null;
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

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getArtworkURLString() {
        return artworkURLString;
    }

    public void setArtworkURLString(String artworkURLString) {
        this.artworkURLString = artworkURLString;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // The DAO deletes the row by the key from getIdentifier, so changing identifier first
        // targets another row.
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
        // Overwrites every field with the stored row, including unsaved changes.
        myDao.refresh(this);
    }

    // KEEP METHODS - put your custom methods here
    // KEEP METHODS END

}
