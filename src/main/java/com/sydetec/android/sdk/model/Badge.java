/*
 * A stored badge, one kind of AbstractGame, that links a badge template, a participant and an
 * event through string ids and loads each linked object lazily through a DaoSession that its DAO
 * attaches. Each to-one getter compares a cached resolved key with the current id field and
 * queries the target DAO again when they differ; each to-one setter writes the object, its id and
 * the resolved key together under the instance lock so the next getter can use the cache. The
 * answer-count and selected-choice hooks of AbstractGame do nothing here, and the game-template
 * hooks point at the badge template. getFullTitle builds a display title from the template title
 * and, for team templates, the participant's short name.
 */
package com.sydetec.android.sdk.model;

import de.greenrobot.dao.DaoException;

import java.util.Date;

public class Badge extends AbstractGame {

    private String identifier;
    private Date triggerTime;
    private Boolean hasBeenCaught;
    private String badgeTemplateId;
    private String participantId;
    private String eventId;

    /**
     * Set only through __setDaoSession; while null the entity is detached and every relation
     * getter throws.
     */
    private transient DaoSession daoSession;
    private transient BadgeDao myDao;

    private BadgeTemplate badgeTemplate;
    /**
     * Id for which badgeTemplate was last loaded or set; when it no longer matches badgeTemplateId
     * the cached object is treated as stale.
     */
    private String badgeTemplate__resolvedKey;

    private Participant participant;
    /**
     * Same role as badgeTemplate__resolvedKey, for participant and participantId.
     */
    private String participant__resolvedKey;

    private Event event;
    /**
     * Same role as badgeTemplate__resolvedKey, for event and eventId.
     */
    private String event__resolvedKey;


    public Badge() {
    }

    public Badge(String identifier) {
        this.identifier = identifier;
    }

    public Badge(String identifier, Date triggerTime, Boolean hasBeenCaught, String badgeTemplateId, String participantId, String eventId) {
        this.identifier = identifier;
        this.triggerTime = triggerTime;
        this.hasBeenCaught = hasBeenCaught;
        this.badgeTemplateId = badgeTemplateId;
        this.participantId = participantId;
        this.eventId = eventId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // myDao follows the session, so a null session also makes delete, update and refresh
        // throw.
        myDao = daoSession != null ? daoSession.getBadgeDao() : null;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    @Override
    public Date getTriggerTime() {
        return triggerTime;
    }

    public void setTriggerTime(Date triggerTime) {
        this.triggerTime = triggerTime;
    }

    public Boolean getHasBeenCaught() {
        return hasBeenCaught;
    }

    public void setHasBeenCaught(Boolean hasBeenCaught) {
        this.hasBeenCaught = hasBeenCaught;
    }

    public String getBadgeTemplateId() {
        return badgeTemplateId;
    }

    public void setBadgeTemplateId(String badgeTemplateId) {
        this.badgeTemplateId = badgeTemplateId;
    }

    @Override
    public String getParticipantId() {
        return participantId;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    @Override
    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /** To-one relationship, resolved on first access. */
    public BadgeTemplate getBadgeTemplate() {
        String __key = this.badgeTemplateId;
        // Queries again when nothing has been resolved yet or the resolved key is not the same
        // String object as badgeTemplateId; a null badgeTemplateId takes this branch on every
        // call.
        if (badgeTemplate__resolvedKey == null || badgeTemplate__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            BadgeTemplateDao targetDao = daoSession.getBadgeTemplateDao();
            // The load runs outside the lock; only the paired writes of object and key are
            // synchronized, matching the lock the setter uses.
            BadgeTemplate badgeTemplateNew = targetDao.load(__key);
            synchronized (this) {
                badgeTemplate = badgeTemplateNew;
            	badgeTemplate__resolvedKey = __key;
            }
        }
        return badgeTemplate;
    }

    public void setBadgeTemplate(BadgeTemplate badgeTemplate) {
        synchronized (this) {
            this.badgeTemplate = badgeTemplate;
            // Keeps the id in line with the object, e.g. passing null clears badgeTemplateId;
            // since the resolved key is the very same String, the next getter returns this object
            // without a query when the id is non-null.
            badgeTemplateId = badgeTemplate == null ? null : badgeTemplate.getIdentifier();
            badgeTemplate__resolvedKey = badgeTemplateId;
        }
    }

    /** To-one relationship, resolved on first access. */
    @Override
    public Participant getParticipant() {
        String __key = this.participantId;
        if (participant__resolvedKey == null || participant__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ParticipantDao targetDao = daoSession.getParticipantDao();
            Participant participantNew = targetDao.load(__key);
            synchronized (this) {
                participant = participantNew;
            	participant__resolvedKey = __key;
            }
        }
        return participant;
    }

    public void setParticipant(Participant participant) {
        synchronized (this) {
            this.participant = participant;
            // Same pairing as setBadgeTemplate: object, participantId and resolved key change
            // together.
            participantId = participant == null ? null : participant.getIdentifier();
            participant__resolvedKey = participantId;
        }
    }

    /** To-one relationship, resolved on first access. */
    @Override
    public Event getEvent() {
        String __key = this.eventId;
        if (event__resolvedKey == null || event__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EventDao targetDao = daoSession.getEventDao();
            Event eventNew = targetDao.load(__key);
            synchronized (this) {
                event = eventNew;
            	event__resolvedKey = __key;
            }
        }
        return event;
    }

    @Override
    public void setEvent(Event event) {
        synchronized (this) {
            this.event = event;
            // Same pairing as setBadgeTemplate: object, eventId and resolved key change together.
            eventId = event == null ? null : event.getIdentifier();
            event__resolvedKey = eventId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // delete, update and refresh all need the DAO that attachment supplies.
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

    // Badges keep no answer counts.
    @Override
    public void setAnswerCounts(byte[] answerCounts) { }

    @Override
    public byte[] getAnswerCounts() {
        // Always null, matching the setter that discards its input.
        return null;
    }

    @Override
    public String getGameTemplateId() {
        // The badge template id serves as the game template id.
        return getBadgeTemplateId();
    }

    // Badges have no user-selected choice.
    @Override
    public void setUserSelectedChoiceId(String ignore) { }

    // Custom Operations

    public boolean getHasBeenCaughtSafe() {
        Boolean caught = getHasBeenCaught();
        if (caught == null) {
            // A missing value counts as not caught and is stored as such.
            caught = false;
            // This only changes the field; the stored row changes after update() is called.
            setHasBeenCaught(caught);
        }
        return caught;
    }

    @Override
    public AbstractGameTemplate getGameTemplate() {
        // Same template as getBadgeTemplate, so a detached badge throws here too.
        return getBadgeTemplate();
    }

    @Override
    public String toString() {
        // e.g. identifier "b1" gives "[Badge::b1]".
        return "[Badge::" + getIdentifier() + "]";
    }

    @Override
    public String getFullTitle() {
        // Without a template the title stays null and is returned as is.
        BadgeTemplate template = getBadgeTemplate();
        String title = template == null ? null : template.getTitle();

        // The suffix is added only for a team template with a participant id, e.g. title "Goal"
        // and short name "Reds" give "Goal: Reds"; if the participant does not load, the plain
        // title is returned.
        if (template != null && template.getNeedsTeamSafe() && getParticipantId() != null) {
            Participant participant = getParticipant();
            if (participant != null) {
                title += ": " + participant.getShortName();
            }
        }

        return title;
    }

}
