/*
 * Holds one LEADERBOARD_USER row: points and rank for a user on a leaderboard, with userId and
 * leaderboardId linking it to User and Leaderboard. The User is loaded lazily through the
 * session's UserDao and cached together with the key it was loaded for. setUser replaces the user,
 * the key and userId at once. Like the other entities, it needs __setDaoSession from
 * LeaderboardUserDao before getUser, delete, update or refresh can run; otherwise they throw
 * DaoException.
 */
package com.sydetec.android.sdk.model;

import de.greenrobot.dao.DaoException;

// KEEP INCLUDES - put your custom includes here
// KEEP INCLUDES END
/**
 * Entity mapped to table LEADERBOARD_USER.
 * <p>
 * A user's score and rank on a leaderboard, keyed "leaderboardId::userId".
 */
public class LeaderboardUser {

    private String identifier;
    /**
     * Null when the column is NULL; getPointsSafe reads it as 0.
     */
    private Integer points;
    private Integer rank;
    private String userId;
    /**
     * Matched by the LEADERBOARD_ID query that Leaderboard uses to load its user list.
     */
    private String leaderboardId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient LeaderboardUserDao myDao;

    private User user;
    /**
     * The userId value the cached user was loaded for; when it no longer matches userId, getUser
     * loads again.
     */
    private String user__resolvedKey;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public LeaderboardUser() {
    }

    public LeaderboardUser(String identifier) {
        this.identifier = identifier;
    }

    public LeaderboardUser(String identifier, Integer points, Integer rank, String userId, String leaderboardId) {
        this.identifier = identifier;
        this.points = points;
        this.rank = rank;
        this.userId = userId;
        this.leaderboardId = leaderboardId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so the active methods throw afterwards.
        myDao = daoSession != null ? daoSession.getLeaderboardUserDao() : null;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public Integer getPoints() {
        return points;
    }

    public void setPoints(Integer points) {
        this.points = points;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLeaderboardId() {
        return leaderboardId;
    }

    public void setLeaderboardId(String leaderboardId) {
        this.leaderboardId = leaderboardId;
    }

    /** To-one relationship, resolved on first access. */
    public User getUser() {
        String __key = this.userId;
        // The comparison uses != on Strings, i.e. by reference. A userId replaced by an equal but
        // distinct String also triggers a load, and a null resolved key always does.
        if (user__resolvedKey == null || user__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserDao targetDao = daoSession.getUserDao();
            // Loaded outside the lock; the lock only makes user and its resolved key change
            // together.
            User userNew = targetDao.load(__key);
            synchronized (this) {
                user = userNew;
            	user__resolvedKey = __key;
            }
        }
        return user;
    }

    public void setUser(User user) {
        synchronized (this) {
            this.user = user;
            // Keeps userId in step with the object, so setting null also clears the foreign key.
            // Marking that key as resolved stops getUser from loading it again.
            userId = user == null ? null : user.getIdentifier();
            user__resolvedKey = userId;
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
    public int getPointsSafe() {
        // Unboxes with null mapped to 0: null points gives 0, and 42 gives 42.
        return points == null ? 0 : points;
    }
    // KEEP METHODS END

}
