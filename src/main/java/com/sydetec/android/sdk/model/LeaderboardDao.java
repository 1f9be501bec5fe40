/*
 * Maps Leaderboard entities to the LEADERBOARD table: it creates and drops the table, binds entity
 * fields into write statements, builds entities from cursor rows, and answers the
 * Event-to-Leaderboard relation query. Column order is fixed in four places that must stay in
 * step: the Properties ordinals, the CREATE TABLE statement, the bind indices and the cursor
 * offsets. Every entity passed to attachEntity receives this DAO's session, so its own relation
 * and active methods work.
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
 * DAO for table LEADERBOARD.
*/
public class LeaderboardDao extends AbstractDao<Leaderboard, String> {

    public static final String TABLENAME = "LEADERBOARD";

    /**
     * Properties of entity Leaderboard.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals are column positions: 0 is the primary key IDENTIFIER, 1 is EVENT_ID, matching
         * createTable and the offsets in readEntity.
         */
        public final static Property Identifier = new Property(0, String.class, "identifier", true, "IDENTIFIER");
        public final static Property EventId = new Property(1, String.class, "eventId", false, "EVENT_ID");
    };

    private DaoSession daoSession;

    private Query<Leaderboard> event_LeaderboardListQuery;

    public LeaderboardDao(DaoConfig config) {
        super(config);
    }
    
    public LeaderboardDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, creating a table that already exists makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'LEADERBOARD' (" + //
                "'IDENTIFIER' TEXT PRIMARY KEY NOT NULL ," + // 0: identifier
                "'EVENT_ID' TEXT);"); // 1: eventId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LEADERBOARD'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Leaderboard entity) {
        // Statements are reused between entities, so clearing first makes a null eventId leave
        // parameter 2 as NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        // Bind indices are 1-based: identifier goes to 1 and eventId to 2. The column is NOT NULL,
        // so an entity needs a non-null identifier before it is written.
        stmt.bindString(1, entity.getIdentifier());
 
        String eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindString(2, eventId);
        }
    }

    @Override
    protected void attachEntity(Leaderboard entity) {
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
    public Leaderboard readEntity(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor. With offset 3,
        // identifier is read from column 3 and eventId from column 4, and a SQL NULL eventId
        // becomes null.
        Leaderboard entity = new Leaderboard( //
            cursor.getString(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // eventId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Leaderboard entity, int offset) {
        entity.setIdentifier(cursor.getString(offset + 0));
        entity.setEventId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Leaderboard entity, long rowId) {
        // The key is the string identifier, so the SQLite rowId is ignored.
        return entity.getIdentifier();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Leaderboard entity) {
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true marks these entities as attachable, which is how the overridden
        // attachEntity gets called.
        return true;
    }
    
    /** Internal query to resolve the "leaderboardList" to-many relationship of Event. */
    public List<Leaderboard> _queryEvent_LeaderboardList(String eventId) {
        synchronized (this) {
            if (event_LeaderboardListQuery == null) {
                // Built once under the lock with a placeholder for EVENT_ID; each call replaces
                // parameter 0 with the real value.
                QueryBuilder<Leaderboard> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.EventId.eq(null));
                event_LeaderboardListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own query instance, so setParameter here does not
        // disturb callers on other threads.
        Query<Leaderboard> query = event_LeaderboardListQuery.forCurrentThread();
        query.setParameter(0, eventId);
        return query.list();
    }

}
