/*
 * Holds one poll template row: its scalar columns, an eventId foreign key, and lazily loaded links
 * to its Event, its Poll rows, its GameTemplateApplication rows and its PollTemplateChoice rows.
 * The relation getters and delete, update and refresh all need a DaoSession attached through
 * __setDaoSession first; without one they throw DaoException. The to-one Event is cached against
 * the key it was loaded for. Each to-many list is queried by this template's identifier once and
 * kept until its reset method clears it. The AbstractGameTemplate overrides expose the poll list
 * as games and the choice list as template choices.
 */
package com.sydetec.android.sdk.model;

import de.greenrobot.dao.DaoException;

import java.util.Iterator;
import java.util.List;

public class PollTemplate extends AbstractGameTemplate {

    private String artwork;
    private String identifier;
    private String sharingText;
    private String sharingCongratsText;
    private String description;
    private String title;
    private String type;
    private Boolean needsTeam;
    private String subtype;
    private String questionTitle;
    private Long countdown;
    private Boolean relativeCountdown;
    private Integer credits;
    private Integer points;
    /**
     * Foreign key to the owning Event; getEvent loads by this value and setEvent rewrites it from
     * the event's identifier.
     */
    private String eventId;

    /**
     * Transient, so Java serialization drops it; a deserialized or freshly built instance stays
     * detached until __setDaoSession runs again.
     */
    private transient DaoSession daoSession;

    private Event event;

    /**
     * The eventId value that event was last loaded or set for; getEvent compares it with eventId
     * to decide whether the cached Event is stale.
     */
    private String event__resolvedKey;

    /**
     * Null means the list has not been loaded yet or was reset; getPollList fills it on demand.
     */
    private List<Poll> pollList;

    private List<GameTemplateApplication> gameTemplateApplicationList;

    private List<PollTemplateChoice> pollTemplateChoiceList;

    /**
     * DAO for this entity's own table, taken from the session; delete, update and refresh go
     * through it.
     */
    private transient PollTemplateDao myDao;

    public PollTemplate() {
    }

    public PollTemplate(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Sets all columns but leaves the session and cached relations empty, so relation getters
     * throw until __setDaoSession is called.
     */
    public PollTemplate(String artwork, String identifier, String sharingText, String sharingCongratsText, String description, String title, String type, Boolean needsTeam, String subtype, String questionTitle, Long countdown, Boolean relativeCountdown, Integer credits, Integer points, String eventId) {
        this.artwork = artwork;
        this.identifier = identifier;
        this.sharingText = sharingText;
        this.sharingCongratsText = sharingCongratsText;
        this.description = description;
        this.title = title;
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

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: daoSession and myDao both become null, so later
        // relation loads and delete, update or refresh throw DaoException.
        myDao = daoSession != null ? daoSession.getPollTemplateDao() : null;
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
        String __key = this.eventId;
        // Reloads when nothing is cached yet or when the cached key is not the same String
        // reference as eventId. A null eventId leaves the resolved key null, so every call goes
        // back to the DAO.
        if (event__resolvedKey == null || event__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EventDao targetDao = daoSession.getEventDao();
            // The load runs outside the lock; only publishing the result and its key is
            // synchronized, so the two are written together.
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
            // Keeps the foreign key in step with the object, and the resolved key is set to match,
            // so the next getEvent returns this object without a query. Passing null clears
            // eventId and leaves the resolved key null, so the next getEvent loads again.
            eventId = event == null ? null : event.getIdentifier();
            event__resolvedKey = eventId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Poll> getPollList() {
        if (pollList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PollDao targetDao = daoSession.getPollDao();
            // Queries Poll rows whose template key equals this template's identifier; a later
            // change to identifier is not seen until resetPollList clears the cached list.
            List<Poll> pollListNew = targetDao._queryPollTemplate_PollList(identifier);
            synchronized (this) {
                // Re-checked under the lock so that when two threads load at the same time, the
                // first list stored is kept and the other result is dropped.
                if(pollList == null) {
                    pollList = pollListNew;
                }
            }
        }
        return pollList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetPollList() {
        // Only clears the cache; the next getPollList runs a new query, and that call throws if
        // the entity has been detached in the meantime.
        pollList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<GameTemplateApplication> getGameTemplateApplicationList() {
        if (gameTemplateApplicationList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GameTemplateApplicationDao targetDao = daoSession.getGameTemplateApplicationDao();
            List<GameTemplateApplication> gameTemplateApplicationListNew = targetDao._queryPollTemplate_GameTemplateApplicationList(identifier);
            synchronized (this) {
                if(gameTemplateApplicationList == null) {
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

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<PollTemplateChoice> getPollTemplateChoiceList() {
        if (pollTemplateChoiceList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PollTemplateChoiceDao targetDao = daoSession.getPollTemplateChoiceDao();
            List<PollTemplateChoice> pollTemplateChoiceListNew = targetDao._queryPollTemplate_PollTemplateChoiceList(identifier);
            synchronized (this) {
                if(pollTemplateChoiceList == null) {
                    pollTemplateChoiceList = pollTemplateChoiceListNew;
                }
            }
        }
        return pollTemplateChoiceList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetPollTemplateChoiceList() {
        pollTemplateChoiceList = null;
    }

    /** Convenient call for {@link PollTemplateDao#delete(Object)}. Entity must be attached to an entity context. */
    public void delete() {
        // Guards against a detached entity: myDao stays null until __setDaoSession is given a
        // non-null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link PollTemplateDao#update(Object)}. Entity must be attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link PollTemplateDao#refresh(Object)}. Entity must be attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    @Override
    public Boolean hasPointsCredits() {
        // Constant true for every poll template, whatever the stored credits and points columns
        // hold.
        return true;
    }

    @Override
    public Boolean isCorrectAnswerType() {
        return false;
    }

    @Override
    public Boolean isUserSelectionType() {
        return true;
    }

    public List<AbstractGame> getGameList() {
        // The raw cast returns the same cached poll list under the AbstractGame element type
        // without copying it; it loads lazily and throws when detached, like getPollList.
        return (List) getPollList();
    }

    @Override
    public PollTemplateChoice getChoice(String choiceId) {
        // A null, empty or whitespace-only id returns null before any database access; otherwise
        // the untrimmed id is compared, so " c1" does not match "c1".
        if(choiceId == null || choiceId.trim().length() == 0) {
            return null;
        }

        // Loads the choices lazily, which throws DaoException when the entity is detached.
        List<PollTemplateChoice> choiceList = getPollTemplateChoiceList();

        // Linear scan that returns the first choice whose identifier equals choiceId; if nothing
        // matches, null is returned.
        for(PollTemplateChoice choice : choiceList) {
            if(choiceId.equals(choice.getIdentifier())) {
                return choice;
            }
        }

        return null;
    }

    @Override
    public List<? extends AbstractGameTemplateChoice> getGameTemplateChoiceList() {
        // Returns the same cached list as getPollTemplateChoiceList, so it shares that method's
        // lazy loading and reset behavior.
        return getPollTemplateChoiceList();
    }

    @Override
    public String toString() {
        // Uses only the class name and identifier, so it never triggers a database load; a
        // PollTemplate with identifier p1 prints as [PollTemplate::p1].
        return "[" + getClass().getSimpleName() + "::" + getIdentifier() + "]";
    }
}
