/*
 * Holds one answer choice of a question template, with its points, its credits and the
 * questionTemplateId that links it to its parent. The parent is resolved lazily through the
 * DaoSession set by __setDaoSession and cached with the key it was loaded for. setQuestionTemplate
 * updates the object, the foreign key and that cached key together. The AbstractGameTemplateChoice
 * overrides expose the parent generically and turn null points or credits into zero.
 */
package com.sydetec.android.sdk.model;

import de.greenrobot.dao.DaoException;

// KEEP INCLUDES - put your custom includes here
// KEEP INCLUDES END
/**
 * Entity mapped to table QUESTION_TEMPLATE_CHOICE.
 */
public class QuestionTemplateChoice extends AbstractGameTemplateChoice {

    private String identifier;
    private String title;
    private Integer points;
    private Integer credits;
    private String questionTemplateId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient QuestionTemplateChoiceDao myDao;

    private QuestionTemplate questionTemplate;
    /**
     * Records the questionTemplateId the cached parent was loaded for; null means nothing has been
     * resolved yet.
     */
    private String questionTemplate__resolvedKey;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public QuestionTemplateChoice() {
    }

    public QuestionTemplateChoice(String identifier) {
        this.identifier = identifier;
    }

    public QuestionTemplateChoice(String identifier, String title, Integer points, Integer credits, String questionTemplateId) {
        this.identifier = identifier;
        this.title = title;
        this.points = points;
        this.credits = credits;
        this.questionTemplateId = questionTemplateId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also nulls myDao, so delete, update and refresh throw DaoException until
        // the entity is reattached.
        myDao = daoSession != null ? daoSession.getQuestionTemplateChoiceDao() : null;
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

    public Integer getPoints() {
        return points;
    }

    public void setPoints(Integer points) {
        this.points = points;
    }

    public Integer getCredits() {
        return credits;
    }

    public void setCredits(Integer credits) {
        this.credits = credits;
    }

    public String getQuestionTemplateId() {
        return questionTemplateId;
    }

    public void setQuestionTemplateId(String questionTemplateId) {
        this.questionTemplateId = questionTemplateId;
    }

    /** To-one relationship, resolved on first access. */
    public QuestionTemplate getQuestionTemplate() {
        String __key = this.questionTemplateId;
        // Reloads when no key has been resolved yet, or when questionTemplateId is not the same
        // String object as the resolved key. A null questionTemplateId keeps the resolved key
        // null, so each call asks the DAO again.
        if (questionTemplate__resolvedKey == null || questionTemplate__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            QuestionTemplateDao targetDao = daoSession.getQuestionTemplateDao();
            // The load runs outside the lock; only the pair of assignments below is synchronized,
            // so object and key always change together.
            QuestionTemplate questionTemplateNew = targetDao.load(__key);
            synchronized (this) {
                questionTemplate = questionTemplateNew;
            	questionTemplate__resolvedKey = __key;
            }
        }
        return questionTemplate;
    }

    public void setQuestionTemplate(QuestionTemplate questionTemplate) {
        synchronized (this) {
            this.questionTemplate = questionTemplate;
            // Keeps the foreign key in step with the object, so the next getQuestionTemplate
            // returns this object without a load. Passing null clears the link.
            questionTemplateId = questionTemplate == null ? null : questionTemplate.getIdentifier();
            questionTemplate__resolvedKey = questionTemplateId;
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

    // KEEP METHODS - put your custom methods here
    @Override
    public AbstractGameTemplate getGameTemplate() {
        // Goes through the lazy to-one getter, so it throws DaoException when the entity is
        // detached and the parent has not yet been resolved.
        return getQuestionTemplate();
    }

    /** A question's points and credits are carried by its choices. */
    @Override
    public Boolean hasPointsCredits() {
        return Boolean.TRUE;
    }

    @Override
    public int getPointsSafe() {
        // Null counts as 0, so a choice with no stored points contributes nothing: points of 5
        // give 5, and null gives 0.
        return points == null ? 0 : points;
    }

    @Override
    public int getCreditsSafe() {
        // Same rule as getPointsSafe: null credits read as 0 and any stored value is returned
        // unchanged.
        return credits == null ? 0 : credits;
    }

    @Override
    public String toString() {
        // Returns the title unchanged, so a choice without a title appears as "null" when
        // concatenated into a string.
        return getTitle();
    }
    // KEEP METHODS END

}
