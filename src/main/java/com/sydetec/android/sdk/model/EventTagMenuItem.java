/*
 * Holds one EVENT_TAG_MENU_ITEM row, an event id paired with a tag menu item id, as a plain object
 * that EventTagMenuItemDao reads and writes. The DAO attaches the entity through __setDaoSession,
 * after which delete, update and refresh act on its row. Without that attachment they throw
 * DaoException. Neither id is resolved to an object here; both are plain strings.
 */
package com.sydetec.android.sdk.model;

import de.greenrobot.dao.DaoException;

// KEEP INCLUDES - put your custom includes here
// KEEP INCLUDES END
/**
 * Entity mapped to table EVENT_TAG_MENU_ITEM.
 * <p>
 * Join row between an event and a lobby tag (tagMenuItemId is a LobbyTagMenuItem key), keyed
 * "eventId::tag".
 */
public class EventTagMenuItem {

    private String identifier;
    private String eventId;
    /**
     * Plain string key of the tag menu item; no relation object is loaded for it.
     */
    private String tagMenuItemId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EventTagMenuItemDao myDao;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public EventTagMenuItem() {
    }

    public EventTagMenuItem(String identifier) {
        this.identifier = identifier;
    }

    public EventTagMenuItem(String identifier, String eventId, String tagMenuItemId) {
        this.identifier = identifier;
        this.eventId = eventId;
        this.tagMenuItemId = tagMenuItemId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Deriving myDao from the session is what enables the active methods; a null session turns
        // them into DaoException throws.
        myDao = daoSession != null ? daoSession.getEventTagMenuItemDao() : null;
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

    public String getTagMenuItemId() {
        return tagMenuItemId;
    }

    public void setTagMenuItemId(String tagMenuItemId) {
        this.tagMenuItemId = tagMenuItemId;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Only __setDaoSession sets myDao, so an instance that was only constructed and never
        // attached by the DAO fails here.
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
