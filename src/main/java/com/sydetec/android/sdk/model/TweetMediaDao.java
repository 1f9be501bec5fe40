/*
 * Maps TweetMedia objects to the TWEET_MEDIA table through greenDAO's AbstractDao, keyed by the
 * text mediaUrl. createTable and dropTable manage the schema. The library calls bindValues for
 * inserts and updates, the readEntity pair to rebuild items from cursor rows, and attachEntity to
 * give each managed item its session. The Boolean video flag is stored as an INTEGER 1 or 0.
 * _queryTweet_TweetMediaList serves Tweet.getTweetMediaList by matching TWEET_ID through one query
 * built on first use.
 */
package com.sydetec.android.sdk.model;

import java.util.List;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

/** 
 * DAO for table TWEET_MEDIA.
*/
public class TweetMediaDao extends AbstractDao<TweetMedia, String> {

    public static final String TABLENAME = "TWEET_MEDIA";

    /**
     * Properties of entity TweetMedia.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the true flag is the primary key. Each ordinal is also the cursor offset
         * in readEntity and one less than the bind slot in bindValues.
         */
        public final static Property MediaUrl = new Property(0, String.class, "mediaUrl", true, "MEDIA_URL");
        public final static Property TweetId = new Property(1, String.class, "tweetId", false, "TWEET_ID");
        public final static Property ThumbnailUrl = new Property(2, String.class, "thumbnailUrl", false, "THUMBNAIL_URL");
        public final static Property Mp4Url = new Property(3, String.class, "mp4Url", false, "MP4_URL");
        public final static Property Video = new Property(4, Boolean.class, "video", false, "VIDEO");
    };

    /**
     * Null with the one-argument constructor, in which case attachEntity leaves items without a
     * DAO, so their delete, update and refresh throw.
     */
    private DaoSession daoSession;

    /**
     * Built on the first _queryTweet_TweetMediaList call and then reused; the build is guarded by
     * this DAO's monitor.
     */
    private Query<TweetMedia> tweet_TweetMediaListQuery;

    public TweetMediaDao(DaoConfig config) {
        super(config);
    }
    
    public TweetMediaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With ifNotExists true, running this on a database that already has the table does
        // nothing instead of failing.
        db.execSQL("CREATE TABLE " + constraint + "'TWEET_MEDIA' (" + //
                "'MEDIA_URL' TEXT PRIMARY KEY NOT NULL ," + // 0: mediaUrl
                "'TWEET_ID' TEXT," + // 1: tweetId
                "'THUMBNAIL_URL' TEXT," + // 2: thumbnailUrl
                "'MP4_URL' TEXT," + // 3: mp4Url
                "'VIDEO' INTEGER);"); // 4: video
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TWEET_MEDIA'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TweetMedia entity) {
        // The statement is reused. Clearing it means each null field skipped below is written as
        // SQL NULL instead of the previous item's value.
        stmt.clearBindings();
 
        // The key is always bound, matching the NOT NULL primary key column.
        stmt.bindString(1, entity.getMediaUrl());
 
        String tweetId = entity.getTweetId();
        if (tweetId != null) {
            stmt.bindString(2, tweetId);
        }
 
        String thumbnailUrl = entity.getThumbnailUrl();
        if (thumbnailUrl != null) {
            stmt.bindString(3, thumbnailUrl);
        }
 
        String mp4Url = entity.getMp4Url();
        if (mp4Url != null) {
            stmt.bindString(4, mp4Url);
        }
 
        Boolean video = entity.getVideo();
        if (video != null) {
            // true is stored as 1 and false as 0. A null flag is left unbound, so it is stored as
            // NULL and read back as null.
            stmt.bindLong(5, video ? 1l: 0l);
        }
    }

    @Override
    protected void attachEntity(TweetMedia entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Column offset+0 is MEDIA_URL, the primary key.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TweetMedia readEntity(Cursor cursor, int offset) {
        // offset is where this table's columns begin in the cursor; with offset 2, video is read
        // from column 6.
        TweetMedia entity = new TweetMedia( //
            cursor.getString(offset + 0), // mediaUrl
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // tweetId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // thumbnailUrl
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mp4Url
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0 // video
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TweetMedia entity, int offset) {
        entity.setMediaUrl(cursor.getString(offset + 0));
        entity.setTweetId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setThumbnailUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMp4Url(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setVideo(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(TweetMedia entity, long rowId) {
        // The key is the item's own mediaUrl, so the SQLite rowId is ignored.
        return entity.getMediaUrl();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(TweetMedia entity) {
        if(entity != null) {
            return entity.getMediaUrl();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao that existing TweetMedia instances may be refreshed and updated.
        return true;
    }
    
    /** Internal query to resolve the "tweetMediaList" to-many relationship of Tweet. */
    public List<TweetMedia> _queryTweet_TweetMediaList(String tweetId) {
        synchronized (this) {
            if (tweet_TweetMediaListQuery == null) {
                QueryBuilder<TweetMedia> queryBuilder = queryBuilder();
                // eq(null) creates the placeholder that setParameter(0, ...) fills with the
                // tweet's epochId on each call.
                queryBuilder.where(Properties.TweetId.eq(null));
                tweet_TweetMediaListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own instance, so concurrent calls with different
        // tweetIds do not overwrite each other's parameter.
        Query<TweetMedia> query = tweet_TweetMediaListQuery.forCurrentThread();
        query.setParameter(0, tweetId);
        return query.list();
    }

}
