/*
 * Maps Trivia objects to the TRIVIA table through greenDAO's AbstractDao. createTable and
 * dropTable manage the schema, bindValues writes an entity into a prepared statement, and the two
 * readEntity methods rebuild one from a cursor row. The Properties ordinals set the one column
 * order all of these share: bind positions are one higher, and cursor positions are shifted by the
 * caller's offset. attachEntity gives every entity the DAO hands out its DaoSession, so lazy
 * relationships and self-update methods work. Two cached, parameterised queries list the Trivia
 * rows that belong to an event or to a trivia template.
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
 * DAO for table TRIVIA.
*/
public class TriviaDao extends AbstractDao<Trivia, String> {

    public static final String TABLENAME = "TRIVIA";

    /**
     * Properties of entity Trivia.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 carries the primary-key flag. readKey, readEntity and bindValues all assume
         * the identifier sits first.
         */
        public final static Property Identifier = new Property(0, String.class, "identifier", true, "IDENTIFIER");
        /**
         * Date property backed by an INTEGER column holding milliseconds.
         */
        public final static Property TriggerTime = new Property(1, java.util.Date.class, "triggerTime", false, "TRIGGER_TIME");
        public final static Property CorrectChoiceId = new Property(2, String.class, "correctChoiceId", false, "CORRECT_CHOICE_ID");
        public final static Property UserSelectedChoiceId = new Property(3, String.class, "userSelectedChoiceId", false, "USER_SELECTED_CHOICE_ID");
        /**
         * byte[] maps to a BLOB column and is written and read without conversion.
         */
        public final static Property AnswerCounts = new Property(4, byte[].class, "answerCounts", false, "ANSWER_COUNTS");
        public final static Property TriviaTemplateId = new Property(5, String.class, "triviaTemplateId", false, "TRIVIA_TEMPLATE_ID");
        public final static Property ParticipantId = new Property(6, String.class, "participantId", false, "PARTICIPANT_ID");
        public final static Property EventId = new Property(7, String.class, "eventId", false, "EVENT_ID");
    };

    /**
     * Null when the one-argument constructor is used. attachEntity then passes null, and the
     * entities it returns stay detached.
     */
    private DaoSession daoSession;

    /**
     * Built on first use by the _query methods and then reused for every later call.
     */
    private Query<Trivia> event_TriviaListQuery;
    private Query<Trivia> triviaTemplate_TriviaListQuery;

    public TriviaDao(DaoConfig config) {
        super(config);
    }
    
    public TriviaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS 'TRIVIA', so
        // running it on an existing schema has no effect. With false, SQLite reports an error if
        // the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The id columns are plain TEXT with no foreign-key constraint, so related rows are linked
        // only by matching strings.
        db.execSQL("CREATE TABLE " + constraint + "'TRIVIA' (" + //
                "'IDENTIFIER' TEXT PRIMARY KEY NOT NULL ," + // 0: identifier
                "'TRIGGER_TIME' INTEGER," + // 1: triggerTime
                "'CORRECT_CHOICE_ID' TEXT," + // 2: correctChoiceId
                "'USER_SELECTED_CHOICE_ID' TEXT," + // 3: userSelectedChoiceId
                "'ANSWER_COUNTS' BLOB," + // 4: answerCounts
                "'TRIVIA_TEMPLATE_ID' TEXT," + // 5: triviaTemplateId
                "'PARTICIPANT_ID' TEXT," + // 6: participantId
                "'EVENT_ID' TEXT);"); // 7: eventId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TRIVIA'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Trivia entity) {
        // Clearing first matters because the statement is reused. Any parameter skipped below for
        // a null field is then NULL rather than a value left over from the previous entity.
        stmt.clearBindings();
 
        // Bound without a null check. Android's bindString rejects null, so an entity needs an
        // identifier before it is inserted or updated.
        stmt.bindString(1, entity.getIdentifier());
 
        java.util.Date triggerTime = entity.getTriggerTime();
        if (triggerTime != null) {
            // Bind positions are the ordinal plus one. The Date becomes its millisecond count:
            // 1500 ms after the epoch is stored as 1500.
            stmt.bindLong(2, triggerTime.getTime());
        }
 
        String correctChoiceId = entity.getCorrectChoiceId();
        if (correctChoiceId != null) {
            stmt.bindString(3, correctChoiceId);
        }
 
        String userSelectedChoiceId = entity.getUserSelectedChoiceId();
        if (userSelectedChoiceId != null) {
            stmt.bindString(4, userSelectedChoiceId);
        }
 
        byte[] answerCounts = entity.getAnswerCounts();
        if (answerCounts != null) {
            stmt.bindBlob(5, answerCounts);
        }
 
        String triviaTemplateId = entity.getTriviaTemplateId();
        if (triviaTemplateId != null) {
            stmt.bindString(6, triviaTemplateId);
        }
 
        String participantId = entity.getParticipantId();
        if (participantId != null) {
            stmt.bindString(7, participantId);
        }
 
        String eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindString(8, eventId);
        }
    }

    @Override
    protected void attachEntity(Trivia entity) {
        // After the base behaviour, the entity receives this DAO's session. That is what makes its
        // lazy getters, update, delete and refresh usable.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is column 0 of this entity's block, so offset alone locates it.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Trivia readEntity(Cursor cursor, int offset) {
        // offset lets the same code read rows where Trivia's columns do not start at column 0;
        // with offset 3, triggerTime comes from column 4. Each nullable column is checked with
        // isNull so that SQL NULL becomes Java null instead of being read as a number or string.
        Trivia entity = new Trivia( //
            cursor.getString(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // triggerTime
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // correctChoiceId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userSelectedChoiceId
            cursor.isNull(offset + 4) ? null : cursor.getBlob(offset + 4), // answerCounts
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // triviaTemplateId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // participantId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // eventId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Trivia entity, int offset) {
        // Refills an existing instance in place, as refresh needs. It sets the id fields but
        // leaves the cached related objects for the lazy getters to recheck.
        entity.setIdentifier(cursor.getString(offset + 0));
        entity.setTriggerTime(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setCorrectChoiceId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserSelectedChoiceId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAnswerCounts(cursor.isNull(offset + 4) ? null : cursor.getBlob(offset + 4));
        entity.setTriviaTemplateId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setParticipantId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setEventId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Trivia entity, long rowId) {
        // The string primary key comes from the entity, so SQLite's rowId is ignored and the
        // entity's own identifier is returned.
        return entity.getIdentifier();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Trivia entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Trivia has a setter for every column, which the in-place readEntity depends on.
        return true;
    }
    
    /** Internal query to resolve the "triviaList" to-many relationship of Event. */
    public List<Trivia> _queryEvent_TriviaList(String eventId) {
        // The query is built once under the DAO lock, with eq(null) holding the place of parameter
        // 0. forCurrentThread yields a copy for the calling thread, so setting the parameter here
        // cannot disturb a caller on another thread. For eventId "e1", the call lists every Trivia
        // whose EVENT_ID is 'e1'.
        synchronized (this) {
            if (event_TriviaListQuery == null) {
                QueryBuilder<Trivia> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.EventId.eq(null));
                event_TriviaListQuery = queryBuilder.build();
            }
        }
        Query<Trivia> query = event_TriviaListQuery.forCurrentThread();
        query.setParameter(0, eventId);
        return query.list();
    }

    /** Internal query to resolve the "triviaList" to-many relationship of TriviaTemplate. */
    public List<Trivia> _queryTriviaTemplate_TriviaList(String triviaTemplateId) {
        // Same pattern as _queryEvent_TriviaList, filtering on TRIVIA_TEMPLATE_ID instead.
        synchronized (this) {
            if (triviaTemplate_TriviaListQuery == null) {
                QueryBuilder<Trivia> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.TriviaTemplateId.eq(null));
                triviaTemplate_TriviaListQuery = queryBuilder.build();
            }
        }
        Query<Trivia> query = triviaTemplate_TriviaListQuery.forCurrentThread();
        query.setParameter(0, triviaTemplateId);
        return query.list();
    }

}
