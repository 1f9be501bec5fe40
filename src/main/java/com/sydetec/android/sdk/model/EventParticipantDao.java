/*
 * Maps EventParticipant objects to the EVENT_PARTICIPANT table for greenDAO's AbstractDao.
 * bindValues writes an entity's fields into a statement, readKey and readEntity read them back
 * from a cursor, and attachEntity gives each attached entity the session. The primary key is the
 * string identifier, not the SQLite row id. A lazily built, shared query lists the join rows for
 * one Event, and each thread runs its own copy of it.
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
 * DAO for table EVENT_PARTICIPANT.
*/
public class EventParticipantDao extends AbstractDao<EventParticipant, String> {

    public static final String TABLENAME = "EVENT_PARTICIPANT";

    /**
     * Properties of entity EventParticipant.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 2 follow the column order of the table and the cursor offsets read below.
         */
        public final static Property Identifier = new Property(0, String.class, "identifier", true, "IDENTIFIER");
        public final static Property EventId = new Property(1, String.class, "eventId", false, "EVENT_ID");
        public final static Property ParticipantId = new Property(2, String.class, "participantId", false, "PARTICIPANT_ID");
    };

    private DaoSession daoSession;

    /**
     * Created on first use, then reused; access is guarded by this DAO's monitor.
     */
    private Query<EventParticipant> event_EventParticipantListQuery;

    public EventParticipantDao(DaoConfig config) {
        super(config);
    }
    
    public EventParticipantDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Stored so attachEntity can pass the session on to entities.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // IDENTIFIER is the only NOT NULL column; EVENT_ID and PARTICIPANT_ID carry no foreign key
        // constraint.
        db.execSQL("CREATE TABLE " + constraint + "'EVENT_PARTICIPANT' (" + //
                "'IDENTIFIER' TEXT PRIMARY KEY NOT NULL ," + // 0: identifier
                "'EVENT_ID' TEXT," + // 1: eventId
                "'PARTICIPANT_ID' TEXT);"); // 2: participantId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EVENT_PARTICIPANT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EventParticipant entity) {
        // Parameters are 1-based in column order; a null field left unbound after clearing is
        // stored as NULL.
        stmt.clearBindings();
 
        // No null check here, matching the NOT NULL key, so every entity written needs an
        // identifier.
        stmt.bindString(1, entity.getIdentifier());
 
        String eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindString(2, eventId);
        }
 
        String participantId = entity.getParticipantId();
        if (participantId != null) {
            stmt.bindString(3, participantId);
        }
    }

    @Override
    protected void attachEntity(EventParticipant entity) {
        super.attachEntity(entity);
        // After the base attach, the entity gains the session for getParticipant and its active
        // methods.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key sits in the first column at the given offset.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EventParticipant readEntity(Cursor cursor, int offset) {
        // Reads relative to offset: for an offset of 0, identifier is column 0, eventId 1 and
        // participantId 2. NULL columns become null.
        EventParticipant entity = new EventParticipant( //
            cursor.getString(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // eventId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // participantId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EventParticipant entity, int offset) {
        // Refills an existing instance, overwriting all three fields, identifier included.
        entity.setIdentifier(cursor.getString(offset + 0));
        entity.setEventId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setParticipantId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(EventParticipant entity, long rowId) {
        // The key comes from the entity itself, so the inserted rowId is not used.
        return entity.getIdentifier();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(EventParticipant entity) {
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
    
    /** Internal query to resolve the "eventParticipantList" to-many relationship of Event. */
    public List<EventParticipant> _queryEvent_EventParticipantList(String eventId) {
        // Locked so the shared query is built at most once even under concurrent first calls.
        synchronized (this) {
            if (event_EventParticipantListQuery == null) {
                QueryBuilder<EventParticipant> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.EventId.eq(null));
                event_EventParticipantListQuery = queryBuilder.build();
            }
        }
        // A per-thread copy keeps the parameter set here from leaking into other threads' queries;
        // parameter 0 is the EVENT_ID condition.
        Query<EventParticipant> query = event_EventParticipantListQuery.forCurrentThread();
        query.setParameter(0, eventId);
        return query.list();
    }

}
