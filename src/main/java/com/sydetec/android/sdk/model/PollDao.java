/*
 * Maps Poll to the POLL SQLite table through greenDAO's AbstractDao, keyed by the String
 * identifier. bindValues writes fields in the same order as the Properties ordinals and the CREATE
 * TABLE columns, and both readEntity methods read them back at the same offsets, converting the
 * trigger time between Date and epoch milliseconds. Two lazily built queries list the polls of one
 * event or of one poll template, serving the to-many relations of those entities. attachEntity
 * passes the session to every poll it hands out so the poll's relation getters and active methods
 * work.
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
 * DAO for table POLL.
*/
public class PollDao extends AbstractDao<Poll, String> {

    public static final String TABLENAME = "POLL";

    /**
     * Properties of entity Poll.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Identifier = new Property(0, String.class, "identifier", true, "IDENTIFIER");
        /**
         * Date property, kept in an INTEGER column as milliseconds since the epoch.
         */
        public final static Property TriggerTime = new Property(1, java.util.Date.class, "triggerTime", false, "TRIGGER_TIME");
        public final static Property UserSelectedChoiceId = new Property(2, String.class, "userSelectedChoiceId", false, "USER_SELECTED_CHOICE_ID");
        public final static Property AnswerCounts = new Property(3, byte[].class, "answerCounts", false, "ANSWER_COUNTS");
        public final static Property PollTemplateId = new Property(4, String.class, "pollTemplateId", false, "POLL_TEMPLATE_ID");
        public final static Property ParticipantId = new Property(5, String.class, "participantId", false, "PARTICIPANT_ID");
        public final static Property EventId = new Property(6, String.class, "eventId", false, "EVENT_ID");
    };

    /**
     * Null when the one-argument constructor is used; attached polls then cannot resolve relations
     * or use delete, update and refresh.
     */
    private DaoSession daoSession;

    /**
     * Built on first use and then reused; each call binds its own parameter on a per-thread copy.
     */
    private Query<Poll> event_PollListQuery;
    private Query<Poll> pollTemplate_PollListQuery;

    public PollDao(DaoConfig config) {
        super(config);
    }
    
    public PollDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Template, participant and event ids are plain TEXT columns with no foreign-key
        // constraints, so ids are stored as given whether or not the target row exists.
        db.execSQL("CREATE TABLE " + constraint + "'POLL' (" + //
                "'IDENTIFIER' TEXT PRIMARY KEY NOT NULL ," + // 0: identifier
                "'TRIGGER_TIME' INTEGER," + // 1: triggerTime
                "'USER_SELECTED_CHOICE_ID' TEXT," + // 2: userSelectedChoiceId
                "'ANSWER_COUNTS' BLOB," + // 3: answerCounts
                "'POLL_TEMPLATE_ID' TEXT," + // 4: pollTemplateId
                "'PARTICIPANT_ID' TEXT," + // 5: participantId
                "'EVENT_ID' TEXT);"); // 6: eventId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'POLL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Poll entity) {
        // Clears the values left from the previous row so that each null field below stays unbound
        // and is stored as NULL.
        stmt.clearBindings();
 
        // Bound unconditionally; the identifier must be non-null for the NOT NULL primary key.
        stmt.bindString(1, entity.getIdentifier());
 
        java.util.Date triggerTime = entity.getTriggerTime();
        if (triggerTime != null) {
            // Stores epoch milliseconds: a trigger time 1000 ms after the epoch is written as 1000
            // and read back as new Date(1000).
            stmt.bindLong(2, triggerTime.getTime());
        }
 
        String userSelectedChoiceId = entity.getUserSelectedChoiceId();
        if (userSelectedChoiceId != null) {
            stmt.bindString(3, userSelectedChoiceId);
        }
 
        byte[] answerCounts = entity.getAnswerCounts();
        if (answerCounts != null) {
            stmt.bindBlob(4, answerCounts);
        }
 
        String pollTemplateId = entity.getPollTemplateId();
        if (pollTemplateId != null) {
            stmt.bindString(5, pollTemplateId);
        }
 
        String participantId = entity.getParticipantId();
        if (participantId != null) {
            stmt.bindString(6, participantId);
        }
 
        String eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindString(7, eventId);
        }
    }

    @Override
    protected void attachEntity(Poll entity) {
        super.attachEntity(entity);
        // Runs after super.attachEntity so each poll this DAO returns carries the session its
        // relation getters need.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the identifier at the entity's offset, which is where this entity's first column
        // sits in the cursor.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Poll readEntity(Cursor cursor, int offset) {
        // Every column except identifier may be NULL and is checked with isNull first; the trigger
        // time is rebuilt from its INTEGER milliseconds.
        Poll entity = new Poll( //
            cursor.getString(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // triggerTime
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userSelectedChoiceId
            cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3), // answerCounts
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // pollTemplateId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // participantId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // eventId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Poll entity, int offset) {
        // Overwrites all fields of an existing instance in the same column order, including the
        // identifier and relation ids; relation objects already cached on the poll are not touched
        // here.
        entity.setIdentifier(cursor.getString(offset + 0));
        entity.setTriggerTime(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setUserSelectedChoiceId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAnswerCounts(cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3));
        entity.setPollTemplateId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setParticipantId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setEventId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Poll entity, long rowId) {
        // Returns the caller-supplied identifier; the SQLite rowId of the insert is ignored.
        return entity.getIdentifier();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Poll entity) {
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
    
    /** Internal query to resolve the "pollList" to-many relationship of Event. */
    public List<Poll> _queryEvent_PollList(String eventId) {
        synchronized (this) {
            // Built lazily under the DAO lock so concurrent first calls create only one query;
            // eq(null) is a placeholder for parameter 0, replaced on each call.
            if (event_PollListQuery == null) {
                QueryBuilder<Poll> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.EventId.eq(null));
                event_PollListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting parameter 0 does
        // not affect other threads using the shared query.
        Query<Poll> query = event_PollListQuery.forCurrentThread();
        query.setParameter(0, eventId);
        // Returns every poll whose EVENT_ID equals eventId; an id with no matching rows gives an
        // empty list.
        return query.list();
    }

    /** Internal query to resolve the "pollList" to-many relationship of PollTemplate. */
    public List<Poll> _queryPollTemplate_PollList(String pollTemplateId) {
        synchronized (this) {
            // Same lazy, locked build as the event query, filtering on POLL_TEMPLATE_ID instead.
            if (pollTemplate_PollListQuery == null) {
                QueryBuilder<Poll> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.PollTemplateId.eq(null));
                pollTemplate_PollListQuery = queryBuilder.build();
            }
        }
        Query<Poll> query = pollTemplate_PollListQuery.forCurrentThread();
        query.setParameter(0, pollTemplateId);
        // Lists the polls of one poll template; no match gives an empty list.
        return query.list();
    }

}
