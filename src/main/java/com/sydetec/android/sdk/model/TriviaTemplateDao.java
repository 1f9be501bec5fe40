/*
 * Maps TriviaTemplate objects to the sixteen-column TRIVIA_TEMPLATE table. bindValues converts
 * entity fields to SQLite values on write, and the two readEntity methods convert them back on
 * read. Unlike the other tables here, the primary key is not the first column: artwork holds
 * ordinal 0 and identifier ordinal 1. readKey, bindValues and readEntity therefore all address the
 * key at position 1, which is bind index 2. Booleans are stored as INTEGER 1 or 0 and the numeric
 * fields as INTEGER, with nulls kept as SQL NULL throughout. attachEntity gives each returned
 * entity the DAO's session, and a cached query lists the templates of one event.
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
 * DAO for table TRIVIA_TEMPLATE.
*/
public class TriviaTemplateDao extends AbstractDao<TriviaTemplate, String> {

    public static final String TABLENAME = "TRIVIA_TEMPLATE";

    /**
     * Properties of entity TriviaTemplate.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 belongs to artwork, which is nullable, so column 0 of this table is never the
         * key.
         */
        public final static Property Artwork = new Property(0, String.class, "artwork", false, "ARTWORK");
        /**
         * The key sits at ordinal 1. Code that assumed column 0 was the key would read the artwork
         * instead.
         */
        public final static Property Identifier = new Property(1, String.class, "identifier", true, "IDENTIFIER");
        public final static Property SharingText = new Property(2, String.class, "sharingText", false, "SHARING_TEXT");
        public final static Property SharingCongratsText = new Property(3, String.class, "sharingCongratsText", false, "SHARING_CONGRATS_TEXT");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        public final static Property Title = new Property(5, String.class, "title", false, "TITLE");
        public final static Property CongratsText = new Property(6, String.class, "congratsText", false, "CONGRATS_TEXT");
        public final static Property Type = new Property(7, String.class, "type", false, "TYPE");
        /**
         * Boolean properties are stored in INTEGER columns as 1 or 0; bindValues encodes them and
         * readEntity decodes them.
         */
        public final static Property NeedsTeam = new Property(8, Boolean.class, "needsTeam", false, "NEEDS_TEAM");
        public final static Property Subtype = new Property(9, String.class, "subtype", false, "SUBTYPE");
        public final static Property QuestionTitle = new Property(10, String.class, "questionTitle", false, "QUESTION_TITLE");
        /**
         * Long maps to INTEGER. The Integer properties below use the same column type.
         */
        public final static Property Countdown = new Property(11, Long.class, "countdown", false, "COUNTDOWN");
        public final static Property RelativeCountdown = new Property(12, Boolean.class, "relativeCountdown", false, "RELATIVE_COUNTDOWN");
        public final static Property Credits = new Property(13, Integer.class, "credits", false, "CREDITS");
        public final static Property Points = new Property(14, Integer.class, "points", false, "POINTS");
        /**
         * Event link kept as plain text and used by _queryEvent_TriviaTemplateList.
         */
        public final static Property EventId = new Property(15, String.class, "eventId", false, "EVENT_ID");
    };

    /**
     * Null with the one-argument constructor. Entities then receive a null session and stay
     * detached.
     */
    private DaoSession daoSession;

    /**
     * Built on first use and reused afterwards.
     */
    private Query<TriviaTemplate> event_TriviaTemplateListQuery;

    public TriviaTemplateDao(DaoConfig config) {
        super(config);
    }
    
    public TriviaTemplateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // This column order must match the Properties ordinals, since bind and read positions are
        // derived from them. Artwork comes before the primary key.
        db.execSQL("CREATE TABLE " + constraint + "'TRIVIA_TEMPLATE' (" + //
                "'ARTWORK' TEXT," + // 0: artwork
                "'IDENTIFIER' TEXT PRIMARY KEY NOT NULL ," + // 1: identifier
                "'SHARING_TEXT' TEXT," + // 2: sharingText
                "'SHARING_CONGRATS_TEXT' TEXT," + // 3: sharingCongratsText
                "'DESCRIPTION' TEXT," + // 4: description
                "'TITLE' TEXT," + // 5: title
                "'CONGRATS_TEXT' TEXT," + // 6: congratsText
                "'TYPE' TEXT," + // 7: type
                "'NEEDS_TEAM' INTEGER," + // 8: needsTeam
                "'SUBTYPE' TEXT," + // 9: subtype
                "'QUESTION_TITLE' TEXT," + // 10: questionTitle
                "'COUNTDOWN' INTEGER," + // 11: countdown
                "'RELATIVE_COUNTDOWN' INTEGER," + // 12: relativeCountdown
                "'CREDITS' INTEGER," + // 13: credits
                "'POINTS' INTEGER," + // 14: points
                "'EVENT_ID' TEXT);"); // 15: eventId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table makes SQLite report an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TRIVIA_TEMPLATE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TriviaTemplate entity) {
        // Cleared first because the statement is reused across entities. Every nullable field
        // below is skipped when null, and only this reset guarantees its parameter is then NULL.
        stmt.clearBindings();
 
        String artwork = entity.getArtwork();
        if (artwork != null) {
            stmt.bindString(1, artwork);
        }
 
        // The identifier is bound without a check at index 2, its ordinal plus one. A null
        // identifier is rejected by bindString.
        stmt.bindString(2, entity.getIdentifier());
 
        String sharingText = entity.getSharingText();
        if (sharingText != null) {
            stmt.bindString(3, sharingText);
        }
 
        String sharingCongratsText = entity.getSharingCongratsText();
        if (sharingCongratsText != null) {
            stmt.bindString(4, sharingCongratsText);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }
 
        String congratsText = entity.getCongratsText();
        if (congratsText != null) {
            stmt.bindString(7, congratsText);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(8, type);
        }
 
        Boolean needsTeam = entity.getNeedsTeam();
        if (needsTeam != null) {
            // true becomes 1 and false becomes 0. A null Boolean is not bound at all, so it stays
            // NULL.
            stmt.bindLong(9, needsTeam ? 1l: 0l);
        }
 
        String subtype = entity.getSubtype();
        if (subtype != null) {
            stmt.bindString(10, subtype);
        }
 
        String questionTitle = entity.getQuestionTitle();
        if (questionTitle != null) {
            stmt.bindString(11, questionTitle);
        }
 
        Long countdown = entity.getCountdown();
        if (countdown != null) {
            // The Long is unboxed straight into bindLong.
            stmt.bindLong(12, countdown);
        }
 
        Boolean relativeCountdown = entity.getRelativeCountdown();
        if (relativeCountdown != null) {
            stmt.bindLong(13, relativeCountdown ? 1l: 0l);
        }
 
        Integer credits = entity.getCredits();
        if (credits != null) {
            // Integer values widen to long for bindLong without change, so 250 credits are stored
            // as 250.
            stmt.bindLong(14, credits);
        }
 
        Integer points = entity.getPoints();
        if (points != null) {
            stmt.bindLong(15, points);
        }
 
        String eventId = entity.getEventId();
        if (eventId != null) {
            // The last parameter, index 16, matches ordinal 15.
            stmt.bindString(16, eventId);
        }
    }

    @Override
    protected void attachEntity(TriviaTemplate entity) {
        super.attachEntity(entity);
        // Hands over the session after the base behaviour, so the entity's session-backed methods
        // work.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is at offset + 1 because artwork occupies offset + 0.
        return cursor.getString(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public TriviaTemplate readEntity(Cursor cursor, int offset) {
        // Rebuilds a template from the columns starting at offset; with offset 0, the identifier
        // is column 1. Booleans are read with getShort and compared with zero, so a stored 1 gives
        // true, 0 gives false and NULL gives null. Integer and Long columns are null-checked first
        // so that NULL is not turned into a number.
        TriviaTemplate entity = new TriviaTemplate( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // artwork
            cursor.getString(offset + 1), // identifier
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sharingText
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // sharingCongratsText
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // description
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // title
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // congratsText
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // type
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // needsTeam
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // subtype
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // questionTitle
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // countdown
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // relativeCountdown
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // credits
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // points
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // eventId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TriviaTemplate entity, int offset) {
        entity.setArtwork(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        // The identifier at offset + 1 is read without a null check, matching its NOT NULL column.
        entity.setIdentifier(cursor.getString(offset + 1));
        entity.setSharingText(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSharingCongratsText(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCongratsText(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // Same 1/0 decoding as the constructor path. Any non-zero stored value reads as true.
        entity.setNeedsTeam(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setSubtype(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setQuestionTitle(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCountdown(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setRelativeCountdown(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setCredits(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setPoints(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setEventId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(TriviaTemplate entity, long rowId) {
        // rowId is ignored. The key is the identifier supplied with the entity.
        return entity.getIdentifier();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(TriviaTemplate entity) {
        // A null entity gives a null key instead of an exception.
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
    
    /** Internal query to resolve the "triviaTemplateList" to-many relationship of Event. */
    public List<TriviaTemplate> _queryEvent_TriviaTemplateList(String eventId) {
        // Built once under the DAO lock, with eq(null) as the placeholder for parameter 0. Each
        // call fills that parameter on a per-thread copy from forCurrentThread. For eventId "e1",
        // the result is every template whose EVENT_ID is 'e1'.
        synchronized (this) {
            if (event_TriviaTemplateListQuery == null) {
                QueryBuilder<TriviaTemplate> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.EventId.eq(null));
                event_TriviaTemplateListQuery = queryBuilder.build();
            }
        }
        Query<TriviaTemplate> query = event_TriviaTemplateListQuery.forCurrentThread();
        query.setParameter(0, eventId);
        return query.list();
    }

}
