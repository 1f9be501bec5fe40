/*
 * Maps Participant to the PARTICIPANT SQLite table through greenDAO's AbstractDao with a String
 * key. The Properties ordinals, the CREATE TABLE column order, the 1-based bind indexes in
 * bindValues and the cursor offsets in both readEntity methods all follow one order (identifier,
 * abbreviation, name, shortName, artwork). A column that is added or moved must therefore change
 * in all four places. Entities handed out pass through attachEntity, which gives them the session
 * so their own delete, update and refresh work.
 */
package com.sydetec.android.sdk.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table PARTICIPANT.
*/
public class ParticipantDao extends AbstractDao<Participant, String> {

    public static final String TABLENAME = "PARTICIPANT";

    /**
     * Properties of entity Participant.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The true flag marks identifier as the primary key; the ordinal is the column's position
         * counted from the entity's cursor offset.
         */
        public final static Property Identifier = new Property(0, String.class, "identifier", true, "IDENTIFIER");
        public final static Property Abbreviation = new Property(1, String.class, "abbreviation", false, "ABBREVIATION");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property ShortName = new Property(3, String.class, "shortName", false, "SHORT_NAME");
        public final static Property Artwork = new Property(4, String.class, "artwork", false, "ARTWORK");
    };

    /**
     * Stays null when the one-argument constructor is used; attached entities then get no DAO and
     * their active methods throw.
     */
    private DaoSession daoSession;


    public ParticipantDao(DaoConfig config) {
        super(config);
    }
    
    public ParticipantDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing on an existing table instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'PARTICIPANT' (" + //
                "'IDENTIFIER' TEXT PRIMARY KEY NOT NULL ," + // 0: identifier
                "'ABBREVIATION' TEXT," + // 1: abbreviation
                "'NAME' TEXT," + // 2: name
                "'SHORT_NAME' TEXT," + // 3: shortName
                "'ARTWORK' TEXT);"); // 4: artwork
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PARTICIPANT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Participant entity) {
        // The statement is reused across rows, so earlier bindings are cleared first; a null field
        // is then left unbound and stored as NULL.
        stmt.clearBindings();
 
        // Bound without a null check: the identifier must be set, matching the NOT NULL primary
        // key column.
        stmt.bindString(1, entity.getIdentifier());
 
        String abbreviation = entity.getAbbreviation();
        if (abbreviation != null) {
            stmt.bindString(2, abbreviation);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String shortName = entity.getShortName();
        if (shortName != null) {
            stmt.bindString(4, shortName);
        }
 
        String artwork = entity.getArtwork();
        if (artwork != null) {
            stmt.bindString(5, artwork);
        }
    }

    @Override
    protected void attachEntity(Participant entity) {
        super.attachEntity(entity);
        // Runs after super.attachEntity so the entity gets the session and, through it, the
        // ParticipantDao used by its delete, update and refresh.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is column 0 of this entity's columns in the cursor, the same column readEntity
        // reads as the identifier.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Participant readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first so SQL NULL becomes a null String; the
        // identifier is read directly because its column is NOT NULL.
        Participant entity = new Participant( //
            cursor.getString(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // abbreviation
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // shortName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // artwork
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Participant entity, int offset) {
        // Refills an existing instance in place, using the same column offsets as the constructor
        // path above.
        entity.setIdentifier(cursor.getString(offset + 0));
        entity.setAbbreviation(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setShortName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setArtwork(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Participant entity, long rowId) {
        // The key is the caller-supplied identifier, so the SQLite rowId returned by the insert is
        // not used.
        return entity.getIdentifier();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Participant entity) {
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
    
}
