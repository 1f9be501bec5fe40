/*
 * Maps BadgeTemplate to the BADGE_TEMPLATE table: a TEXT key and fourteen nullable columns.
 * Booleans are stored as 0/1 INTEGER, Long and Integer fields as INTEGER, and the rest as TEXT.
 * Writes go through bindValues and reads through either readEntity, both in the column order set
 * by the Properties ordinals. attachEntity gives each entity the session that its relation getters
 * and active methods need. _queryEvent_BadgeTemplateList serves Event's template list by building
 * one query on first use and running a per-thread copy with the event id.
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
 * DAO for table BADGE_TEMPLATE.
*/
public class BadgeTemplateDao extends AbstractDao<BadgeTemplate, String> {

    public static final String TABLENAME = "BADGE_TEMPLATE";

    /**
     * Properties of entity BadgeTemplate.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal is the column position: bind index is ordinal + 1 and the cursor column is
         * offset + ordinal, so inserting a column shifts every later number in bindValues, both
         * readEntity methods and createTable.
         */
        public final static Property Identifier = new Property(0, String.class, "identifier", true, "IDENTIFIER");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Description = new Property(2, String.class, "description", false, "DESCRIPTION");
        /**
         * A Boolean held in an INTEGER column, so null, 0 and 1 stay distinct.
         */
        public final static Property NeedsTeam = new Property(3, Boolean.class, "needsTeam", false, "NEEDS_TEAM");
        public final static Property SharingText = new Property(4, String.class, "sharingText", false, "SHARING_TEXT");
        public final static Property CongratsText = new Property(5, String.class, "congratsText", false, "CONGRATS_TEXT");
        /**
         * A Long stored as INTEGER; unlike credits and points it is read back with getLong, so
         * values outside the int range survive.
         */
        public final static Property Countdown = new Property(6, Long.class, "countdown", false, "COUNTDOWN");
        public final static Property RelativeCountdown = new Property(7, Boolean.class, "relativeCountdown", false, "RELATIVE_COUNTDOWN");
        public final static Property Subtype = new Property(8, String.class, "subtype", false, "SUBTYPE");
        /**
         * Stored as INTEGER and read with getInt, so only int-sized values round-trip.
         */
        public final static Property Credits = new Property(9, Integer.class, "credits", false, "CREDITS");
        public final static Property Points = new Property(10, Integer.class, "points", false, "POINTS");
        public final static Property Type = new Property(11, String.class, "type", false, "TYPE");
        public final static Property PinArtwork = new Property(12, String.class, "pinArtwork", false, "PIN_ARTWORK");
        public final static Property BackgroundArtwork = new Property(13, String.class, "backgroundArtwork", false, "BACKGROUND_ARTWORK");
        /**
         * Holds an Event identifier; the Event list query filters on this column.
         */
        public final static Property EventId = new Property(14, String.class, "eventId", false, "EVENT_ID");
    };

    /**
     * Stays null with the single-argument constructor, and then attached entities get no session.
     */
    private DaoSession daoSession;

    /**
     * Built once, under a lock, on the first Event list query and then reused.
     */
    private Query<BadgeTemplate> event_BadgeTemplateListQuery;

    public BadgeTemplateDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * This constructor keeps the session, so loaded templates can resolve their event and
     * applications.
     */
    public BadgeTemplateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table and its data are left untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'BADGE_TEMPLATE' (" + //
                "'IDENTIFIER' TEXT PRIMARY KEY NOT NULL ," + // 0: identifier
                "'TITLE' TEXT," + // 1: title
                "'DESCRIPTION' TEXT," + // 2: description
                "'NEEDS_TEAM' INTEGER," + // 3: needsTeam
                "'SHARING_TEXT' TEXT," + // 4: sharingText
                "'CONGRATS_TEXT' TEXT," + // 5: congratsText
                "'COUNTDOWN' INTEGER," + // 6: countdown
                "'RELATIVE_COUNTDOWN' INTEGER," + // 7: relativeCountdown
                "'SUBTYPE' TEXT," + // 8: subtype
                "'CREDITS' INTEGER," + // 9: credits
                "'POINTS' INTEGER," + // 10: points
                "'TYPE' TEXT," + // 11: type
                "'PIN_ARTWORK' TEXT," + // 12: pinArtwork
                "'BACKGROUND_ARTWORK' TEXT," + // 13: backgroundArtwork
                "'EVENT_ID' TEXT);"); // 14: eventId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Drops all stored templates; ifExists false throws when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BADGE_TEMPLATE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BadgeTemplate entity) {
        // The statement is reused between entities, so clearing is what turns every skipped null
        // field into NULL.
        stmt.clearBindings();
 
        // Bound with no null check; the key must be set because the column is NOT NULL.
        stmt.bindString(1, entity.getIdentifier());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
 
        Boolean needsTeam = entity.getNeedsTeam();
        if (needsTeam != null) {
            // true is stored as 1 and false as 0; a null flag is skipped and stays NULL.
            stmt.bindLong(4, needsTeam ? 1l: 0l);
        }
 
        String sharingText = entity.getSharingText();
        if (sharingText != null) {
            stmt.bindString(5, sharingText);
        }
 
        String congratsText = entity.getCongratsText();
        if (congratsText != null) {
            stmt.bindString(6, congratsText);
        }
 
        Long countdown = entity.getCountdown();
        if (countdown != null) {
            // A Long binds directly; a null countdown is skipped rather than stored as 0.
            stmt.bindLong(7, countdown);
        }
 
        Boolean relativeCountdown = entity.getRelativeCountdown();
        if (relativeCountdown != null) {
            // Same 0/1 encoding as needsTeam, with null skipped.
            stmt.bindLong(8, relativeCountdown ? 1l: 0l);
        }
 
        String subtype = entity.getSubtype();
        if (subtype != null) {
            stmt.bindString(9, subtype);
        }
 
        Integer credits = entity.getCredits();
        if (credits != null) {
            // The Integer widens to long for binding; getInt reads it back.
            stmt.bindLong(10, credits);
        }
 
        Integer points = entity.getPoints();
        if (points != null) {
            stmt.bindLong(11, points);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(12, type);
        }
 
        String pinArtwork = entity.getPinArtwork();
        if (pinArtwork != null) {
            stmt.bindString(13, pinArtwork);
        }
 
        String backgroundArtwork = entity.getBackgroundArtwork();
        if (backgroundArtwork != null) {
            stmt.bindString(14, backgroundArtwork);
        }
 
        String eventId = entity.getEventId();
        if (eventId != null) {
            // The last position, 15, matches ordinal 14 of EventId.
            stmt.bindString(15, eventId);
        }
    }

    @Override
    protected void attachEntity(BadgeTemplate entity) {
        super.attachEntity(entity);
        // The base call runs first, then the entity gets the session that getEvent and
        // getGameTemplateApplicationList read.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is at offset 0 and is read without an isNull check.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BadgeTemplate readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked first. Flags become true for any nonzero value,
        // countdown uses getLong, and credits and points use getInt.
        BadgeTemplate entity = new BadgeTemplate( //
            cursor.getString(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // description
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // needsTeam
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // sharingText
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // congratsText
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // countdown
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // relativeCountdown
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // subtype
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // credits
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // points
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // type
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // pinArtwork
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // backgroundArtwork
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // eventId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BadgeTemplate entity, int offset) {
        // Refills an existing instance in place with the same conversions, as refresh needs.
        // Cached relations on the entity are not cleared here.
        entity.setIdentifier(cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // A stored 1 gives true, 0 gives false, and NULL gives null.
        entity.setNeedsTeam(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setSharingText(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCongratsText(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // NULL stays null rather than becoming 0.
        entity.setCountdown(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setRelativeCountdown(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setSubtype(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // Reads credits and points as int, matching how they were bound.
        entity.setCredits(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setPoints(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setType(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPinArtwork(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setBackgroundArtwork(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setEventId(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(BadgeTemplate entity, long rowId) {
        // The identifier is the key, so the rowId returned by the insert is discarded.
        return entity.getIdentifier();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(BadgeTemplate entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets update() rewrite a template by its identifier.
        return true;
    }
    
    /** Internal query to resolve the "badgeTemplateList" to-many relationship of Event. */
    public List<BadgeTemplate> _queryEvent_BadgeTemplateList(String eventId) {
        // Locked on the DAO so only one thread builds the shared query; running it needs no lock.
        synchronized (this) {
            if (event_BadgeTemplateListQuery == null) {
                QueryBuilder<BadgeTemplate> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0, which every call fills with the real event
                // id.
                queryBuilder.where(Properties.EventId.eq(null));
                event_BadgeTemplateListQuery = queryBuilder.build();
            }
        }
        // The per-thread copy keeps one thread's parameter from leaking into another thread's
        // query.
        Query<BadgeTemplate> query = event_BadgeTemplateListQuery.forCurrentThread();
        query.setParameter(0, eventId);
        // Returns the templates whose EVENT_ID equals eventId, as a new list that is empty when
        // none match.
        return query.list();
    }

}
