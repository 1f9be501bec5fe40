package com.sydetec.android.sdk.model;

import com.sydetec.android.sdk.internal.mappers.serialize.MenuItems;
import com.sydetec.android.sdk.internal.mappers.serialize.Scores;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Persisted event row with lazily loaded relations. Relation getters need a DaoSession set through
 * __setDaoSession and throw DaoException without one. The to-one getters reload when their key
 * changes. The to-many lists stay cached until their reset method is called.
 */
public class Event {

    /**
     * Values expected in the state column. Only live, scheduled and completed have predicates
     * below.
     */
    public static final String EVENT_STATE_COMPLETED = "completed";
    public static final String EVENT_STATE_DRAFT = "draft";
    public static final String EVENT_STATE_LIVE = "live";
    public static final String EVENT_STATE_SCHEDULED = "scheduled";

    private String identifier;
    private String locale;
    private java.util.Date startTime;
    private String state;
    private Integer points;
    private String description;
    /**
     * Serialized menu items, read through getMenuItemsList.
     */
    private byte[] menuItems;
    private String eventArtwork;
    private String congratsArtwork;
    private String eventmasterInstructions;
    private String title;
    private String url;
    private String scoreboardUrl;
    /**
     * Serialized score map, written by setScoreMap and read by getScoresMap.
     */
    private byte[] scores;
    private Boolean isDisplayedInLobby;
    private Boolean hasArtworkTitle;
    private String network;
    private Integer userPoints;
    private Integer userCredits;
    private Integer victoryPoints;
    private Integer victoryCredits;
    private String eventPeriodId;
    private String eventTypeId;
    /** Used to resolve relations */
    private transient DaoSession daoSession;
    /** Used for active entity operations. */
    private transient EventDao myDao;
    /**
     * Cached to-one target. eventPeriod__resolvedKey holds the key it was loaded for, and a
     * mismatch triggers a reload.
     */
    private EventPeriod eventPeriod;
    private String eventPeriod__resolvedKey;
    private EventType eventType;
    private String eventType__resolvedKey;
    /**
     * Null means not loaded yet or reset. The getters query on the next access.
     */
    private List<Question> questionList;
    private List<Badge> badgeList;
    private List<QuestionTemplate> questionTemplateList;
    private List<Poll> pollList;
    private List<PollTemplate> pollTemplateList;
    private List<Trivia> triviaList;
    private List<TriviaTemplate> triviaTemplateList;
    private List<BadgeTemplate> badgeTemplateList;
    private List<Tweet> tweetList;
    private List<Rating> ratingList;
    private List<RatingTemplate> ratingTemplateList;
    private List<EventParticipant> eventParticipantList;
    private List<EventTagMenuItem> eventTagMenuItemList;
    private List<Leaderboard> leaderboardList;
    private List<EventMasterEvent> eventMasterEventList;
    private List<EventUser> eventUserList;

    public Event() {
    }

    public Event(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Arguments follow the field order. The byte arrays are stored as given, so the caller and
     * this entity share the same arrays.
     */
    public Event(String identifier, String locale, Date startTime, String state, Integer points, String description, byte[] menuItems, String eventArtwork, String congratsArtwork, String eventmasterInstructions, String title, String url, String scoreboardUrl, byte[] scores, Boolean isDisplayedInLobby, Boolean hasArtworkTitle, String network, Integer userPoints, Integer userCredits, Integer victoryPoints, Integer victoryCredits, String eventPeriodId, String eventTypeId) {
        this.identifier = identifier;
        this.locale = locale;
        this.startTime = startTime;
        this.state = state;
        this.points = points;
        this.description = description;
        this.menuItems = menuItems;
        this.eventArtwork = eventArtwork;
        this.congratsArtwork = congratsArtwork;
        this.eventmasterInstructions = eventmasterInstructions;
        this.title = title;
        this.url = url;
        this.scoreboardUrl = scoreboardUrl;
        this.scores = scores;
        this.isDisplayedInLobby = isDisplayedInLobby;
        this.hasArtworkTitle = hasArtworkTitle;
        this.network = network;
        this.userPoints = userPoints;
        this.userCredits = userCredits;
        this.victoryPoints = victoryPoints;
        this.victoryCredits = victoryCredits;
        this.eventPeriodId = eventPeriodId;
        this.eventTypeId = eventTypeId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which detaches the entity for delete, update and
        // refresh.
        myDao = daoSession != null ? daoSession.getEventDao() : null;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public java.util.Date getStartTime() {
        return startTime;
    }

    public void setStartTime(java.util.Date startTime) {
        this.startTime = startTime;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Integer getPoints() {
        return points;
    }

    public void setPoints(Integer points) {
        this.points = points;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public byte[] getMenuItems() {
        return menuItems;
    }

    public void setMenuItems(byte[] menuItems) {
        this.menuItems = menuItems;
    }

    public String getEventArtwork() {
        return eventArtwork;
    }

    public void setEventArtwork(String eventArtwork) {
        this.eventArtwork = eventArtwork;
    }

    public String getCongratsArtwork() {
        return congratsArtwork;
    }

    public void setCongratsArtwork(String congratsArtwork) {
        this.congratsArtwork = congratsArtwork;
    }

    public String getEventmasterInstructions() {
        return eventmasterInstructions;
    }

    public void setEventmasterInstructions(String eventmasterInstructions) {
        this.eventmasterInstructions = eventmasterInstructions;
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

    public String getScoreboardUrl() {
        return scoreboardUrl;
    }

    public void setScoreboardUrl(String scoreboardUrl) {
        this.scoreboardUrl = scoreboardUrl;
    }

    public byte[] getScores() {
        return scores;
    }

    public void setScores(byte[] scores) {
        this.scores = scores;
    }

    public Boolean getIsDisplayedInLobby() {
        return isDisplayedInLobby;
    }

    public void setIsDisplayedInLobby(Boolean isDisplayedInLobby) {
        this.isDisplayedInLobby = isDisplayedInLobby;
    }

    public Boolean getHasArtworkTitle() {
        return hasArtworkTitle;
    }

    public void setHasArtworkTitle(Boolean hasArtworkTitle) {
        this.hasArtworkTitle = hasArtworkTitle;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public Integer getUserPoints() {
        return userPoints;
    }

    public void setUserPoints(Integer userPoints) {
        this.userPoints = userPoints;
    }

    public Integer getUserCredits() {
        return userCredits;
    }

    public void setUserCredits(Integer userCredits) {
        this.userCredits = userCredits;
    }

    public Integer getVictoryPoints() {
        return victoryPoints;
    }

    public void setVictoryPoints(Integer victoryPoints) {
        this.victoryPoints = victoryPoints;
    }

    public Integer getVictoryCredits() {
        return victoryCredits;
    }

    public void setVictoryCredits(Integer victoryCredits) {
        this.victoryCredits = victoryCredits;
    }

    public String getEventPeriodId() {
        return eventPeriodId;
    }

    public void setEventPeriodId(String eventPeriodId) {
        this.eventPeriodId = eventPeriodId;
    }

    public String getEventTypeId() {
        return eventTypeId;
    }

    public void setEventTypeId(String eventTypeId) {
        this.eventTypeId = eventTypeId;
    }

    /** To-one relationship, resolved on first access. */
    public EventPeriod getEventPeriod() {
        String __key = this.eventPeriodId;
        // Reloads when nothing has been resolved yet or when eventPeriodId is no longer the same
        // String reference that was loaded. An equal id held in a different String object
        // therefore triggers another load. While eventPeriodId is null, this stays true and every
        // call goes back to the DAO.
        if (eventPeriod__resolvedKey == null || eventPeriod__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EventPeriodDao targetDao = daoSession.getEventPeriodDao();
            EventPeriod eventPeriodNew = targetDao.load(__key);
            // The load runs outside the lock. Only the paired update of the entity and its key is
            // locked, so code holding the monitor never sees one without the other.
            synchronized (this) {
                eventPeriod = eventPeriodNew;
            	eventPeriod__resolvedKey = __key;
            }
        }
        return eventPeriod;
    }

    public void setEventPeriod(EventPeriod eventPeriod) {
        synchronized (this) {
            this.eventPeriod = eventPeriod;
            // Keeps the foreign key in step with the object. Because the resolved key is set to
            // the same reference, the next getEventPeriod returns this object without a DAO load,
            // unless the id is null.
            eventPeriodId    = eventPeriod == null ? null : eventPeriod.getIdentifier();
            eventPeriod__resolvedKey = eventPeriodId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public EventType getEventType() {
        String __key = this.eventTypeId;
        // Same reload rule as getEventPeriod: the comparison is by reference, and a null
        // eventTypeId makes every call query the DAO.
        if (eventType__resolvedKey == null || eventType__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EventTypeDao targetDao = daoSession.getEventTypeDao();
            EventType eventTypeNew = targetDao.load(__key);
            // The entity and key are updated together under the lock, as in getEventPeriod.
            synchronized (this) {
                eventType = eventTypeNew;
            	eventType__resolvedKey = __key;
            }
        }
        return eventType;
    }

    public void setEventType(EventType eventType) {
        synchronized (this) {
            this.eventType = eventType;
            // Passing null clears both the cached entity and eventTypeId. With a non-null type,
            // the next getEventType returns this object without loading.
            eventTypeId    = eventType == null ? null : eventType.getIdentifier();
            eventType__resolvedKey = eventTypeId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Question> getQuestionList() {
        if (questionList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            QuestionDao targetDao = daoSession.getQuestionDao();
            // Children are selected by this event's identifier at the moment of the query.
            // Changing the identifier later does not refresh an already cached list.
            List<Question> questionListNew = targetDao._queryEvent_QuestionList(identifier);
            synchronized (this) {
                // Checked again under the lock because another thread may have filled the list
                // while this one queried. The first stored result wins, and this thread's query
                // result is dropped.
                if(questionList == null) {
                    questionList = questionListNew;
                }
            }
        }
        return questionList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetQuestionList() {
        // Runs under the same monitor as the getters' store step, so a reset and a store never
        // interleave.
        questionList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Badge> getBadgeList() {
        if (badgeList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            BadgeDao targetDao = daoSession.getBadgeDao();
            List<Badge> badgeListNew = targetDao._queryEvent_BadgeList(identifier);
            synchronized (this) {
                if(badgeList == null) {
                    badgeList = badgeListNew;
                }
            }
        }
        return badgeList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetBadgeList() {
        badgeList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<QuestionTemplate> getQuestionTemplateList() {
        if (questionTemplateList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            QuestionTemplateDao targetDao = daoSession.getQuestionTemplateDao();
            List<QuestionTemplate> questionTemplateListNew = targetDao._queryEvent_QuestionTemplateList(identifier);
            synchronized (this) {
                if(questionTemplateList == null) {
                    questionTemplateList = questionTemplateListNew;
                }
            }
        }
        return questionTemplateList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetQuestionTemplateList() {
        questionTemplateList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Poll> getPollList() {
        if (pollList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PollDao targetDao = daoSession.getPollDao();
            List<Poll> pollListNew = targetDao._queryEvent_PollList(identifier);
            synchronized (this) {
                if(pollList == null) {
                    pollList = pollListNew;
                }
            }
        }
        return pollList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetPollList() {
        pollList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<PollTemplate> getPollTemplateList() {
        if (pollTemplateList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PollTemplateDao targetDao = daoSession.getPollTemplateDao();
            List<PollTemplate> pollTemplateListNew = targetDao._queryEvent_PollTemplateList(identifier);
            synchronized (this) {
                if(pollTemplateList == null) {
                    pollTemplateList = pollTemplateListNew;
                }
            }
        }
        return pollTemplateList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetPollTemplateList() {
        pollTemplateList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Trivia> getTriviaList() {
        if (triviaList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TriviaDao targetDao = daoSession.getTriviaDao();
            List<Trivia> triviaListNew = targetDao._queryEvent_TriviaList(identifier);
            synchronized (this) {
                if(triviaList == null) {
                    triviaList = triviaListNew;
                }
            }
        }
        return triviaList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetTriviaList() {
        triviaList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<TriviaTemplate> getTriviaTemplateList() {
        if (triviaTemplateList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TriviaTemplateDao targetDao = daoSession.getTriviaTemplateDao();
            List<TriviaTemplate> triviaTemplateListNew = targetDao._queryEvent_TriviaTemplateList(identifier);
            synchronized (this) {
                if(triviaTemplateList == null) {
                    triviaTemplateList = triviaTemplateListNew;
                }
            }
        }
        return triviaTemplateList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetTriviaTemplateList() {
        triviaTemplateList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<BadgeTemplate> getBadgeTemplateList() {
        if (badgeTemplateList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            BadgeTemplateDao targetDao = daoSession.getBadgeTemplateDao();
            List<BadgeTemplate> badgeTemplateListNew = targetDao._queryEvent_BadgeTemplateList(identifier);
            synchronized (this) {
                if(badgeTemplateList == null) {
                    badgeTemplateList = badgeTemplateListNew;
                }
            }
        }
        return badgeTemplateList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetBadgeTemplateList() {
        badgeTemplateList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Tweet> getTweetList() {
        if (tweetList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TweetDao targetDao = daoSession.getTweetDao();
            List<Tweet> tweetListNew = targetDao._queryEvent_TweetList(identifier);
            synchronized (this) {
                if(tweetList == null) {
                    tweetList = tweetListNew;
                }
            }
        }
        return tweetList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetTweetList() {
        tweetList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Rating> getRatingList() {
        if (ratingList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            RatingDao targetDao = daoSession.getRatingDao();
            List<Rating> ratingListNew = targetDao._queryEvent_RatingList(identifier);
            synchronized (this) {
                if(ratingList == null) {
                    ratingList = ratingListNew;
                }
            }
        }
        return ratingList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetRatingList() {
        ratingList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<RatingTemplate> getRatingTemplateList() {
        if (ratingTemplateList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            RatingTemplateDao targetDao = daoSession.getRatingTemplateDao();
            List<RatingTemplate> ratingTemplateListNew = targetDao._queryEvent_RatingTemplateList(identifier);
            synchronized (this) {
                if(ratingTemplateList == null) {
                    ratingTemplateList = ratingTemplateListNew;
                }
            }
        }
        return ratingTemplateList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetRatingTemplateList() {
        ratingTemplateList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<EventParticipant> getEventParticipantList() {
        if (eventParticipantList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EventParticipantDao targetDao = daoSession.getEventParticipantDao();
            List<EventParticipant> eventParticipantListNew = targetDao._queryEvent_EventParticipantList(identifier);
            synchronized (this) {
                if(eventParticipantList == null) {
                    eventParticipantList = eventParticipantListNew;
                }
            }
        }
        return eventParticipantList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetEventParticipantList() {
        eventParticipantList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<EventTagMenuItem> getEventTagMenuItemList() {
        if (eventTagMenuItemList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EventTagMenuItemDao targetDao = daoSession.getEventTagMenuItemDao();
            List<EventTagMenuItem> eventTagMenuItemListNew = targetDao._queryEvent_EventTagMenuItemList(identifier);
            synchronized (this) {
                if(eventTagMenuItemList == null) {
                    eventTagMenuItemList = eventTagMenuItemListNew;
                }
            }
        }
        return eventTagMenuItemList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetEventTagMenuItemList() {
        eventTagMenuItemList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Leaderboard> getLeaderboardList() {
        if (leaderboardList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            LeaderboardDao targetDao = daoSession.getLeaderboardDao();
            List<Leaderboard> leaderboardListNew = targetDao._queryEvent_LeaderboardList(identifier);
            synchronized (this) {
                if(leaderboardList == null) {
                    leaderboardList = leaderboardListNew;
                }
            }
        }
        return leaderboardList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetLeaderboardList() {
        leaderboardList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<EventMasterEvent> getEventMasterEventList() {
        if (eventMasterEventList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EventMasterEventDao targetDao = daoSession.getEventMasterEventDao();
            List<EventMasterEvent> eventMasterEventListNew = targetDao._queryEvent_EventMasterEventList(identifier);
            synchronized (this) {
                if(eventMasterEventList == null) {
                    eventMasterEventList = eventMasterEventListNew;
                }
            }
        }
        return eventMasterEventList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetEventMasterEventList() {
        eventMasterEventList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<EventUser> getEventUserList() {
        if (eventUserList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EventUserDao targetDao = daoSession.getEventUserDao();
            List<EventUser> eventUserListNew = targetDao._queryEvent_EventUserList(identifier);
            synchronized (this) {
                if(eventUserList == null) {
                    eventUserList = eventUserListNew;
                }
            }
        }
        return eventUserList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetEventUserList() {
        eventUserList = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Requires an attached entity. An Event built with a constructor has no DAO until
        // __setDaoSession is called.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        // Writes every column of this entity through the DAO. Cached relation lists are not saved
        // by this call.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        // Reloads column values through the DAO. Cached relation lists keep their contents until
        // they are reset.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * The constant is the receiver, so a null state gives false here and in isScheduled and
     * isCompleted.
     */
    public boolean isLive() {
        return EVENT_STATE_LIVE.equals(getState());
    }

    public boolean isScheduled() {
        return EVENT_STATE_SCHEDULED.equals(getState());
    }

    public boolean isCompleted() {
        return EVENT_STATE_COMPLETED.equals(getState());
    }

    /**
     * A missing value counts as 0. For example, a null userPoints gives 0.
     */
    public int getUserPointsSafe() {
        Integer userPoints = getUserPoints();
        return (userPoints == null) ? 0 : userPoints;
    }

    /**
     * A null userCredits counts as 0.
     */
    public int getUserCreditsSafe() {
        Integer userCredits = getUserCredits();
        return (userCredits == null) ? 0 : userCredits;
    }

    /**
     * Returns null only when the participant list is null. Otherwise one entry is returned per
     * join row, in the join-list order.
     */
    public List<Participant> getParticipants() {
        List<EventParticipant> list = getEventParticipantList();

        List<Participant> result;
        if (list == null) {
            result = null;
        } else {
            result = new ArrayList<>();
            for (EventParticipant eventParticipant : list) {
                result.add(eventParticipant.getParticipant());
            }
        }

        return result;
    }

    /**
     * A null flag counts as false.
     */
    public boolean hasArtworkTitle() {
        Boolean bool = getHasArtworkTitle();
        return (bool == null) ? false : bool;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        // Two Events are equal only when their identifiers are equal. Both identifiers must be
        // non-null, or this throws NullPointerException. For a non-Event argument, super.equals
        // compares identity, which is always false here because this is an Event.
        return !(obj instanceof Event) ? super.equals(obj) : ((Event) obj).getIdentifier().equals(getIdentifier());
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the identifier. It throws on a null identifier. Changing
        // the identifier of an Event already held in a hash-based collection breaks later lookups.
        return getIdentifier().hashCode();
    }

    @Override
    public String toString() {
        return "[Event: " + getIdentifier() + "]";
    }

    /**
     * Scores are persisted as bytes in the scores column. The map is stored only in its serialized
     * form.
     */
    public void setScoreMap(Map<String, Integer> scoresMap) {
        scores = Scores.getBytesFromScoreMap(scoresMap);
    }

    /**
     * Decoded from the bytes on every call. Changes to the returned map are not stored unless
     * passed back through setScoreMap.
     */
    public Map<String,Integer> getScoresMap() {
        return Scores.getMapFromScoreBytes(scores);
    }

    /**
     * A null victoryPoints counts as 0.
     */
    public int getVictoryPointsSafe() {
        Integer ret = getVictoryPoints();
        return ret == null ? 0 : ret;
    }

    /**
     * A null victoryCredits counts as 0.
     */
    public int getVictoryCreditsSafe() {
        Integer ret = getVictoryCredits();
        return ret == null ? 0 : ret;
    }

    /**
     * Decoded from the menuItems bytes on every call, so edits to the returned list are not
     * persisted.
     */
    public List<CustomMenuItem> getMenuItemsList() {
        return MenuItems.getListFromScoreBytes(menuItems);
    }

    /** Checks if all basic fields are loaded */
    public boolean hasAllBasicFieldsLoaded() {
        // Calls getParticipants, which may query the DAO and throws DaoException when detached.
        // Returns true only if at least one participant row exists.
        return getParticipants().size() > 0;
    }

    /** Checks if all definition fields are loaded */
    public boolean hasAllDefinitionFieldsLoaded() {
        // Each getter may query the DAO. "Loaded" means at least one template of any kind exists.
        // For example, 0 badge, 2 question, 0 poll, 0 trivia and 0 rating templates sum to 2,
        // which gives true.
        return getBadgeTemplateList().size() + getQuestionTemplateList().size() +
                getPollTemplateList().size() + getTriviaTemplateList().size() + getRatingTemplateList().size() > 0;
    }

    /**
     * Unlike getParticipants, this never returns null: a null join list yields an empty list.
     */
    public List<EventMaster> getEventMasterList() {
        List<EventMasterEvent> joinTableData = getEventMasterEventList();

        List<EventMaster> eventMasterList = new ArrayList<>();

        if (joinTableData != null) {
            for (EventMasterEvent eventMasterEvent : joinTableData) {
                eventMasterList.add(eventMasterEvent.getEventMaster());
            }
        }

        return eventMasterList;
    }

    /**
     * Questions come first, then trivia. The returned list is a fresh copy, so adding to it does
     * not change the cached relation lists.
     */
    public List<AbstractGame> getCorrectAnswerTypeGameList() {
        List<AbstractGame> list = new ArrayList<>();
        list.addAll(getQuestionList());
        list.addAll(getTriviaList());
        return list;
    }

    /**
     * Order is questions, trivia, polls, ratings. These four are exactly the lists resetGameList
     * clears.
     */
    public List<AbstractGame> getGameList() {
        List<AbstractGame> list = new ArrayList<>();
        list.addAll(getQuestionList());
        list.addAll(getTriviaList());
        list.addAll(getPollList());
        list.addAll(getRatingList());
        return list;
    }

    /**
     * Clears the same four lists that getGameList reads, so the next call queries all of them
     * again. The reset methods are synchronized on this too. Java monitors are reentrant, so the
     * nested locking does not block.
     */
    public void resetGameList() {
        synchronized (this) {
            synchronized (this) {
                resetQuestionList();
                resetTriviaList();
                resetPollList();
                resetRatingList();
            }
        }
    }

}
