/*
 * Holds one user's profile as a greenDAO entity and lazily loads the user's trophies, leaderboard
 * entries and event entries through the attached DaoSession, keyed by identifier. __setDaoSession
 * must run before any relation getter or delete, update or refresh, or those calls throw
 * DaoException. The list getters cache their first query result until the matching reset method
 * clears it. The remaining helpers derive display names, zero-defaulted counters, a level from
 * points and an age from the stored fields.
 */
package com.sydetec.android.sdk.model;

import com.sydetec.android.sdk.SydetecUtils;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class User {

    /**
     * Key passed to every relation query, so changing it does not refresh lists that are already
     * cached.
     */
    private String identifier;
    private String firstName;
    private String lastName;
    private String locale;
    private java.util.Date birthDate;
    private String email;
    private Boolean isInMailingList;
    private String photoArtworkUrl;
    private String coverArtworkUrl;
    private java.util.Date sinceDate;
    private String gender;
    private Integer credits;
    private Integer points;
    private Boolean isCurrentUsersFriend;
    private String facebookId;

    /**
     * Cached relation results: null means not loaded yet or reset, and the next getter call
     * queries again.
     */
    private List<Trophy> trophyList;
    private List<LeaderboardUser> leaderboardUserList;
    private List<EventUser> eventUserList;

    /**
     * Not serialized; both stay null until __setDaoSession attaches the entity, and a null session
     * detaches it again.
     */
    private transient DaoSession daoSession;
    private transient UserDao myDao;

    public User() {
    }

    public User(String identifier) {
        this.identifier = identifier;
    }

    public User(String identifier, String firstName, String lastName, String locale, Date birthDate, String email,
                    Boolean isInMailingList, String photoArtworkUrl, String coverArtworkUrl, Date sinceDate, String gender,
                    Integer credits, Integer points, Boolean isCurrentUsersFriend, String facebookId) {
        this.identifier = identifier;
        this.firstName = firstName;
        this.lastName = lastName;
        this.locale = locale;
        this.birthDate = birthDate;
        this.email = email;
        this.isInMailingList = isInMailingList;
        this.photoArtworkUrl = photoArtworkUrl;
        this.coverArtworkUrl = coverArtworkUrl;
        this.sinceDate = sinceDate;
        this.gender = gender;
        this.credits = credits;
        this.points = points;
        this.isCurrentUsersFriend = isCurrentUsersFriend;
        this.facebookId = facebookId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // The entity's own DAO is derived from the session so delete, update and refresh need only
        // this one null check.
        myDao = daoSession != null ? daoSession.getUserDao() : null;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public java.util.Date getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(java.util.Date birthDate) {
        this.birthDate = birthDate;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Boolean getIsInMailingList() {
        return isInMailingList;
    }

    public void setIsInMailingList(Boolean isInMailingList) {
        this.isInMailingList = isInMailingList;
    }

    public String getPhotoArtworkUrl() {
        return photoArtworkUrl;
    }

    public void setPhotoArtworkUrl(String photoArtworkUrl) {
        this.photoArtworkUrl = photoArtworkUrl;
    }

    public String getCoverArtworkUrl() {
        return coverArtworkUrl;
    }

    public void setCoverArtworkUrl(String coverArtworkUrl) {
        this.coverArtworkUrl = coverArtworkUrl;
    }

    public java.util.Date getSinceDate() {
        return sinceDate;
    }

    public void setSinceDate(java.util.Date sinceDate) {
        this.sinceDate = sinceDate;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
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

    public Boolean getIsCurrentUsersFriend() {
        return isCurrentUsersFriend;
    }

    public void setIsCurrentUsersFriend(Boolean isCurrentUsersFriend) {
        this.isCurrentUsersFriend = isCurrentUsersFriend;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Trophy> getTrophyList() {
        // The query runs outside the lock and the result is stored only if the field is still
        // null, so two racing callers may both query but both get back whichever list was stored
        // first.
        if (trophyList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TrophyDao targetDao = daoSession.getTrophyDao();
            List<Trophy> trophyListNew = targetDao._queryUser_TrophyList(identifier);
            synchronized (this) {
                if(trophyList == null) {
                    trophyList = trophyListNew;
                }
            }
        }
        return trophyList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetTrophyList() {
        trophyList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<LeaderboardUser> getLeaderboardUserList() {
        if (leaderboardUserList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            LeaderboardUserDao targetDao = daoSession.getLeaderboardUserDao();
            // Loads this user's leaderboard rows by identifier; it is cached the same way as the
            // trophy list above.
            List<LeaderboardUser> leaderboardUserListNew = targetDao._queryUser_LeaderboardUserList(identifier);
            synchronized (this) {
                if(leaderboardUserList == null) {
                    leaderboardUserList = leaderboardUserListNew;
                }
            }
        }
        return leaderboardUserList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetLeaderboardUserList() {
        leaderboardUserList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<EventUser> getEventUserList() {
        if (eventUserList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EventUserDao targetDao = daoSession.getEventUserDao();
            // Same lazy pattern; getEventHistoryList builds on this cached list.
            List<EventUser> eventUserListNew = targetDao._queryUser_EventUserList(identifier);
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
        // myDao is null until __setDaoSession gets a non-null session, so a detached entity fails
        // here instead of on a null DAO.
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
     * Capitalizes only the first letter of each name; "anna" and "smith" give "Anna Smith", a
     * missing last name gives "Anna " with a trailing space, and both missing give "".
     */
    public String getFullName() {

        String firstName = getFirstName();
        String lastName = getLastName();

        StringBuilder res = new StringBuilder();

        // A null name throws NullPointerException and an empty one throws
        // StringIndexOutOfBoundsException; both are swallowed and the part is skipped. charAt runs
        // first, so a failed part appends nothing.
        try {
            res.append(Character.toUpperCase(firstName.charAt(0)));
            res.append(firstName.substring(1)).append(" ");
        } catch (Exception e) {

        }
        try {
            res.append(Character.toUpperCase(lastName.charAt(0))).append(lastName.substring(1));
        } catch (Exception e) {

        }

        return res.toString();
    }

    /**
     * Maps a null credit count to 0 so callers can unbox without a null check.
     */
    public Integer getCreditsSafe() {
        Integer ret = getCredits();
        return ret == null ? 0 : ret;
    }

    public Integer getPointsSafe() {
        Integer ret = getPoints();
        return ret == null ? 0 : ret;
    }

    /**
     * Returns one Event per EventUser, in the list's order; it is null only if the relation query
     * returned null, and it throws DaoException when the entity is detached.
     */
    public List<Event> getEventHistoryList() {

        List<EventUser> eventUserList = getEventUserList();
        List<Event> eventHistoryList = null;

        if (eventUserList != null) {

            eventHistoryList = new ArrayList<>();

            for (EventUser eUser : eventUserList) {
                eventHistoryList.add(eUser.getEvent());
            }

        }

        return eventHistoryList;

    }

    /**
     * For "anna" and "smith" this builds "Anna S."; a null or empty part is skipped as in
     * getFullName.
     */
    public String getNameAndLastNameInitial() {

        String firstName = getFirstName();
        String lastName = getLastName();

        StringBuilder result = new StringBuilder();

        try {
            result.append(Character.toUpperCase(firstName.charAt(0)));
            result.append(firstName.substring(1)).append(" ");
        } catch (Exception e) {

        }

        try {
            result.append(Character.toUpperCase(lastName.charAt(0))).append(".");
        } catch (Exception e) {

        }

        return result.toString();

    }

    /**
     * A null point count counts as 0; the result is null when UserLevel finds no level definition
     * whose required points are below the count, or when that level's title or message is blank.
     */
    public UserLevel getLevel() {
        return UserLevel.newInstanceFromUserPoints(getPointsSafe());
    }

    public int getAge() {
        // A missing birth date yields 0, so 0 stands for unknown age as well.
        return birthDate == null ? 0 : SydetecUtils.getAge(birthDate);
    }

}
