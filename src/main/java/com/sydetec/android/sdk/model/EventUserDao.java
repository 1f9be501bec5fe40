/*
 * Maps EventUser to the EVENT_USER table, whose integer _id column holds the row id. It also
 * answers the two to-many lookups that list join rows by event id or by user id. Writes bind the
 * _id, eventId and userId columns in order, skipping nulls so they are stored as NULL, and reads
 * turn NULL columns back into null. After an insert, the row id SQLite returns becomes the
 * entity's id. Each lookup builds its query once, caches it in a field, and binds the id per call
 * on a per-thread copy.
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
 * DAO for table EVENT_USER.
*/
public class EventUserDao extends AbstractDao<EventUser, Long> {

    public static final String TABLENAME = "EVENT_USER";

    /**
     * Properties of entity EventUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property EventId = new Property(1, String.class, "eventId", false, "EVENT_ID");
        public final static Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
    };

    private DaoSession daoSession;

    /**
     * Built on first use by the matching lookup method and reused afterwards. The null check and
     * build run under this DAO's lock.
     */
    private Query<EventUser> event_EventUserListQuery;
    private Query<EventUser> user_EventUserListQuery;

    public EventUserDao(DaoConfig config) {
        super(config);
    }
    
    public EventUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, which SQLite treats as the rowid, so inserting with a null
        // id lets SQLite choose the value.
        db.execSQL("CREATE TABLE " + constraint + "'EVENT_USER' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'EVENT_ID' TEXT," + // 1: eventId
                "'USER_ID' TEXT);"); // 2: userId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EVENT_USER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EventUser entity) {
        // Needed because null fields are skipped rather than bound. Without clearing, a reused
        // statement would keep the previous entity's values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so it is inserted as NULL and SQLite assigns the
        // next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindString(2, eventId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }
    }

    @Override
    protected void attachEntity(EventUser entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Checks for NULL because _id is nullable here, unlike the string keys of the other
        // tables.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EventUser readEntity(Cursor cursor, int offset) {
        // Column order is _id, EVENT_ID, USER_ID from offset. With offset 2, userId comes from
        // column 4.
        EventUser entity = new EventUser( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // eventId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // userId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EventUser entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEventId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EventUser entity, long rowId) {
        // Copies the new row id into the entity, e.g. rowId 42 becomes id 42, so a later update,
        // delete or refresh finds the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EventUser entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "eventUserList" to-many relationship of Event. */
    public List<EventUser> _queryEvent_EventUserList(String eventId) {
        // The lock only covers building the shared query, so two first callers cannot both build
        // it and overwrite each other.
        synchronized (this) {
            if (event_EventUserListQuery == null) {
                QueryBuilder<EventUser> queryBuilder = queryBuilder();
                // eq(null) leaves a placeholder in the WHERE clause, which setParameter(0, …)
                // below replaces on each call.
                queryBuilder.where(Properties.EventId.eq(null));
                event_EventUserListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a per-thread instance, so setting the parameter here does not
        // disturb another thread using the same query.
        Query<EventUser> query = event_EventUserListQuery.forCurrentThread();
        query.setParameter(0, eventId);
        // Returns every row whose EVENT_ID equals the argument, or an empty list when none match.
        return query.list();
    }

    /** Internal query to resolve the "eventUserList" to-many relationship of User. */
    public List<EventUser> _queryUser_EventUserList(String userId) {
        // Same lazy build under the DAO lock as the event lookup, but with its own cached query.
        synchronized (this) {
            if (user_EventUserListQuery == null) {
                QueryBuilder<EventUser> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.UserId.eq(null));
                user_EventUserListQuery = queryBuilder.build();
            }
        }
        Query<EventUser> query = user_EventUserListQuery.forCurrentThread();
        query.setParameter(0, userId);
        // Lists join rows whose USER_ID equals userId, built the same way as the event lookup.
        return query.list();
    }

}
