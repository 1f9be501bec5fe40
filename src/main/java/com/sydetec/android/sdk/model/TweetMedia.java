/*
 * Holds one media item of a tweet, stored in TWEET_MEDIA, with helpers that choose which picture
 * to show. TweetMediaDao fills and attaches instances. __setDaoSession links the entity to its
 * DAO, which delete, update and refresh require, and Tweet.getTweetMediaList selects these rows by
 * tweetId. The video flag is a nullable Boolean, and isVideo and getImageUrl read null as not a
 * video.
 */
package com.sydetec.android.sdk.model;

import de.greenrobot.dao.DaoException;

// KEEP INCLUDES - put your custom includes here
// KEEP INCLUDES END
/**
 * Entity mapped to table TWEET_MEDIA.
 * <p>
 * Keyed by mediaUrl. tweetId holds the owning Tweet's epochId.
 */
public class TweetMedia {

    /**
     * Primary key, so media items with the same URL share one row.
     */
    private String mediaUrl;
    /**
     * The media-list query matches by equality, so an item whose tweetId is null is returned by no
     * Tweet's media list.
     */
    private String tweetId;
    private String thumbnailUrl;
    private String mp4Url;
    /**
     * Null means unknown; it is stored as SQL NULL and read back as null.
     */
    private Boolean video;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient TweetMediaDao myDao;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public TweetMedia() {
    }

    public TweetMedia(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public TweetMedia(String mediaUrl, String tweetId, String thumbnailUrl, String mp4Url, Boolean video) {
        this.mediaUrl = mediaUrl;
        this.tweetId = tweetId;
        this.thumbnailUrl = thumbnailUrl;
        this.mp4Url = mp4Url;
        this.video = video;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so delete, update and refresh then throw DaoException.
        myDao = daoSession != null ? daoSession.getTweetMediaDao() : null;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getTweetId() {
        return tweetId;
    }

    public void setTweetId(String tweetId) {
        this.tweetId = tweetId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getMp4Url() {
        return mp4Url;
    }

    public void setMp4Url(String mp4Url) {
        this.mp4Url = mp4Url;
    }

    public Boolean getVideo() {
        return video;
    }

    public void setVideo(Boolean video) {
        this.video = video;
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
    public boolean isVideo() {
        // Both null and false give false.
        return video != null && video;
    }

    /**
     * The picture to show: the thumbnail when there is one, else the media URL itself unless the
     * media is a video (whose URL is not a picture), in which case null.
     */
    public String getImageUrl() {
        if (thumbnailUrl != null) {
            return thumbnailUrl;
        }
        // With no thumbnail, video null returns mediaUrl, because null counts as not a video;
        // video true returns null.
        return isVideo() ? null : mediaUrl;
    }
    // KEEP METHODS END

}
