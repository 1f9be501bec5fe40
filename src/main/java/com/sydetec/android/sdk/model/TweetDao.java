/*
 * Maps Tweet objects to the TWEET table through greenDAO's AbstractDao, with epochId as the text
 * primary key. createTable and dropTable manage the schema. The library calls bindValues to fill
 * insert and update statements, the two readEntity methods to rebuild tweets from cursor rows, and
 * attachEntity so each managed Tweet gets the session that its media list and its delete, update
 * and refresh methods need. The ten columns appear in the same order in the CREATE statement, the
 * Property ordinals, the 1-based bind slots and the cursor offsets. _queryEvent_TweetList returns
 * the tweets with a given EVENT_ID through one query built on first use.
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
 * DAO for table TWEET.
*/
public class TweetDao extends AbstractDao<Tweet, String> {

    public static final String TABLENAME = "TWEET";

    /**
     * Properties of entity Tweet.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the true flag is the primary key. IDENTIFIER at ordinal 1 is an ordinary
         * nullable column, not the key. Every ordinal equals the cursor offset readEntity adds and
         * is one less than the bind slot in bindValues.
         */
        public final static Property EpochId = new Property(0, String.class, "epochId", true, "EPOCH_ID");
        public final static Property Identifier = new Property(1, String.class, "identifier", false, "IDENTIFIER");
        public final static Property Text = new Property(2, String.class, "text", false, "TEXT");
        public final static Property EventId = new Property(3, String.class, "eventId", false, "EVENT_ID");
        public final static Property GmAddedDate = new Property(4, java.util.Date.class, "gmAddedDate", false, "GM_ADDED_DATE");
        public final static Property FavoritesCount = new Property(5, Integer.class, "favoritesCount", false, "FAVORITES_COUNT");
        public final static Property RetweetsCount = new Property(6, Integer.class, "retweetsCount", false, "RETWEETS_COUNT");
        public final static Property UserName = new Property(7, String.class, "userName", false, "USER_NAME");
        public final static Property FullName = new Property(8, String.class, "fullName", false, "FULL_NAME");
        public final static Property ProfileImageUrl = new Property(9, String.class, "profileImageUrl", false, "PROFILE_IMAGE_URL");
    };

    /**
     * Null with the one-argument constructor. attachEntity then passes null to
     * Tweet.__setDaoSession, which leaves the tweet's myDao null, so its delete, update and
     * refresh throw DaoException.
     */
    private DaoSession daoSession;

    /**
     * Built on the first _queryEvent_TweetList call and reused for every later call; the build is
     * guarded by this DAO's monitor.
     */
    private Query<Tweet> event_TweetListQuery;

    public TweetDao(DaoConfig config) {
        super(config);
    }
    
    public TweetDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes "CREATE TABLE IF NOT EXISTS 'TWEET' (...)",
        // so running it again on an existing database does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'TWEET' (" + //
                "'EPOCH_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: epochId
                "'IDENTIFIER' TEXT," + // 1: identifier
                "'TEXT' TEXT," + // 2: text
                "'EVENT_ID' TEXT," + // 3: eventId
                "'GM_ADDED_DATE' INTEGER," + // 4: gmAddedDate
                "'FAVORITES_COUNT' INTEGER," + // 5: favoritesCount
                "'RETWEETS_COUNT' INTEGER," + // 6: retweetsCount
                "'USER_NAME' TEXT," + // 7: userName
                "'FULL_NAME' TEXT," + // 8: fullName
                "'PROFILE_IMAGE_URL' TEXT);"); // 9: profileImageUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TWEET'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Tweet entity) {
        // The statement is reused between entities. Clearing it first means every null field
        // skipped below is stored as SQL NULL instead of the previous tweet's value.
        stmt.clearBindings();
 
        // The key is always bound, which matches the NOT NULL primary key column.
        stmt.bindString(1, entity.getEpochId());
 
        String identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindString(2, identifier);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(3, text);
        }
 
        String eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindString(4, eventId);
        }
 
        java.util.Date gmAddedDate = entity.getGmAddedDate();
        if (gmAddedDate != null) {
            // The date is stored as epoch milliseconds in an INTEGER column; readEntity rebuilds
            // it with new Date(long).
            stmt.bindLong(5, gmAddedDate.getTime());
        }
 
        Integer favoritesCount = entity.getFavoritesCount();
        if (favoritesCount != null) {
            // Counts are unboxed and widened to long for binding, and read back with getInt.
            stmt.bindLong(6, favoritesCount);
        }
 
        Integer retweetsCount = entity.getRetweetsCount();
        if (retweetsCount != null) {
            stmt.bindLong(7, retweetsCount);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(8, userName);
        }
 
        String fullName = entity.getFullName();
        if (fullName != null) {
            stmt.bindString(9, fullName);
        }
 
        String profileImageUrl = entity.getProfileImageUrl();
        if (profileImageUrl != null) {
            stmt.bindString(10, profileImageUrl);
        }
    }

    @Override
    protected void attachEntity(Tweet entity) {
        super.attachEntity(entity);
        // Runs after the base class registers the tweet, so every loaded or inserted Tweet can
        // resolve getTweetMediaList without further setup.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Column offset+0 is EPOCH_ID, the primary key.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Tweet readEntity(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor. With offset 0, profileImageUrl
        // is column 9; with offset 5 it is column 14.
        Tweet entity = new Tweet( //
            cursor.getString(offset + 0), // epochId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // identifier
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // text
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // eventId
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // gmAddedDate
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // favoritesCount
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // retweetsCount
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // userName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // fullName
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // profileImageUrl
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Tweet entity, int offset) {
        // Updates an existing instance in place, field by field, in the same column order as the
        // constructor form above.
        entity.setEpochId(cursor.getString(offset + 0));
        entity.setIdentifier(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setText(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEventId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGmAddedDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setFavoritesCount(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setRetweetsCount(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setUserName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFullName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setProfileImageUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Tweet entity, long rowId) {
        // The key is the tweet's own epochId, so the SQLite rowId from the insert is ignored.
        return entity.getEpochId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Tweet entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getEpochId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao that existing Tweet instances may be refreshed and updated from rows.
        return true;
    }
    
    /** Internal query to resolve the "tweetList" to-many relationship of Event. */
    public List<Tweet> _queryEvent_TweetList(String eventId) {
        // Only the one-time build is locked; the query itself runs outside the lock.
        synchronized (this) {
            if (event_TweetListQuery == null) {
                QueryBuilder<Tweet> queryBuilder = queryBuilder();
                // eq(null) creates the placeholder at index 0 that setParameter fills on each
                // call.
                queryBuilder.where(Properties.EventId.eq(null));
                event_TweetListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own query instance, so the parameter set below
        // cannot leak into a concurrent call on another thread.
        Query<Tweet> query = event_TweetListQuery.forCurrentThread();
        query.setParameter(0, eventId);
        return query.list();
    }

}
