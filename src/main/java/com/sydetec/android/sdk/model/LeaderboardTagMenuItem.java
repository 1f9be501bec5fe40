/*
 * Holds one row of LEADERBOARD_TAG_MENU_ITEM: a string identifier plus optional tag, title and
 * applicationId. The applicationId places the item in an Application's leaderboardTagMenuItemList.
 * LeaderboardTagMenuItemDao calls __setDaoSession when it attaches the entity, and only then can
 * delete, update and refresh reach the database; before that, or after a null session, they throw
 * DaoException.
 */
package com.sydetec.android.sdk.model;

import de.greenrobot.dao.DaoException;

// KEEP INCLUDES - put your custom includes here
// KEEP INCLUDES END
/**
 * Entity mapped to table LEADERBOARD_TAG_MENU_ITEM.
 */
public class LeaderboardTagMenuItem extends AbstractTagMenuItem {

    /**
     * Primary key; it must be non-null when the item is written, because the column is declared
     * NOT NULL.
     */
    private String identifier;
    private String tag;
    private String title;
    /**
     * The value the Application relation query in LeaderboardTagMenuItemDao filters on; null keeps
     * the item out of every application's list.
     */
    private String applicationId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient LeaderboardTagMenuItemDao myDao;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public LeaderboardTagMenuItem() {
    }

    public LeaderboardTagMenuItem(String identifier) {
        this.identifier = identifier;
    }

    public LeaderboardTagMenuItem(String identifier, String tag, String title, String applicationId) {
        this.identifier = identifier;
        this.tag = tag;
        this.title = title;
        this.applicationId = applicationId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null also clears myDao, which detaches the entity again.
        myDao = daoSession != null ? daoSession.getLeaderboardTagMenuItemDao() : null;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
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
        // update finds the row by identifier, so changing the identifier first makes it target a
        // different row.
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // refresh reloads all fields from the row with this identifier, overwriting any unsaved
        // changes made on this object.
        myDao.refresh(this);
    }

    // KEEP METHODS - put your custom methods here
    // KEEP METHODS END

}
