/*
 * Holds one GAME_TEMPLATE_APPLICATION row: a string identifier key, a template id with its type,
 * and an application id. Through the attached DaoSession, the application id resolves lazily to an
 * Application. That Application is cached with the key it was loaded for: getApplication reloads
 * whenever applicationId no longer matches the key, while setApplication writes object, id and key
 * together. gameTemplateId and type are plain columns with no object resolution here. delete,
 * update and refresh forward to GameTemplateApplicationDao and throw DaoException while no session
 * is attached.
 */
package com.sydetec.android.sdk.model;

import de.greenrobot.dao.DaoException;

// KEEP INCLUDES - put your custom includes here
// KEEP INCLUDES END
/**
 * Entity mapped to table GAME_TEMPLATE_APPLICATION.
 * <p>
 * Join row between a game template and an application, keyed "gameTemplateId::applicationId".
 * gameTemplateId points at a template of the kind named by type (question, poll, trivia, badge or
 * rating).
 */
public class GameTemplateApplication {

    /**
     * Primary key. The DAO binds it without a null check and never derives it, so the caller must
     * set it before insert.
     */
    private String identifier;
    private String gameTemplateId;
    /**
     * Stored as given. No code here checks it against a fixed set of kinds.
     */
    private String type;
    private String applicationId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient GameTemplateApplicationDao myDao;

    private Application application;
    /**
     * Key the cached application was loaded for. While it is null, getApplication always loads.
     */
    private String application__resolvedKey;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public GameTemplateApplication() {
    }

    public GameTemplateApplication(String identifier) {
        this.identifier = identifier;
    }

    public GameTemplateApplication(String identifier, String gameTemplateId, String type, String applicationId) {
        this.identifier = identifier;
        this.gameTemplateId = gameTemplateId;
        this.type = type;
        this.applicationId = applicationId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Clearing the session also clears myDao, which detaches the entity for the active-record
        // calls.
        myDao = daoSession != null ? daoSession.getGameTemplateApplicationDao() : null;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getGameTemplateId() {
        return gameTemplateId;
    }

    public void setGameTemplateId(String gameTemplateId) {
        this.gameTemplateId = gameTemplateId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    /** To-one relationship, resolved on first access. */
    public Application getApplication() {
        // The id is read once, so the load and the recorded key use the same value.
        String __key = this.applicationId;
        if (application__resolvedKey == null || application__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ApplicationDao targetDao = daoSession.getApplicationDao();
            // Loads by primary key outside the lock. A missing row gives null, which is cached
            // with its key like any other result.
            Application applicationNew = targetDao.load(__key);
            synchronized (this) {
                application = applicationNew;
            	application__resolvedKey = __key;
            }
        }
        return application;
    }

    public void setApplication(Application application) {
        synchronized (this) {
            this.application = application;
            // A null application clears applicationId and the resolved key as well.
            applicationId = application == null ? null : application.getIdentifier();
            application__resolvedKey = applicationId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // Deletes by the identifier key, so it must still match the stored row.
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
