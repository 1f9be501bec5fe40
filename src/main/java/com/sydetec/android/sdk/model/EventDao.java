/*
 * Maps Event objects to rows of the EVENT table for greenDAO's AbstractDao, which calls these
 * hooks when it inserts, updates, loads or refreshes entities. createTable and dropTable manage
 * the table itself, bindValues writes an entity into a prepared statement, and the two readEntity
 * methods read a cursor row back. All three share one column order, fixed by the Properties
 * ordinals: ordinal n is statement parameter n+1 and cursor column offset+n. A column that is
 * added or moved must therefore change in all of them together. Rows are keyed by the string
 * identifier, never by the SQLite row id.
 */
package com.sydetec.android.sdk.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table EVENT.
*/
public class EventDao extends AbstractDao<Event, String> {

    /**
     * Table name for this DAO; createTable and dropTable embed the same literal instead of reading
     * this constant, so renaming the table means changing all three places.
     */
    public static final String TABLENAME = "EVENT";

    /**
     * Properties of entity Event.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the only property flagged as primary key. The ordinals 0 to 22 must stay
         * equal to the column order in createTable, because bindValues and readEntity address
         * columns by position, not by name.
         */
        public final static Property Identifier = new Property(0, String.class, "identifier", true, "IDENTIFIER");
        public final static Property Locale = new Property(1, String.class, "locale", false, "LOCALE");
        public final static Property StartTime = new Property(2, java.util.Date.class, "startTime", false, "START_TIME");
        public final static Property State = new Property(3, String.class, "state", false, "STATE");
        public final static Property Points = new Property(4, Integer.class, "points", false, "POINTS");
        public final static Property Description = new Property(5, String.class, "description", false, "DESCRIPTION");
        /**
         * Menu items and scores (ordinal 13) are stored as BLOBs, and this DAO passes the byte
         * arrays through without parsing them.
         */
        public final static Property MenuItems = new Property(6, byte[].class, "menuItems", false, "MENU_ITEMS");
        public final static Property EventArtwork = new Property(7, String.class, "eventArtwork", false, "EVENT_ARTWORK");
        public final static Property CongratsArtwork = new Property(8, String.class, "congratsArtwork", false, "CONGRATS_ARTWORK");
        public final static Property EventmasterInstructions = new Property(9, String.class, "eventmasterInstructions", false, "EVENTMASTER_INSTRUCTIONS");
        public final static Property Title = new Property(10, String.class, "title", false, "TITLE");
        public final static Property Url = new Property(11, String.class, "url", false, "URL");
        public final static Property ScoreboardUrl = new Property(12, String.class, "scoreboardUrl", false, "SCOREBOARD_URL");
        public final static Property Scores = new Property(13, byte[].class, "scores", false, "SCORES");
        /**
         * The two Boolean properties live in INTEGER columns as 1 or 0, and on reading any nonzero
         * value becomes true.
         */
        public final static Property IsDisplayedInLobby = new Property(14, Boolean.class, "isDisplayedInLobby", false, "IS_DISPLAYED_IN_LOBBY");
        public final static Property HasArtworkTitle = new Property(15, Boolean.class, "hasArtworkTitle", false, "HAS_ARTWORK_TITLE");
        public final static Property Network = new Property(16, String.class, "network", false, "NETWORK");
        public final static Property UserPoints = new Property(17, Integer.class, "userPoints", false, "USER_POINTS");
        public final static Property UserCredits = new Property(18, Integer.class, "userCredits", false, "USER_CREDITS");
        public final static Property VictoryPoints = new Property(19, Integer.class, "victoryPoints", false, "VICTORY_POINTS");
        public final static Property VictoryCredits = new Property(20, Integer.class, "victoryCredits", false, "VICTORY_CREDITS");
        public final static Property EventPeriodId = new Property(21, String.class, "eventPeriodId", false, "EVENT_PERIOD_ID");
        public final static Property EventTypeId = new Property(22, String.class, "eventTypeId", false, "EVENT_TYPE_ID");
    };

    /**
     * Session handed to every entity this DAO attaches; it stays null when the one-argument
     * constructor is used.
     */
    private DaoSession daoSession;


    public EventDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps its own reference to the session because attachEntity must pass it to each Event.
     */
    public EventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of raising an SQLite error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Identifier is TEXT PRIMARY KEY NOT NULL, so rows are unique by that string. START_TIME
        // holds epoch milliseconds as INTEGER and the Boolean columns hold 0 or 1, matching what
        // bindValues writes.
        db.execSQL("CREATE TABLE " + constraint + "'EVENT' (" + //
                "'IDENTIFIER' TEXT PRIMARY KEY NOT NULL ," + // 0: identifier
                "'LOCALE' TEXT," + // 1: locale
                "'START_TIME' INTEGER," + // 2: startTime
                "'STATE' TEXT," + // 3: state
                "'POINTS' INTEGER," + // 4: points
                "'DESCRIPTION' TEXT," + // 5: description
                "'MENU_ITEMS' BLOB," + // 6: menuItems
                "'EVENT_ARTWORK' TEXT," + // 7: eventArtwork
                "'CONGRATS_ARTWORK' TEXT," + // 8: congratsArtwork
                "'EVENTMASTER_INSTRUCTIONS' TEXT," + // 9: eventmasterInstructions
                "'TITLE' TEXT," + // 10: title
                "'URL' TEXT," + // 11: url
                "'SCOREBOARD_URL' TEXT," + // 12: scoreboardUrl
                "'SCORES' BLOB," + // 13: scores
                "'IS_DISPLAYED_IN_LOBBY' INTEGER," + // 14: isDisplayedInLobby
                "'HAS_ARTWORK_TITLE' INTEGER," + // 15: hasArtworkTitle
                "'NETWORK' TEXT," + // 16: network
                "'USER_POINTS' INTEGER," + // 17: userPoints
                "'USER_CREDITS' INTEGER," + // 18: userCredits
                "'VICTORY_POINTS' INTEGER," + // 19: victoryPoints
                "'VICTORY_CREDITS' INTEGER," + // 20: victoryCredits
                "'EVENT_PERIOD_ID' TEXT," + // 21: eventPeriodId
                "'EVENT_TYPE_ID' TEXT);"); // 22: eventTypeId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a missing table makes execSQL throw an SQLException; with it
        // the call does nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EVENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Event entity) {
        // The statement is reused across entities, so old bindings are cleared first. Every
        // parameter skipped below for a null field is then NULL instead of keeping the previous
        // entity's value.
        stmt.clearBindings();
 
        // The primary key is bound without a null check. Android's bindString rejects a null value
        // with IllegalArgumentException, and the column is NOT NULL anyway, so an Event must have
        // an identifier before it is stored.
        stmt.bindString(1, entity.getIdentifier());
 
        String locale = entity.getLocale();
        if (locale != null) {
            stmt.bindString(2, locale);
        }
 
        // Dates are written as milliseconds since the epoch via getTime. For example, a Date 1000
        // ms after the epoch is stored as 1000, and readEntity rebuilds it with new Date(1000).
        java.util.Date startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(3, startTime.getTime());
        }
 
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(4, state);
        }
 
        // Integer fields widen to long for bindLong, and readEntity narrows them back with getInt,
        // so values within int range survive the round trip unchanged.
        Integer points = entity.getPoints();
        if (points != null) {
            stmt.bindLong(5, points);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(6, description);
        }
 
        byte[] menuItems = entity.getMenuItems();
        if (menuItems != null) {
            stmt.bindBlob(7, menuItems);
        }
 
        String eventArtwork = entity.getEventArtwork();
        if (eventArtwork != null) {
            stmt.bindString(8, eventArtwork);
        }
 
        String congratsArtwork = entity.getCongratsArtwork();
        if (congratsArtwork != null) {
            stmt.bindString(9, congratsArtwork);
        }
 
        String eventmasterInstructions = entity.getEventmasterInstructions();
        if (eventmasterInstructions != null) {
            stmt.bindString(10, eventmasterInstructions);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(11, title);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(12, url);
        }
 
        String scoreboardUrl = entity.getScoreboardUrl();
        if (scoreboardUrl != null) {
            stmt.bindString(13, scoreboardUrl);
        }
 
        byte[] scores = entity.getScores();
        if (scores != null) {
            stmt.bindBlob(14, scores);
        }
 
        // Booleans map to 1 or 0. A null Boolean leaves the parameter unbound, which is NULL after
        // clearBindings, and it reads back as null rather than false.
        Boolean isDisplayedInLobby = entity.getIsDisplayedInLobby();
        if (isDisplayedInLobby != null) {
            stmt.bindLong(15, isDisplayedInLobby ? 1l: 0l);
        }
 
        Boolean hasArtworkTitle = entity.getHasArtworkTitle();
        if (hasArtworkTitle != null) {
            stmt.bindLong(16, hasArtworkTitle ? 1l: 0l);
        }
 
        String network = entity.getNetwork();
        if (network != null) {
            stmt.bindString(17, network);
        }
 
        Integer userPoints = entity.getUserPoints();
        if (userPoints != null) {
            stmt.bindLong(18, userPoints);
        }
 
        Integer userCredits = entity.getUserCredits();
        if (userCredits != null) {
            stmt.bindLong(19, userCredits);
        }
 
        Integer victoryPoints = entity.getVictoryPoints();
        if (victoryPoints != null) {
            stmt.bindLong(20, victoryPoints);
        }
 
        Integer victoryCredits = entity.getVictoryCredits();
        if (victoryCredits != null) {
            stmt.bindLong(21, victoryCredits);
        }
 
        String eventPeriodId = entity.getEventPeriodId();
        if (eventPeriodId != null) {
            stmt.bindString(22, eventPeriodId);
        }
 
        // The last property, ordinal 22, goes to parameter 23, because statement parameters count
        // from 1 while Property ordinals count from 0.
        String eventTypeId = entity.getEventTypeId();
        if (eventTypeId != null) {
            stmt.bindString(23, eventTypeId);
        }
    }

    /**
     * Runs the superclass attach step first, then gives the entity this DAO's session. With the
     * one-argument constructor that session is null.
     */
    @Override
    protected void attachEntity(Event entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns. The offset lets the same code read an
        // Event whose columns start later in a wider cursor row.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Event readEntity(Cursor cursor, int offset) {
        // Builds a new Event from the cursor's current row, with column offset+n feeding
        // constructor argument n. Every column except the identifier is checked with isNull first,
        // because getInt, getLong or getShort could turn an SQL NULL into 0 or false.
        Event entity = new Event( //
            cursor.getString(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // locale
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // startTime
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // state
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // points
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // description
            cursor.isNull(offset + 6) ? null : cursor.getBlob(offset + 6), // menuItems
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // eventArtwork
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // congratsArtwork
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // eventmasterInstructions
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // title
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // url
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // scoreboardUrl
            cursor.isNull(offset + 13) ? null : cursor.getBlob(offset + 13), // scores
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // isDisplayedInLobby
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // hasArtworkTitle
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // network
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // userPoints
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // userCredits
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // victoryPoints
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), // victoryCredits
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // eventPeriodId
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22) // eventTypeId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Event entity, int offset) {
        // Overwrites every field of an existing Event from the row, setting fields to null where
        // the column is NULL, so none of the object's earlier state survives. The column order
        // must match the constructor-based readEntity above.
        entity.setIdentifier(cursor.getString(offset + 0));
        entity.setLocale(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStartTime(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setState(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPoints(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setDescription(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMenuItems(cursor.isNull(offset + 6) ? null : cursor.getBlob(offset + 6));
        entity.setEventArtwork(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCongratsArtwork(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setEventmasterInstructions(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTitle(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setScoreboardUrl(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setScores(cursor.isNull(offset + 13) ? null : cursor.getBlob(offset + 13));
        // Reads the 0/1 flag with getShort and tests for nonzero, so any nonzero stored value
        // reads as true.
        entity.setIsDisplayedInLobby(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setHasArtworkTitle(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setNetwork(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setUserPoints(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setUserCredits(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setVictoryPoints(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setVictoryCredits(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setEventPeriodId(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setEventTypeId(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Event entity, long rowId) {
        // The key is the identifier string the caller set, so the SQLite row id from the insert is
        // ignored and the entity is left unchanged.
        return entity.getIdentifier();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Event entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run update statements for Event, which rewrite the row
        // through bindValues using the same parameter order.
        return true;
    }
    
}
