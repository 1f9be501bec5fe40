/*
 * Holds one trivia template row as a greenDAO active entity whose plain fields mirror the stored
 * columns. Once __setDaoSession attaches a session, it loads its event by eventId, and its trivia,
 * game template application and choice lists by its own identifier, each on first access. Loaded
 * relations stay cached in fields until a reset method clears a list or, for the event, the key
 * reference changes. delete, update and refresh forward to the template DAO. The
 * AbstractGameTemplate overrides return fixed flags and expose the cached trivia and choice lists
 * through the base-class types.
 */
package com.sydetec.android.sdk.model;

import de.greenrobot.dao.DaoException;

import java.util.Iterator;
import java.util.List;

public class TriviaTemplate extends AbstractGameTemplate {

    private String artwork;
    private String identifier;
    private String sharingText;
    private String sharingCongratsText;
    private String description;
    private String title;
    private String congratsText;
    private String type;
    private Boolean needsTeam;
    private String subtype;
    private String questionTitle;
    private Long countdown;
    private Boolean relativeCountdown;
    private Integer credits;
    private Integer points;
    /**
     * Foreign key that getEvent reads and setEvent rewrites.
     */
    private String eventId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient TriviaTemplateDao myDao;

    /**
     * Cached event plus the exact eventId reference it was loaded for; the pair decides whether
     * getEvent queries again.
     */
    private Event event;
    private String event__resolvedKey;

    /**
     * Lazily filled relation caches; null means not yet loaded, while an empty list means loaded
     * with no rows.
     */
    private List<Trivia> triviaList;
    private List<GameTemplateApplication> gameTemplateApplicationList;
    private List<TriviaTemplateChoice> triviaTemplateChoiceList;

    public TriviaTemplate() {
    }

    /**
     * Only the identifier is set; it is also the key the three list queries filter on.
     */
    public TriviaTemplate(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Sets the columns only; no session is attached, so any relation getter throws DaoException
     * until __setDaoSession is called.
     */
    public TriviaTemplate(String artwork, String identifier, String sharingText, String sharingCongratsText,String description, String title, String congratsText, String type, Boolean needsTeam, String subtype, String questionTitle, Long countdown, Boolean relativeCountdown, Integer credits, Integer points, String eventId) {
        this.artwork = artwork;
        this.identifier = identifier;
        this.sharingText=sharingText;
        this.sharingCongratsText=sharingCongratsText;
        this.description = description;
        this.title = title;
        this.congratsText = congratsText;
        this.type = type;
        this.needsTeam = needsTeam;
        this.subtype = subtype;
        this.questionTitle = questionTitle;
        this.countdown = countdown;
        this.relativeCountdown = relativeCountdown;
        this.credits = credits;
        this.points = points;
        this.eventId = eventId;
    }

    /**
     * Passing null detaches the entity: delete, update and refresh then throw, and so do relation
     * getters whose values are not yet cached, while cached values are still returned.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getTriviaTemplateDao() : null;
    }

    public String getArtwork() {
        return artwork;
    }

    public void setArtwork(String artwork) {
        this.artwork = artwork;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getSharingText() {
        return sharingText;
    }

    public void setSharingText(String sharingText) {
        this.sharingText = sharingText;
    }


    public String getSharingCongratsText() {
        return sharingCongratsText;
    }

    public void setSharingCongratsText(String sharingCongratsText) {
        this.sharingCongratsText = sharingCongratsText;
    }





    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCongratsText() {
        return congratsText;
    }

    public void setCongratsText(String congratsText) {
        this.congratsText = congratsText;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getNeedsTeam() {
        return needsTeam;
    }

    public void setNeedsTeam(Boolean needsTeam) {
        this.needsTeam = needsTeam;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public void setQuestionTitle(String questionTitle) {
        this.questionTitle = questionTitle;
    }

    public Long getCountdown() {
        return countdown;
    }

    public void setCountdown(Long countdown) {
        this.countdown = countdown;
    }

    public Boolean getRelativeCountdown() {
        return relativeCountdown;
    }

    public void setRelativeCountdown(Boolean relativeCountdown) {
        this.relativeCountdown = relativeCountdown;
    }

    public Integer getCredits() {
        return credits;
    }

    public void setCredits(Integer credits) {
        this.credits = credits;
    }

    public Integer getPoints() {
        return points;
    }

    public void setPoints(Integer points) {
        this.points = points;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /** To-one relationship, resolved on first access. */
    public Event getEvent() {
        // The key is read once so the loaded event and the recorded key belong to the same value
        // even if eventId changes meanwhile.
        String __key = this.eventId;
        // Compares references, so after setEvent stores the same String in both fields no query
        // runs; a null key is never recorded as resolved, so a null eventId reaches the load on
        // every call.
        if (event__resolvedKey == null || event__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EventDao targetDao = daoSession.getEventDao();
            // The load runs outside the lock; only the paired assignment of event and resolved key
            // is synchronized, so readers never see one updated without the other.
            Event eventNew = targetDao.load(__key);
            synchronized (this) {
                event = eventNew;
            	event__resolvedKey = __key;
            }
        }
        return event;
    }

    public void setEvent(Event event) {
        synchronized (this) {
            this.event = event;
            // Keeps the foreign key in step with the object; a null event also clears eventId.
            eventId = (event == null) ? null : event.getIdentifier();
            // Marks the new key as resolved so the next getEvent returns this object without
            // querying.
            event__resolvedKey = eventId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<Trivia> getTriviaList() {
        // Only a null cache triggers the query; an empty result is kept and not re-queried until
        // resetTriviaList.
        if (triviaList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TriviaDao targetDao = daoSession.getTriviaDao();
            // Queried outside the lock, so two threads may both run the query at the same time.
            List<Trivia> triviaListNew = targetDao._queryTriviaTemplate_TriviaList(identifier);
            synchronized (this) {
                // Rechecked under the lock so the first list stored wins and every caller gets
                // that same instance.
                if (triviaList == null) {
                    triviaList = triviaListNew;
                }
            }
        }
        return triviaList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetTriviaList() {
        // Lists already returned to callers keep their old contents; only the next getTriviaList
        // call queries again.
        triviaList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<GameTemplateApplication> getGameTemplateApplicationList() {
        // Same lazy pattern as getTriviaList: query on a null cache, then keep the first list
        // stored under the lock.
        if (gameTemplateApplicationList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GameTemplateApplicationDao targetDao = daoSession.getGameTemplateApplicationDao();
            List<GameTemplateApplication> gameTemplateApplicationListNew = targetDao._queryTriviaTemplate_GameTemplateApplicationList(identifier);
            synchronized (this) {
                if (gameTemplateApplicationList == null) {
                    gameTemplateApplicationList = gameTemplateApplicationListNew;
                }
            }
        }
        return gameTemplateApplicationList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetGameTemplateApplicationList() {
        gameTemplateApplicationList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<TriviaTemplateChoice> getTriviaTemplateChoiceList() {
        // Loaded once per reset; getChoice and getGameTemplateChoiceList both read through this
        // cache.
        if (triviaTemplateChoiceList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TriviaTemplateChoiceDao targetDao = daoSession.getTriviaTemplateChoiceDao();
            List<TriviaTemplateChoice> triviaTemplateChoiceListNew = targetDao._queryTriviaTemplate_TriviaTemplateChoiceList(identifier);
            synchronized (this) {
                if(triviaTemplateChoiceList == null) {
                    triviaTemplateChoiceList = triviaTemplateChoiceListNew;
                }
            }
        }
        return triviaTemplateChoiceList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetTriviaTemplateChoiceList() {
        triviaTemplateChoiceList = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Needs a prior __setDaoSession with a non-null session.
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

    /**
     * Trivia templates report true for all three capability flags regardless of their field
     * values.
     */
    @Override
    public Boolean hasPointsCredits() {
        return true;
    }

    @Override
    public Boolean isCorrectAnswerType() {
        return true;
    }

    @Override
    public Boolean isUserSelectionType() {
        return true;
    }

    public List<AbstractGame> getGameList() {
        // The double cast through List<?> returns the same list object as getTriviaList without
        // copying, with the same lazy load and detached-entity exception.
        return (List<AbstractGame>)(List<?>) getTriviaList();
    }

    @Override
    public TriviaTemplateChoice getChoice(String choiceId) {
        // Null, empty or whitespace-only ids return null before any DAO access, so this case works
        // even on a detached entity.
        if(choiceId == null || choiceId.trim().length() == 0) {
            return null;
        }
        // May throw DaoException if the choices are not cached and no session is attached.
        List<TriviaTemplateChoice> choiceList = getTriviaTemplateChoiceList();
        for(TriviaTemplateChoice choice : choiceList) {
            // Exact, case-sensitive match on the untrimmed id, with the first match winning: for
            // choices "a", "b", "a" the id "a" returns the first one, while " a" matches none.
            if(choiceId.equals(choice.getIdentifier())) {
                return choice;
            }
        }
        return null;
    }

    @Override
    public List<? extends AbstractGameTemplateChoice> getGameTemplateChoiceList() {
        // Same cached list instance as getTriviaTemplateChoiceList.
        return getTriviaTemplateChoiceList();
    }

    @Override
    public String toString() {
        // Produces text like "[TriviaTemplate::abc]"; getSimpleName reports a subclass's own name
        // if this class is extended.
        return "[" + this.getClass().getSimpleName() + "::" + getIdentifier() + "]";
    }
    
}
