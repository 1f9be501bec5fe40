/*
 * Maps LeaderboardUser entities to LEADERBOARD_USER. The table has a string primary key, nullable
 * INTEGER columns for points and rank, and USER_ID and LEADERBOARD_ID text columns. Writes go
 * through bindValues and reads through readEntity, both following the column order set by
 * Properties and createTable. Two cached relation queries return the rows for a given USER_ID or
 * LEADERBOARD_ID; Leaderboard.getLeaderboardUserList uses the second. attachEntity hands this
 * DAO's session to each entity so its lazy User lookup and active methods work.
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
 * DAO for table LEADERBOARD_USER.
*/
public class LeaderboardUserDao extends AbstractDao<LeaderboardUser, String> {

    public static final String TABLENAME = "LEADERBOARD_USER";

    /**
     * Properties of entity LeaderboardUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 4 are the column positions shared by createTable, the bind indices minus
         * one, and the cursor offsets.
         */
        public final static Property Identifier = new Property(0, String.class, "identifier", true, "IDENTIFIER");
        public final static Property Points = new Property(1, Integer.class, "points", false, "POINTS");
        public final static Property Rank = new Property(2, Integer.class, "rank", false, "RANK");
        public final static Property UserId = new Property(3, String.class, "userId", false, "USER_ID");
        public final static Property LeaderboardId = new Property(4, String.class, "leaderboardId", false, "LEADERBOARD_ID");
    };

    private DaoSession daoSession;

    /**
     * One lazily built query per foreign key column, each created at most once under this DAO's
     * lock.
     */
    private Query<LeaderboardUser> user_LeaderboardUserListQuery;
    private Query<LeaderboardUser> leaderboard_LeaderboardUserListQuery;

    public LeaderboardUserDao(DaoConfig config) {
        super(config);
    }
    
    public LeaderboardUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, creating a table that already exists makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'LEADERBOARD_USER' (" + //
                "'IDENTIFIER' TEXT PRIMARY KEY NOT NULL ," + // 0: identifier
                "'POINTS' INTEGER," + // 1: points
                "'RANK' INTEGER," + // 2: rank
                "'USER_ID' TEXT," + // 3: userId
                "'LEADERBOARD_ID' TEXT);"); // 4: leaderboardId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LEADERBOARD_USER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LeaderboardUser entity) {
        // Statements are reused, so clearing first keeps a null field from inheriting the previous
        // entity's bound value.
        stmt.clearBindings();
 
        stmt.bindString(1, entity.getIdentifier());
 
        Integer points = entity.getPoints();
        if (points != null) {
            // The Integer widens to long for bindLong. A null points or rank leaves the parameter
            // NULL, so it reads back as null, not 0.
            stmt.bindLong(2, points);
        }
 
        Integer rank = entity.getRank();
        if (rank != null) {
            stmt.bindLong(3, rank);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(4, userId);
        }
 
        String leaderboardId = entity.getLeaderboardId();
        if (leaderboardId != null) {
            stmt.bindString(5, leaderboardId);
        }
    }

    @Override
    protected void attachEntity(LeaderboardUser entity) {
        super.attachEntity(entity);
        // Hands on this DAO's session, which is null when the single-argument constructor was
        // used.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LeaderboardUser readEntity(Cursor cursor, int offset) {
        // offset is the index of this entity's first column. With offset 0, points comes from
        // column 1 through getInt, so a stored 42 becomes Integer 42 and NULL becomes null;
        // leaderboardId comes from column 4.
        LeaderboardUser entity = new LeaderboardUser( //
            cursor.getString(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // points
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // rank
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // leaderboardId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LeaderboardUser entity, int offset) {
        entity.setIdentifier(cursor.getString(offset + 0));
        entity.setPoints(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setRank(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setUserId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLeaderboardId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(LeaderboardUser entity, long rowId) {
        // The key is the string identifier, so the SQLite rowId is ignored.
        return entity.getIdentifier();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(LeaderboardUser entity) {
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true marks these entities as attachable, which is how attachEntity above gets
        // called.
        return true;
    }
    
    /** Internal query to resolve the "leaderboardUserList" to-many relationship of User. */
    public List<LeaderboardUser> _queryUser_LeaderboardUserList(String userId) {
        synchronized (this) {
            if (user_LeaderboardUserListQuery == null) {
                // Built once under the lock with a placeholder for USER_ID; later calls only
                // replace parameter 0.
                QueryBuilder<LeaderboardUser> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.UserId.eq(null));
                user_LeaderboardUserListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a per-thread query copy, so concurrent callers with different
        // userIds do not overwrite each other's parameter.
        Query<LeaderboardUser> query = user_LeaderboardUserListQuery.forCurrentThread();
        query.setParameter(0, userId);
        return query.list();
    }

    /** Internal query to resolve the "leaderboardUserList" to-many relationship of Leaderboard. */
    public List<LeaderboardUser> _queryLeaderboard_LeaderboardUserList(String leaderboardId) {
        synchronized (this) {
            if (leaderboard_LeaderboardUserListQuery == null) {
                QueryBuilder<LeaderboardUser> queryBuilder = queryBuilder();
                // Same pattern keyed on LEADERBOARD_ID; Leaderboard passes its identifier here
                // when it loads or deletes its users.
                queryBuilder.where(Properties.LeaderboardId.eq(null));
                leaderboard_LeaderboardUserListQuery = queryBuilder.build();
            }
        }
        Query<LeaderboardUser> query = leaderboard_LeaderboardUserListQuery.forCurrentThread();
        query.setParameter(0, leaderboardId);
        return query.list();
    }

}
