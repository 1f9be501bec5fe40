/*
 * Holds one poll template choice row: its own identifier, a title, and a pollTemplateId foreign
 * key that getPollTemplate resolves lazily through an attached DaoSession. The parent is cached
 * against the key it was loaded for and reloaded when pollTemplateId no longer matches; delete,
 * update and refresh need the session too. As an AbstractGameTemplateChoice it reports no points
 * or credits and exposes its parent as the game template.
 */
package com.sydetec.android.sdk.model;

import de.greenrobot.dao.DaoException;

public class PollTemplateChoice extends AbstractGameTemplateChoice {

    private String identifier;
    private String title;
    private String pollTemplateId;

    private transient DaoSession daoSession;

    private PollTemplate pollTemplate;

    /**
     * Key that the cached pollTemplate belongs to; it is compared by reference with pollTemplateId
     * to decide whether to reload.
     */
    private String pollTemplate__resolvedKey;

    private transient PollTemplateChoiceDao myDao;

    public PollTemplateChoice() {
    }

    public PollTemplateChoice(String identifier) {
        this.identifier = identifier;
    }

    public PollTemplateChoice(String identifier, String title, String pollTemplateId) {
        this.identifier = identifier;
        this.title = title;
        this.pollTemplateId = pollTemplateId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getPollTemplateChoiceDao() : null;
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

    public String getPollTemplateId() {
        return pollTemplateId;
    }

    public void setPollTemplateId(String pollTemplateId) {
        this.pollTemplateId = pollTemplateId;
    }

    /** To-one relationship, resolved on first access. */
    public PollTemplate getPollTemplate() {
        String __key = this.pollTemplateId;
        // A null pollTemplateId is never cached, so each call with a null key queries again.
        if (pollTemplate__resolvedKey == null || pollTemplate__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PollTemplateDao targetDao = daoSession.getPollTemplateDao();
            PollTemplate pollTemplateNew = targetDao.load(__key);
            synchronized (this) {
                pollTemplate = pollTemplateNew;
            	pollTemplate__resolvedKey = __key;
            }
        }
        return pollTemplate;
    }

    public void setPollTemplate(PollTemplate pollTemplate) {
        synchronized (this) {
            this.pollTemplate = pollTemplate;
            // Setting a parent also rewrites the foreign key; passing null clears both.
            pollTemplateId = pollTemplate == null ? null : pollTemplate.getIdentifier();
            pollTemplate__resolvedKey = pollTemplateId;
        }
    }

    /** Convenient call for {@link PollTemplateChoiceDao#delete(Object)}. Entity must be attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link PollTemplateChoiceDao#update(Object)}. Entity must be attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link PollTemplateChoiceDao#refresh(Object)}. Entity must be attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    @Override
    public Boolean hasPointsCredits() {
        // Constant false, matching the zero values returned by getPointsSafe and getCreditsSafe
        // below.
        return Boolean.FALSE;
    }

    @Override
    public AbstractGameTemplate getGameTemplate() {
        // Loads the parent on demand and throws DaoException when the entity is detached and a
        // load is needed.
        return getPollTemplate();
    }

    @Override
    public String toString() {
        // Returns the title alone, which is null when no title was set.
        return getTitle();
    }

    @Override
    public int getPointsSafe() {
        // Always 0 for a poll choice, regardless of the parent template's points column.
        return 0;
    }

    @Override
    public int getCreditsSafe() {
        return 0;
    }
}
