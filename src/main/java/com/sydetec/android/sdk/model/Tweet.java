/*
 * Holds one tweet's stored columns, some in-memory flags, and a list of its TweetMedia that is
 * loaded on first use. TweetDao fills and attaches instances. __setDaoSession then links the
 * entity to its session and DAO, which getTweetMediaList, delete, update and refresh all need, so
 * an instance made with new that was never inserted or loaded throws DaoException from them. The
 * media list is fetched once by epochId and cached until resetTweetMediaList clears it. The Safe
 * getters turn null counts and flags into 0 or false, and toggleUserFavorited moves the favorited
 * flag and the favorites count together.
 */
package com.sydetec.android.sdk.model;

import java.util.List;
import de.greenrobot.dao.DaoException;

// KEEP INCLUDES - put your custom includes here
// KEEP INCLUDES END
/**
 * Entity mapped to table TWEET.
 * <p>
 * Keyed by epochId, the server's cursor for the tweet stream. identifier is the Twitter status id.
 */
public class Tweet {

    /**
     * Primary key. The media query also matches TweetMedia.TWEET_ID against this value, not
     * against identifier.
     */
    private String epochId;
    private String identifier;
    private String text;
    private String eventId;
    private java.util.Date gmAddedDate;
    private Integer favoritesCount;
    private Integer retweetsCount;
    private String userName;
    private String fullName;
    private String profileImageUrl;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient TweetDao myDao;

    /**
     * Null means not loaded yet: getTweetMediaList fills it and resetTweetMediaList clears it.
     */
    private List<TweetMedia> tweetMediaList;

    // KEEP FIELDS - put your custom fields here

    /** Whether this user retweeted / favorited the tweet here; kept in memory only. */
    private Boolean userRetweeted;
    private Boolean userFavorited;

    /** The media item whose picture last loaded, kept in memory only. */
    private transient TweetMedia lastGoodTweetMedia;
    // KEEP FIELDS END

    public Tweet() {
    }

    /**
     * Constructor that sets only the key; every other field stays null until it is set or
     * refreshed.
     */
    public Tweet(String epochId) {
        this.epochId = epochId;
    }

    public Tweet(String epochId, String identifier, String text, String eventId, java.util.Date gmAddedDate, Integer favoritesCount, Integer retweetsCount, String userName, String fullName, String profileImageUrl) {
        this.epochId = epochId;
        this.identifier = identifier;
        this.text = text;
        this.eventId = eventId;
        this.gmAddedDate = gmAddedDate;
        this.favoritesCount = favoritesCount;
        this.retweetsCount = retweetsCount;
        this.userName = userName;
        this.fullName = fullName;
        this.profileImageUrl = profileImageUrl;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so delete, update and refresh then throw.
        myDao = daoSession != null ? daoSession.getTweetDao() : null;
    }

    public String getEpochId() {
        return epochId;
    }

    public void setEpochId(String epochId) {
        this.epochId = epochId;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public java.util.Date getGmAddedDate() {
        return gmAddedDate;
    }

    public void setGmAddedDate(java.util.Date gmAddedDate) {
        this.gmAddedDate = gmAddedDate;
    }

    public Integer getFavoritesCount() {
        return favoritesCount;
    }

    public void setFavoritesCount(Integer favoritesCount) {
        this.favoritesCount = favoritesCount;
    }

    public Integer getRetweetsCount() {
        return retweetsCount;
    }

    public void setRetweetsCount(Integer retweetsCount) {
        this.retweetsCount = retweetsCount;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<TweetMedia> getTweetMediaList() {
        // The check is repeated under the lock below. The query itself runs without the lock, so
        // two racing threads may both run it, but only the first result is stored and both return
        // that same list.
        if (tweetMediaList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TweetMediaDao targetDao = daoSession.getTweetMediaDao();
            // Selects the TweetMedia rows whose TWEET_ID equals this tweet's epochId.
            List<TweetMedia> tweetMediaListNew = targetDao._queryTweet_TweetMediaList(epochId);
            synchronized (this) {
                if(tweetMediaList == null) {
                    tweetMediaList = tweetMediaListNew;
                }
            }
        }
        return tweetMediaList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetTweetMediaList() {
        // synchronized so that clearing the list cannot interleave with the locked check-and-set
        // in getTweetMediaList.
        tweetMediaList = null;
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
    /** The tweet's place on the timeline: the date it was added. */
    public java.util.Date getTriggeredDate() {
        return getGmAddedDate();
    }

    public int getFavoritesCountSafe() {
        // A null count, as after the key-only constructor or from a NULL column, reads as 0.
        return favoritesCount == null ? 0 : favoritesCount;
    }

    public int getRetweetsCountSafe() {
        return retweetsCount == null ? 0 : retweetsCount;
    }

    public Boolean getUserRetweeted() {
        return userRetweeted;
    }

    public void setUserRetweeted(Boolean userRetweeted) {
        this.userRetweeted = userRetweeted;
    }

    public boolean getUserRetweetedSafe() {
        // Null counts as not retweeted.
        return userRetweeted != null && userRetweeted;
    }

    public Boolean getUserFavorited() {
        return userFavorited;
    }

    public void setUserFavorited(Boolean userFavorited) {
        this.userFavorited = userFavorited;
    }

    public boolean getUserFavoritedSafe() {
        return userFavorited != null && userFavorited;
    }

    /** Flips the favorited flag and moves the favorites count with it (never below 0). */
    public void toggleUserFavorited() {
        // Starting with flag null and count null, favorited becomes true and the count 0+1=1.
        // Toggling again gives false and max(0, 1-1)=0. Unfavoriting at count 0 stays at 0 instead
        // of going to -1.
        boolean favorited = !getUserFavoritedSafe();
        setUserFavorited(favorited);
        // Only fields change here. favoritesCount reaches the table through a later update or
        // insert; userFavorited never does, because TweetDao has no column for it.
        setFavoritesCount(Math.max(0, getFavoritesCountSafe() + (favorited ? 1 : -1)));
    }

    public TweetMedia getLastGoodTweetMedia() {
        return lastGoodTweetMedia;
    }

    public void setLastGoodTweetMedia(TweetMedia lastGoodTweetMedia) {
        this.lastGoodTweetMedia = lastGoodTweetMedia;
    }
    // KEEP METHODS END

}
