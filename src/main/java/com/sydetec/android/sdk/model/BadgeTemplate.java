/*
 * Entity for one BADGE_TEMPLATE row and a kind of AbstractGameTemplate. Besides its stored fields,
 * it reaches its Event through eventId with getEvent, and its GameTemplateApplication rows by
 * identifier with getGameTemplateApplicationList. Both relations are loaded lazily through the
 * DaoSession that BadgeTemplateDao.attachEntity installs, and both cache their result. The custom
 * methods at the end answer the AbstractGameTemplate questions: the artwork is the pin artwork,
 * there are no choices, points and credits apply, and it is neither a correct-answer nor a
 * user-selection type.
 */
package com.sydetec.android.sdk.model;

import java.util.List;
import de.greenrobot.dao.DaoException;

// KEEP INCLUDES - put your custom includes here
import java.util.ArrayList;
// KEEP INCLUDES END
/**
 * Entity mapped to table BADGE_TEMPLATE.
 * <p>
 * JSON "artwork" is stored as pinArtwork and "artwork_congrats" as backgroundArtwork.
 */
public class BadgeTemplate extends AbstractGameTemplate {

    /**
     * Primary key: it is bound with no null check into a NOT NULL column, and the applications
     * list is queried by it.
     */
    private String identifier;
    private String title;
    private String description;
    private Boolean needsTeam;
    private String sharingText;
    private String congratsText;
    private Long countdown;
    private Boolean relativeCountdown;
    private String subtype;
    private Integer credits;
    private Integer points;
    private String type;
    private String pinArtwork;
    private String backgroundArtwork;
    /**
     * Foreign key to an Event identifier: getEvent loads by it and setEvent keeps it in step with
     * the event field.
     */
    private String eventId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient BadgeTemplateDao myDao;

    /**
     * Cached result of getEvent; it is valid only while event__resolvedKey matches eventId.
     */
    private Event event;
    /**
     * The eventId the cached event was loaded for; a mismatch makes getEvent load again.
     */
    private String event__resolvedKey;

    /**
     * Null means not loaded yet; it stays cached until resetGameTemplateApplicationList.
     */
    private List<GameTemplateApplication> gameTemplateApplicationList;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public BadgeTemplate() {
    }

    /**
     * Key-only form; every other field is null and is stored as NULL.
     */
    public BadgeTemplate(String identifier) {
        this.identifier = identifier;
    }

    public BadgeTemplate(String identifier, String title, String description, Boolean needsTeam, String sharingText, String congratsText, Long countdown, Boolean relativeCountdown, String subtype, Integer credits, Integer points, String type, String pinArtwork, String backgroundArtwork, String eventId) {
        this.identifier = identifier;
        this.title = title;
        this.description = description;
        this.needsTeam = needsTeam;
        this.sharingText = sharingText;
        this.congratsText = congratsText;
        this.countdown = countdown;
        this.relativeCountdown = relativeCountdown;
        this.subtype = subtype;
        this.credits = credits;
        this.points = points;
        this.type = type;
        this.pinArtwork = pinArtwork;
        this.backgroundArtwork = backgroundArtwork;
        this.eventId = eventId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears myDao as well, so delete, update and refresh throw until the
        // entity is attached again.
        myDao = daoSession != null ? daoSession.getBadgeTemplateDao() : null;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getNeedsTeam() {
        return needsTeam;
    }

    public void setNeedsTeam(Boolean needsTeam) {
        this.needsTeam = needsTeam;
    }

    public String getSharingText() {
        return sharingText;
    }

    public void setSharingText(String sharingText) {
        this.sharingText = sharingText;
    }

    public String getCongratsText() {
        return congratsText;
    }

    public void setCongratsText(String congratsText) {
        this.congratsText = congratsText;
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

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPinArtwork() {
        return pinArtwork;
    }

    public void setPinArtwork(String pinArtwork) {
        this.pinArtwork = pinArtwork;
    }

    public String getBackgroundArtwork() {
        return backgroundArtwork;
    }

    public void setBackgroundArtwork(String backgroundArtwork) {
        this.backgroundArtwork = backgroundArtwork;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /** To-one relationship, resolved on first access. */
    public Event getEvent() {
        // The key is copied once, so the load and the cache use the same value even if eventId
        // changes meanwhile.
        String __key = this.eventId;
        // The test compares references, so setting eventId to an equal but separate String also
        // leads to a reload.
        if (event__resolvedKey == null || event__resolvedKey != __key) {
            // A detached entity can only answer from its cache; it throws here when a load is
            // needed.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EventDao targetDao = daoSession.getEventDao();
            // The load runs outside the lock, so a slow database read does not block setEvent.
            Event eventNew = targetDao.load(__key);
            // The event and its key are written together under the lock, so no thread sees a new
            // event paired with an old key.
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
            eventId = event == null ? null : event.getIdentifier();
            // Marking the new id as resolved lets getEvent return the given event without a
            // database load.
            event__resolvedKey = eventId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<GameTemplateApplication> getGameTemplateApplicationList() {
        // Only the first call queries; later calls return the same list until a reset.
        if (gameTemplateApplicationList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GameTemplateApplicationDao targetDao = daoSession.getGameTemplateApplicationDao();
            // Applications are selected by this template's identifier, so changing identifier
            // afterwards does not refresh a cached list.
            List<GameTemplateApplication> gameTemplateApplicationListNew = targetDao._queryBadgeTemplate_GameTemplateApplicationList(identifier);
            synchronized (this) {
                // The second check inside the lock keeps a list another thread stored meanwhile,
                // so all callers share one list.
                if(gameTemplateApplicationList == null) {
                    gameTemplateApplicationList = gameTemplateApplicationListNew;
                }
            }
        }
        return gameTemplateApplicationList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetGameTemplateApplicationList() {
        // Synchronized like the fill in the getter, so a reset cannot be lost to a fill running at
        // the same time.
        gameTemplateApplicationList = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // Delete goes by getIdentifier, so the row removed is the one with the current key.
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
    /** The badge's own picture: the JSON "artwork" stored as pinArtwork. */
    @Override
    public String getArtwork() {
        // Templates share getArtwork; for a badge template it is the pin artwork, and the
        // background artwork is only reachable through its own getter.
        return getPinArtwork();
    }

    /** This template type has no choices. */
    @Override
    public List<? extends AbstractGameTemplateChoice> getGameTemplateChoiceList() {
        // A new empty list on each call, so adding to it changes nothing on the template.
        return new ArrayList<AbstractGameTemplateChoice>();
    }

    @Override
    public Boolean hasPointsCredits() {
        // Badge templates always answer true, since they carry credits and points.
        return true;
    }

    @Override
    public Boolean isCorrectAnswerType() {
        // False here; this type is not judged against a correct answer.
        return false;
    }

    @Override
    public Boolean isUserSelectionType() {
        // False here; this type has no user selection.
        return false;
    }

    @Override
    public String toString() {
        // For example, a BadgeTemplate with identifier b1 prints as [BadgeTemplate::b1]; a
        // subclass shows its own simple name.
        return "[" + getClass().getSimpleName() + "::" + getIdentifier() + "]";
    }
    // KEEP METHODS END

}
