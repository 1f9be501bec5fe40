/*
 * Maps EventPeriod objects to the EVENT_PERIOD table through the hooks of greenDAO's AbstractDao.
 * bindValues writes the four fields into a statement, readKey and the readEntity overloads read
 * them back, and attachEntity hands the session to attached entities. The string identifier is the
 * primary key. A query built once and copied per thread lists the periods that belong to one event
 * type.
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
 * DAO for table EVENT_PERIOD.
*/
public class EventPeriodDao extends AbstractDao<EventPeriod, String> {

    public static final String TABLENAME = "EVENT_PERIOD";

    /**
     * Properties of entity EventPeriod.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 3 match the column order of the table and the cursor offsets used in
         * readEntity.
         */
        public final static Property Identifier = new Property(0, String.class, "identifier", true, "IDENTIFIER");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * Double-typed property, stored in the REAL DURATION column.
         */
        public final static Property Duration = new Property(2, Double.class, "duration", false, "DURATION");
        public final static Property EventTypeId = new Property(3, String.class, "eventTypeId", false, "EVENT_TYPE_ID");
    };

    private DaoSession daoSession;

    /**
     * Built on first use and reused for every call; guarded by this DAO's monitor.
     */
    private Query<EventPeriod> eventType_EventPeriodListQuery;

    public EventPeriodDao(DaoConfig config) {
        super(config);
    }
    
    public EventPeriodDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept so attachEntity can give entities their session.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only IDENTIFIER is NOT NULL; DURATION is REAL, and EVENT_TYPE_ID has no foreign key
        // constraint.
        db.execSQL("CREATE TABLE " + constraint + "'EVENT_PERIOD' (" + //
                "'IDENTIFIER' TEXT PRIMARY KEY NOT NULL ," + // 0: identifier
                "'NAME' TEXT," + // 1: name
                "'DURATION' REAL," + // 2: duration
                "'EVENT_TYPE_ID' TEXT);"); // 3: eventTypeId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EVENT_PERIOD'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EventPeriod entity) {
        // Parameters are 1-based in column order; clearing first means any null field is written
        // as NULL.
        stmt.clearBindings();
 
        // Bound without a null check, in line with the NOT NULL primary key, so an identifier is
        // needed before writing.
        stmt.bindString(1, entity.getIdentifier());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Double duration = entity.getDuration();
        if (duration != null) {
            // Unboxes the duration only after the null check, so a null duration stays NULL
            // instead of failing.
            stmt.bindDouble(3, duration);
        }
 
        String eventTypeId = entity.getEventTypeId();
        if (eventTypeId != null) {
            stmt.bindString(4, eventTypeId);
        }
    }

    @Override
    protected void attachEntity(EventPeriod entity) {
        super.attachEntity(entity);
        // Gives the entity its session once the base class has attached it, enabling delete,
        // update and refresh.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column at the given offset.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EventPeriod readEntity(Cursor cursor, int offset) {
        // Reads columns relative to offset: with an offset of 2, identifier is at 2, name at 3,
        // duration at 4 and eventTypeId at 5. A NULL duration becomes null instead of the 0.0 that
        // getDouble would return.
        EventPeriod entity = new EventPeriod( //
            cursor.getString(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // duration
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // eventTypeId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EventPeriod entity, int offset) {
        // Overwrites every field of an existing instance, the identifier included, in the same
        // order.
        entity.setIdentifier(cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDuration(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setEventTypeId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(EventPeriod entity, long rowId) {
        // The key is the entity's identifier, so the inserted rowId is not used.
        return entity.getIdentifier();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(EventPeriod entity) {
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
    
    /** Internal query to resolve the "eventPeriodList" to-many relationship of EventType. */
    public List<EventPeriod> _queryEventType_EventPeriodList(String eventTypeId) {
        // The lock covers only the lazy build, so the shared query is created at most once.
        synchronized (this) {
            if (eventType_EventPeriodListQuery == null) {
                QueryBuilder<EventPeriod> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.EventTypeId.eq(null));
                eventType_EventPeriodListQuery = queryBuilder.build();
            }
        }
        // Each thread works on its own copy, so parameter 0, the EVENT_TYPE_ID condition, can be
        // set here without disturbing other threads.
        Query<EventPeriod> query = eventType_EventPeriodListQuery.forCurrentThread();
        query.setParameter(0, eventTypeId);
        return query.list();
    }

}
