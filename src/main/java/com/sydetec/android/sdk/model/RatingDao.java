/*
 * Persists Rating entities in a seven-column SQLite table through the AbstractDao base. bindValues
 * writes the fields by position, and the two readEntity methods read them back from a cursor in
 * the same order. Along the way the trigger Date becomes epoch milliseconds and back, and the
 * answer counts are stored as a BLOB. attachEntity gives each rating the session that its relation
 * getters and save calls need. _queryEvent_RatingList lists the ratings of one event through a
 * cached, parameterized query.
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
 * DAO for table RATING.
*/
public class RatingDao extends AbstractDao<Rating, String> {

    public static final String TABLENAME = "RATING";

    /**
     * Properties of entity Rating.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Identifier = new Property(0, String.class, "identifier", true, "IDENTIFIER");
        /**
         * A Date property, held in an INTEGER column as milliseconds since the epoch.
         */
        public final static Property TriggerTime = new Property(1, java.util.Date.class, "triggerTime", false, "TRIGGER_TIME");
        public final static Property RatingValue = new Property(2, Integer.class, "ratingValue", false, "RATING_VALUE");
        /**
         * The bytes are stored unchanged as a BLOB.
         */
        public final static Property AnswerCounts = new Property(3, byte[].class, "answerCounts", false, "ANSWER_COUNTS");
        public final static Property RatingTemplateId = new Property(4, String.class, "ratingTemplateId", false, "RATING_TEMPLATE_ID");
        public final static Property ParticipantId = new Property(5, String.class, "participantId", false, "PARTICIPANT_ID");
        public final static Property EventId = new Property(6, String.class, "eventId", false, "EVENT_ID");
    };

    private DaoSession daoSession;

    /**
     * Shared query for ratings by event id, created on first use.
     */
    private Query<Rating> event_RatingListQuery;

    public RatingDao(DaoConfig config) {
        super(config);
    }
    
    public RatingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here must match the Property ordinals, the bind positions and the
        // cursor offsets below.
        db.execSQL("CREATE TABLE " + constraint + "'RATING' (" + //
                "'IDENTIFIER' TEXT PRIMARY KEY NOT NULL ," + // 0: identifier
                "'TRIGGER_TIME' INTEGER," + // 1: triggerTime
                "'RATING_VALUE' INTEGER," + // 2: ratingValue
                "'ANSWER_COUNTS' BLOB," + // 3: answerCounts
                "'RATING_TEMPLATE_ID' TEXT," + // 4: ratingTemplateId
                "'PARTICIPANT_ID' TEXT," + // 5: participantId
                "'EVENT_ID' TEXT);"); // 6: eventId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RATING'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Rating entity) {
        // Clears the reused statement, so a null field below is stored as NULL instead of the
        // previous rating's value.
        stmt.clearBindings();
 
        // The identifier has no null branch because it is the NOT NULL key, and bindString throws
        // on null.
        stmt.bindString(1, entity.getIdentifier());
 
        java.util.Date triggerTime = entity.getTriggerTime();
        if (triggerTime != null) {
            // For example, a Date 1000 ms after the epoch is stored as 1000.
            stmt.bindLong(2, triggerTime.getTime());
        }
 
        Integer ratingValue = entity.getRatingValue();
        if (ratingValue != null) {
            stmt.bindLong(3, ratingValue);
        }
 
        byte[] answerCounts = entity.getAnswerCounts();
        if (answerCounts != null) {
            // Bound as is; the encoding of the counts is left to the entity.
            stmt.bindBlob(4, answerCounts);
        }
 
        String ratingTemplateId = entity.getRatingTemplateId();
        if (ratingTemplateId != null) {
            stmt.bindString(5, ratingTemplateId);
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
    protected void attachEntity(Rating entity) {
        super.attachEntity(entity);
        // Rating.__setDaoSession then also looks up its own RatingDao, which enables delete,
        // update, refresh and the save in setRatingValueFromUser.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Rating readEntity(Cursor cursor, int offset) {
        // A NULL TRIGGER_TIME stays null, and any stored number becomes a Date of that many
        // milliseconds.
        Rating entity = new Rating( //
            cursor.getString(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // triggerTime
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // ratingValue
            cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3), // answerCounts
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // ratingTemplateId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // participantId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // eventId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Rating entity, int offset) {
        // Refreshes an entity in place; every field is overwritten, NULL columns included.
        entity.setIdentifier(cursor.getString(offset + 0));
        entity.setTriggerTime(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setRatingValue(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setAnswerCounts(cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3));
        entity.setRatingTemplateId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setParticipantId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setEventId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Rating entity, long rowId) {
        // The key comes from the entity rather than from rowId, because the table is keyed by
        // text.
        return entity.getIdentifier();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Rating entity) {
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Allows the base class to update existing Rating objects through their setters.
        return true;
    }
    
    /** Internal query to resolve the "ratingList" to-many relationship of Event. */
    public List<Rating> _queryEvent_RatingList(String eventId) {
        synchronized (this) {
            if (event_RatingListQuery == null) {
                QueryBuilder<Rating> queryBuilder = queryBuilder();
                // The null is a placeholder for parameter 0 and is replaced on every call.
                queryBuilder.where(Properties.EventId.eq(null));
                event_RatingListQuery = queryBuilder.build();
            }
        }
        // The per-thread instance lets concurrent callers set different event ids without
        // overwriting each other's parameter.
        Query<Rating> query = event_RatingListQuery.forCurrentThread();
        query.setParameter(0, eventId);
        return query.list();
    }

}
