/*
 * Maps Badge to the BADGE table. The key is TEXT; triggerTime is a Date stored as epoch
 * milliseconds, hasBeenCaught a Boolean stored as 0 or 1; the template, participant and event ids
 * are TEXT. bindValues and both readEntity methods convert between these forms, and NULL always
 * stands for a null field. _queryEvent_BadgeList serves Event's badge list: it builds one
 * parameterised query lazily and then runs a per-thread copy with the event id filled in.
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
 * DAO for table BADGE.
*/
public class BadgeDao extends AbstractDao<Badge, String> {

    public static final String TABLENAME = "BADGE";

    /**
     * Properties of entity Badge.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Identifier = new Property(0, String.class, "identifier", true, "IDENTIFIER");
        /**
         * Declared as Date here but held in an INTEGER column; the conversion is in bindValues and
         * readEntity.
         */
        public final static Property TriggerTime = new Property(1, java.util.Date.class, "triggerTime", false, "TRIGGER_TIME");
        /**
         * A Boolean in an INTEGER column, so null, false and true stay three distinct states.
         */
        public final static Property HasBeenCaught = new Property(2, Boolean.class, "hasBeenCaught", false, "HAS_BEEN_CAUGHT");
        public final static Property BadgeTemplateId = new Property(3, String.class, "badgeTemplateId", false, "BADGE_TEMPLATE_ID");
        public final static Property ParticipantId = new Property(4, String.class, "participantId", false, "PARTICIPANT_ID");
        public final static Property EventId = new Property(5, String.class, "eventId", false, "EVENT_ID");
    };

    private DaoSession daoSession;

    /**
     * Built once on first use and shared by all threads; each call works on a per-thread copy.
     */
    private Query<Badge> event_BadgeListQuery;

    public BadgeDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps the session so attachEntity can pass it to each Badge.
     */
    public BadgeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table and its rows are left untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'BADGE' (" + //
                "'IDENTIFIER' TEXT PRIMARY KEY NOT NULL ," + // 0: identifier
                "'TRIGGER_TIME' INTEGER," + // 1: triggerTime
                "'HAS_BEEN_CAUGHT' INTEGER," + // 2: hasBeenCaught
                "'BADGE_TEMPLATE_ID' TEXT," + // 3: badgeTemplateId
                "'PARTICIPANT_ID' TEXT," + // 4: participantId
                "'EVENT_ID' TEXT);"); // 5: eventId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping deletes every stored badge.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BADGE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Badge entity) {
        // Clearing is required: fields skipped below for being null must bind as NULL, not keep
        // the previous entity's value.
        stmt.clearBindings();
 
        // Bound with no null check; the key column is NOT NULL.
        stmt.bindString(1, entity.getIdentifier());
 
        java.util.Date triggerTime = entity.getTriggerTime();
        if (triggerTime != null) {
            // Stored as milliseconds since the epoch, so a Date 1500 ms after the epoch becomes
            // 1500.
            stmt.bindLong(2, triggerTime.getTime());
        }
 
        Boolean hasBeenCaught = entity.getHasBeenCaught();
        if (hasBeenCaught != null) {
            // true becomes 1 and false 0; null is left unbound and reads back as null, not false.
            stmt.bindLong(3, hasBeenCaught ? 1l: 0l);
        }
 
        String badgeTemplateId = entity.getBadgeTemplateId();
        if (badgeTemplateId != null) {
            stmt.bindString(4, badgeTemplateId);
        }
 
        String participantId = entity.getParticipantId();
        if (participantId != null) {
            stmt.bindString(5, participantId);
        }
 
        String eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindString(6, eventId);
        }
    }

    @Override
    protected void attachEntity(Badge entity) {
        super.attachEntity(entity);
        // Gives the loaded or inserted Badge this DAO's session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column, read without a null check.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Badge readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked first: a Date is rebuilt from the stored milliseconds,
        // and the flag is true for any nonzero value.
        Badge entity = new Badge( //
            cursor.getString(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // triggerTime
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // hasBeenCaught
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // badgeTemplateId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // participantId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // eventId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Badge entity, int offset) {
        // Same conversions as the constructor path, written into an existing instance.
        entity.setIdentifier(cursor.getString(offset + 0));
        entity.setTriggerTime(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        // Any nonzero value reads as true: 1 gives true, 0 gives false.
        entity.setHasBeenCaught(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setBadgeTemplateId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setParticipantId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEventId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Badge entity, long rowId) {
        // The identifier is the key, so the insert's rowId is not used.
        return entity.getIdentifier();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Badge entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets stored badges be rewritten by key.
        return true;
    }
    
    /** Internal query to resolve the "badgeList" to-many relationship of Event. */
    public List<Badge> _queryEvent_BadgeList(String eventId) {
        // The lock makes sure only one thread builds the shared query; running it happens outside
        // the lock.
        synchronized (this) {
            if (event_BadgeListQuery == null) {
                QueryBuilder<Badge> queryBuilder = queryBuilder();
                // null is only a placeholder: the real event id is set at parameter 0 on every
                // call.
                queryBuilder.where(Properties.EventId.eq(null));
                event_BadgeListQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own query instance, so setting the parameter here never changes
        // another thread's query.
        Query<Badge> query = event_BadgeListQuery.forCurrentThread();
        query.setParameter(0, eventId);
        // Returns every badge whose EVENT_ID equals eventId, as a new list that may be empty.
        return query.list();
    }

}
