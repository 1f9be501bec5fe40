/*
 * Holds one trophy row as a greenDAO active entity with two to-one links: badgeTemplateId resolves
 * to a BadgeTemplate and ownerUserId to a User. Each is loaded through the attached DaoSession on
 * first access and cached together with the key reference it was loaded for. Setting a linked
 * object rewrites the matching key and marks it resolved, so the next getter returns that object
 * without a query. delete, update and refresh require __setDaoSession first, and toString shows
 * only the badge template key and the trophy count.
 */
package com.sydetec.android.sdk.model;

import de.greenrobot.dao.DaoException;

import java.util.Date;

public class Trophy {

    private String identifier;
    private String gameType;
    private Date updateDate;
    private Integer trophyCount;
    private String artwork;
    /**
     * Foreign key resolved by getBadgeTemplate and rewritten by setBadgeTemplate.
     */
    private String badgeTemplateId;
    /**
     * Foreign key resolved by getUser and rewritten by setUser.
     */
    private String ownerUserId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient TrophyDao myDao;

    /**
     * Each cached relation is paired with the key it was loaded for; the getters compare the
     * current key with that recorded reference to decide whether to query.
     */
    private BadgeTemplate badgeTemplate;
    private String badgeTemplate__resolvedKey;

    private User user;
    private String user__resolvedKey;


    public Trophy() {
    }

    public Trophy(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Sets the columns only; relation getters throw DaoException until a session is attached.
     */
    public Trophy(String identifier, String gameType, Date updateDate, Integer trophyCount, String artwork, String badgeTemplateId, String ownerUserId) {
        this.identifier = identifier;
        this.gameType = gameType;
        this.updateDate = updateDate;
        this.trophyCount = trophyCount;
        this.artwork = artwork;
        this.badgeTemplateId = badgeTemplateId;
        this.ownerUserId = ownerUserId;
    }

    /**
     * One session serves both relations and the persistence calls; null detaches all of them.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getTrophyDao() : null;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getGameType() {
        return gameType;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public Integer getTrophyCount() {
        return trophyCount;
    }

    public void setTrophyCount(Integer trophyCount) {
        this.trophyCount = trophyCount;
    }

    public String getArtwork() {
        return artwork;
    }

    public void setArtwork(String artwork) {
        this.artwork = artwork;
    }

    public String getBadgeTemplateId() {
        return badgeTemplateId;
    }

    public void setBadgeTemplateId(String badgeTemplateId) {
        this.badgeTemplateId = badgeTemplateId;
    }

    public String getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(String ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    /** To-one relationship, resolved on first access. */
    public BadgeTemplate getBadgeTemplate() {
        // Key captured once so the loaded badge template and the recorded key refer to the same
        // value.
        String __key = this.badgeTemplateId;
        // A null recorded key always reloads, and a key replaced through setBadgeTemplateId is a
        // different reference, so that also forces a load.
        if (badgeTemplate__resolvedKey == null || badgeTemplate__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            BadgeTemplateDao targetDao = daoSession.getBadgeTemplateDao();
            BadgeTemplate badgeTemplateNew = targetDao.load(__key);
            // Only the two assignments are locked, so a concurrent setBadgeTemplate cannot leave
            // the object and key mismatched.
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
            // Keeps badgeTemplateId aligned with the object; passing null clears the key.
            badgeTemplateId = (badgeTemplate == null) ? null : badgeTemplate.getIdentifier();
            badgeTemplate__resolvedKey = badgeTemplateId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public User getUser() {
        String __key = this.ownerUserId;
        // Same reference check as getBadgeTemplate, applied to ownerUserId.
        if (user__resolvedKey == null || user__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserDao targetDao = daoSession.getUserDao();
            // Queried outside the lock; concurrent callers may each load, and the last one to
            // enter the lock is kept.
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
            // The owner key is taken from the user's identifier, and a null user clears it.
            ownerUserId = (user == null) ? null : user.getIdentifier();
            user__resolvedKey = ownerUserId;
        }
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

    @Override
    public String toString() {
        // Prints the raw key and count, for example "[Trophy::b1, 3]", or "null" for either unset
        // value, without loading the badge template.
        return  "[Trophy::" +
                badgeTemplateId + ", " +
                trophyCount +
                "]";
    }
    
}
