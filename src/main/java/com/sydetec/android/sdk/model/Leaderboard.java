/*
 * Represents one leaderboard row, identified by a string key and tied to an event by eventId, and
 * loads its LeaderboardUser rows lazily through the DaoSession. LeaderboardDao attaches each
 * entity it loads or stores by calling __setDaoSession. Only after that do delete, update,
 * refresh, getLeaderboardUserList and deleteLeaderboardUsers work; on a detached entity they throw
 * DaoException. The user list stays cached in the entity until resetLeaderboardUserList clears it,
 * and the next read then queries LEADERBOARD_USER again.
 */
package com.sydetec.android.sdk.model;

import java.util.List;
import de.greenrobot.dao.DaoException;

// KEEP INCLUDES - put your custom includes here
// KEEP INCLUDES END
/**
 * Entity mapped to table LEADERBOARD.
 */
public class Leaderboard {

    /**
     * Primary key, and also the value matched against the LEADERBOARD_ID column when the user list
     * is loaded.
     */
    private String identifier;
    private String eventId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient LeaderboardDao myDao;

    /**
     * Cache for the to-many relation; null means it is not loaded yet or was reset.
     */
    private List<LeaderboardUser> leaderboardUserList;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public Leaderboard() {
    }

    public Leaderboard(String identifier) {
        this.identifier = identifier;
    }

    public Leaderboard(String identifier, String eventId) {
        this.identifier = identifier;
        this.eventId = eventId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves myDao null, which makes delete, update and refresh throw.
        myDao = daoSession != null ? daoSession.getLeaderboardDao() : null;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<LeaderboardUser> getLeaderboardUserList() {
        if (leaderboardUserList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            LeaderboardUserDao targetDao = daoSession.getLeaderboardUserDao();
            // The query runs outside the lock. If two threads race, the first to enter the
            // synchronized block keeps its list and the other result is discarded, so every caller
            // sees the same list object.
            List<LeaderboardUser> leaderboardUserListNew = targetDao._queryLeaderboard_LeaderboardUserList(identifier);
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
    /** Deletes this leaderboard's LeaderboardUser rows and resets the cached list. */
    public void deleteLeaderboardUsers() {
        if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Deletes, in one transaction, the entities in the cached list if one is held, otherwise
        // those from a fresh query. The reset afterwards makes the next read query again, so it
        // sees only rows still in the table.
        daoSession.getLeaderboardUserDao().deleteInTx(getLeaderboardUserList());
        resetLeaderboardUserList();
    }
    // KEEP METHODS END

}
