/*
 * Maps Trophy objects to rows of the TROPHY table through greenDAO's AbstractDao, keyed by the
 * text identifier. The static createTable and dropTable manage the schema. The library drives the
 * instance methods: bindValues fills insert and update statements, the two readEntity methods
 * rebuild objects from cursor rows, and attachEntity hands each managed Trophy the session. Column
 * order in the CREATE statement, the Property ordinals, the 1-based bind slots and the cursor
 * offsets must all agree. _queryUser_TrophyList filters by OWNER_USER_ID through one cached query
 * that all threads share.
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
 * DAO for table TROPHY.
*/
public class TrophyDao extends AbstractDao<Trophy, String> {

    public static final String TABLENAME = "TROPHY";

    /**
     * Properties of entity Trophy.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the true flag marks the primary key. Each ordinal is the cursor offset
         * that readEntity adds and is one less than its bind slot in bindValues, so moving a
         * Property means changing all three together.
         */
        public final static Property Identifier = new Property(0, String.class, "identifier", true, "IDENTIFIER");
        public final static Property GameType = new Property(1, String.class, "gameType", false, "GAME_TYPE");
        public final static Property UpdateDate = new Property(2, java.util.Date.class, "updateDate", false, "UPDATE_DATE");
        public final static Property TrophyCount = new Property(3, Integer.class, "trophyCount", false, "TROPHY_COUNT");
        public final static Property Artwork = new Property(4, String.class, "artwork", false, "ARTWORK");
        public final static Property BadgeTemplateId = new Property(5, String.class, "badgeTemplateId", false, "BADGE_TEMPLATE_ID");
        public final static Property OwnerUserId = new Property(6, String.class, "ownerUserId", false, "OWNER_USER_ID");
    };

    /**
     * Null when the one-argument constructor is used, in which case attachEntity passes null on to
     * each Trophy.
     */
    private DaoSession daoSession;

    /**
     * Built on the first _queryUser_TrophyList call and reused afterwards; the build is guarded by
     * this DAO's monitor.
     */
    private Query<Trophy> user_TrophyListQuery;

    public TrophyDao(DaoConfig config) {
        super(config);
    }
    
    public TrophyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads "CREATE TABLE IF NOT EXISTS 'TROPHY' (...)",
        // so calling it on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'TROPHY' (" + //
                "'IDENTIFIER' TEXT PRIMARY KEY NOT NULL ," + // 0: identifier
                "'GAME_TYPE' TEXT," + // 1: gameType
                "'UPDATE_DATE' INTEGER," + // 2: updateDate
                "'TROPHY_COUNT' INTEGER," + // 3: trophyCount
                "'ARTWORK' TEXT," + // 4: artwork
                "'BADGE_TEMPLATE_ID' TEXT," + // 5: badgeTemplateId
                "'OWNER_USER_ID' TEXT);"); // 6: ownerUserId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TROPHY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Trophy entity) {
        // The statement is reused, so clearing it first matters: a column skipped below because
        // its value is null goes in as SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        // The key is always bound, which matches the NOT NULL primary key column.
        stmt.bindString(1, entity.getIdentifier());
 
        String gameType = entity.getGameType();
        if (gameType != null) {
            stmt.bindString(2, gameType);
        }
 
        java.util.Date updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            // Dates are stored as epoch milliseconds in an INTEGER column, and readEntity turns
            // them back with new Date(long).
            stmt.bindLong(3, updateDate.getTime());
        }
 
        Integer trophyCount = entity.getTrophyCount();
        if (trophyCount != null) {
            stmt.bindLong(4, trophyCount);
        }
 
        String artwork = entity.getArtwork();
        if (artwork != null) {
            stmt.bindString(5, artwork);
        }
 
        String badgeTemplateId = entity.getBadgeTemplateId();
        if (badgeTemplateId != null) {
            stmt.bindString(6, badgeTemplateId);
        }
 
        String ownerUserId = entity.getOwnerUserId();
        if (ownerUserId != null) {
            stmt.bindString(7, ownerUserId);
        }
    }

    @Override
    protected void attachEntity(Trophy entity) {
        super.attachEntity(entity);
        // This runs after the base class has registered the entity, so loaded and inserted Trophy
        // objects carry this DAO's session, or null.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Column offset+0 is IDENTIFIER, the primary key at Property ordinal 0.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Trophy readEntity(Cursor cursor, int offset) {
        // offset lets a row start part-way through a cursor. With offset 3, identifier is read
        // from column 3 and ownerUserId from column 9.
        Trophy entity = new Trophy( //
            cursor.getString(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // gameType
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // updateDate
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // trophyCount
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // artwork
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // badgeTemplateId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // ownerUserId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Trophy entity, int offset) {
        // Overwrites every field of an existing instance in place, in the same column order as the
        // constructor form above.
        entity.setIdentifier(cursor.getString(offset + 0));
        entity.setGameType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUpdateDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setTrophyCount(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setArtwork(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBadgeTemplateId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setOwnerUserId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Trophy entity, long rowId) {
        // The key is the entity's own text identifier, so the SQLite rowId from the insert is
        // ignored.
        return entity.getIdentifier();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Trophy entity) {
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao that existing Trophy instances may be refreshed and updated from rows.
        return true;
    }
    
    /** Internal query to resolve the "trophyList" to-many relationship of User. */
    public List<Trophy> _queryUser_TrophyList(String ownerUserId) {
        synchronized (this) {
            if (user_TrophyListQuery == null) {
                QueryBuilder<Trophy> queryBuilder = queryBuilder();
                // eq(null) creates the placeholder that setParameter(0, ...) fills on each call.
                queryBuilder.where(Properties.OwnerUserId.eq(null));
                user_TrophyListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance for the calling thread, so setting parameter 0
        // here cannot disturb a call running on another thread.
        Query<Trophy> query = user_TrophyListQuery.forCurrentThread();
        query.setParameter(0, ownerUserId);
        return query.list();
    }

}
