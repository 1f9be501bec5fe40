/*
 * Holds one row of the CUSTOM_LOBBY_ITEM table as a mutable object whose boxed fields may each be
 * null. Instances built by the constructors start detached. CustomLobbyItemDao attaches the
 * entities it loads by handing them the session, and only then can delete, update and refresh
 * reach the DAO; otherwise those three calls throw DaoException. getHasArtworkTitleSafe turns the
 * nullable flag into a primitive for callers.
 */
package com.sydetec.android.sdk.model;

import de.greenrobot.dao.DaoException;

// KEEP INCLUDES - put your custom includes here
// KEEP INCLUDES END
/**
 * Entity mapped to table CUSTOM_LOBBY_ITEM.
 */
public class CustomLobbyItem {

    /**
     * Primary key: the DAO binds it without a null check into a NOT NULL column and uses it as the
     * entity's key, so it must be set before insert or update.
     */
    private String identifier;
    private Integer index;
    private String title;
    private String url;
    private String artwork;
    private Boolean hasArtworkTitle;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient CustomLobbyItemDao myDao;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public CustomLobbyItem() {
    }

    /**
     * Sets only the key and leaves every other field null, the same state readEntity produces for
     * a row whose other columns are all NULL.
     */
    public CustomLobbyItem(String identifier) {
        this.identifier = identifier;
    }

    public CustomLobbyItem(String identifier, Integer index, String title, String url, String artwork, Boolean hasArtworkTitle) {
        this.identifier = identifier;
        this.index = index;
        this.title = title;
        this.url = url;
        this.artwork = artwork;
        this.hasArtworkTitle = hasArtworkTitle;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so a detached entity fails fast in delete, update and
        // refresh instead of reaching a DAO.
        myDao = daoSession != null ? daoSession.getCustomLobbyItemDao() : null;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getArtwork() {
        return artwork;
    }

    public void setArtwork(String artwork) {
        this.artwork = artwork;
    }

    public Boolean getHasArtworkTitle() {
        return hasArtworkTitle;
    }

    public void setHasArtworkTitle(Boolean hasArtworkTitle) {
        this.hasArtworkTitle = hasArtworkTitle;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Guard shared by all three active-entity calls: an entity built with new, or attached
        // with a null session, has no DAO to delegate to.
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
    public boolean getHasArtworkTitleSafe() {
        // Treats a missing flag as false and avoids the NullPointerException that auto-unboxing a
        // null Boolean would raise; for example, null gives false, FALSE gives false and TRUE
        // gives true.
        return hasArtworkTitle != null && hasArtworkTitle;
    }
    // KEEP METHODS END

}
