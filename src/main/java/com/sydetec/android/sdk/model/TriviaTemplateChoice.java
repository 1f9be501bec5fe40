/*
 * Holds one answer choice of a trivia template as a greenDAO active entity, linked to its template
 * through the triviaTemplateId key. After __setDaoSession, getTriviaTemplate loads and caches the
 * owning template, and delete, update and refresh forward to the choice DAO. The
 * AbstractGameTemplateChoice overrides report that a choice carries no points or credits and
 * return the owning template through the base type.
 */
package com.sydetec.android.sdk.model;

import de.greenrobot.dao.DaoException;

public class TriviaTemplateChoice extends AbstractGameTemplateChoice {

    private String identifier;
    private String title;
    /**
     * Foreign key to the owning template; getTriviaTemplate resolves it and setTriviaTemplate
     * rewrites it.
     */
    private String triviaTemplateId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient TriviaTemplateChoiceDao myDao;

    private TriviaTemplate triviaTemplate;
    private String triviaTemplate__resolvedKey;

    public TriviaTemplateChoice() {
    }

    public TriviaTemplateChoice(String identifier) {
        this.identifier = identifier;
    }

    public TriviaTemplateChoice(String identifier, String title, String triviaTemplateId) {
        this.identifier = identifier;
        this.title = title;
        this.triviaTemplateId = triviaTemplateId;
    }

    /**
     * Null clears both the session and the DAO, after which uncached relations and the persistence
     * calls throw.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getTriviaTemplateChoiceDao() : null;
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

    public String getTriviaTemplateId() {
        return triviaTemplateId;
    }

    public void setTriviaTemplateId(String triviaTemplateId) {
        this.triviaTemplateId = triviaTemplateId;
    }

    /** To-one relationship, resolved on first access. */
    public TriviaTemplate getTriviaTemplate() {
        String __key = this.triviaTemplateId;
        // Reloads unless the recorded key is the same String reference as triviaTemplateId, so a
        // key changed through setTriviaTemplateId triggers a fresh load.
        if (triviaTemplate__resolvedKey == null || triviaTemplate__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TriviaTemplateDao targetDao = daoSession.getTriviaTemplateDao();
            // Loaded outside the lock; only the paired update of the cached template and its key
            // is synchronized.
            TriviaTemplate triviaTemplateNew = targetDao.load(__key);
            synchronized (this) {
                triviaTemplate = triviaTemplateNew;
            	triviaTemplate__resolvedKey = __key;
            }
        }
        return triviaTemplate;
    }

    public void setTriviaTemplate(TriviaTemplate triviaTemplate) {
        synchronized (this) {
            this.triviaTemplate = triviaTemplate;
            // A null template clears the foreign key; the key is marked resolved so no query
            // follows.
            triviaTemplateId = (triviaTemplate == null) ? null : triviaTemplate.getIdentifier();
            triviaTemplate__resolvedKey = triviaTemplateId;
        }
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

    @Override
    public Boolean hasPointsCredits() {
        return false;
    }

    @Override
    public AbstractGameTemplate getGameTemplate() {
        // Goes through the same lazy load, so a detached choice with an unresolved key throws
        // here.
        return getTriviaTemplate();
    }


    @Override
    public String toString() {
        // Returns the title alone, which is null when no title was set.
        return getTitle();
    }

    @Override
    public int getPointsSafe() {
        // Choices carry no rewards: points and credits are both 0, matching hasPointsCredits
        // returning false.
        return 0;
    }

    @Override
    public int getCreditsSafe() {
        return 0;
    }
}
