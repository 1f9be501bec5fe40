/*
 * Maps EventMasterEvent objects to the EVENT_MASTER_EVENT table through the hooks that greenDAO's
 * AbstractDao calls. bindValues writes an entity into a prepared statement, readKey and the two
 * readEntity overloads read a cursor row back, and attachEntity passes the session to each entity
 * the base class attaches. Rows are keyed by the string identifier rather than the SQLite row id.
 * The DAO also serves the list of join rows for one Event through a query that is built lazily,
 * shared by all threads and copied per thread.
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
 * DAO for table EVENT_MASTER_EVENT.
*/
public class EventMasterEventDao extends AbstractDao<EventMasterEvent, String> {

    public static final String TABLENAME = "EVENT_MASTER_EVENT";

    /**
     * Properties of entity EventMasterEvent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 2 match the column order of the CREATE TABLE statement and the cursor
         * offsets used when reading.
         */
        public final static Property Identifier = new Property(0, String.class, "identifier", true, "IDENTIFIER");
        public final static Property EventId = new Property(1, String.class, "eventId", false, "EVENT_ID");
        public final static Property EventMasterId = new Property(2, String.class, "eventMasterId", false, "EVENT_MASTER_ID");
    };

    private DaoSession daoSession;

    /**
     * Built on first use and then reused for every call; guarded by this DAO's monitor.
     */
    private Query<EventMasterEvent> event_EventMasterEventListQuery;

    public EventMasterEventDao(DaoConfig config) {
        super(config);
    }
    
    public EventMasterEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept so attachEntity can give each entity the session it needs for relation loading and
        // active operations.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only IDENTIFIER is NOT NULL. The two id columns are plain TEXT with no foreign key
        // constraint, so they can hold ids that match no row.
        db.execSQL("CREATE TABLE " + constraint + "'EVENT_MASTER_EVENT' (" + //
                "'IDENTIFIER' TEXT PRIMARY KEY NOT NULL ," + // 0: identifier
                "'EVENT_ID' TEXT," + // 1: eventId
                "'EVENT_MASTER_ID' TEXT);"); // 2: eventMasterId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EVENT_MASTER_EVENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EventMasterEvent entity) {
        // Statement parameters are 1-based and follow the column order. After clearing, a null
        // field stays unbound and is written as NULL.
        stmt.clearBindings();
 
        // Bound without a null check, in line with the NOT NULL primary key, so an entity needs an
        // identifier before it is written.
        stmt.bindString(1, entity.getIdentifier());
 
        String eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindString(2, eventId);
        }
 
        String eventMasterId = entity.getEventMasterId();
        if (eventMasterId != null) {
            stmt.bindString(3, eventMasterId);
        }
    }

    @Override
    protected void attachEntity(EventMasterEvent entity) {
        super.attachEntity(entity);
        // Runs after the base attach so that delete, update, refresh and getEventMaster work on
        // the entity.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is always the first column of the row, found at the given offset.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EventMasterEvent readEntity(Cursor cursor, int offset) {
        // Columns are read relative to offset: with an offset of 3, identifier is at 3, eventId at
        // 4 and eventMasterId at 5. SQL NULL becomes Java null.
        EventMasterEvent entity = new EventMasterEvent( //
            cursor.getString(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // eventId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // eventMasterId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EventMasterEvent entity, int offset) {
        // Overwrites every field of an existing instance, the identifier included, in the same
        // column order.
        entity.setIdentifier(cursor.getString(offset + 0));
        entity.setEventId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEventMasterId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(EventMasterEvent entity, long rowId) {
        // The key is the entity's own identifier, so the SQLite rowId is ignored.
        return entity.getIdentifier();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(EventMasterEvent entity) {
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "eventMasterEventList" to-many relationship of Event. */
    public List<EventMasterEvent> _queryEvent_EventMasterEventList(String eventId) {
        // The lock covers only building the shared query, so two threads cannot both build it.
        synchronized (this) {
            if (event_EventMasterEventListQuery == null) {
                QueryBuilder<EventMasterEvent> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.EventId.eq(null));
                event_EventMasterEventListQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own copy, so setting parameter 0 (the EVENT_ID condition) to
        // eventId here leaves queries running on other threads untouched.
        Query<EventMasterEvent> query = event_EventMasterEventListQuery.forCurrentThread();
        query.setParameter(0, eventId);
        return query.list();
    }

}
