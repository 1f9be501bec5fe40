/*
 * Maps EventMaster objects to the EVENT_MASTER table for greenDAO's AbstractDao. createTable and
 * dropTable manage the table, bindValues writes an entity's five fields into a reused statement,
 * and the readEntity pair read them back from a cursor. Property ordinal n is statement parameter
 * n+1 and cursor column offset+n, so the column order in createTable, Properties, bindValues and
 * both readers must change together. attachEntity hands each entity the session so that
 * EventMaster.delete, update and refresh can reach this DAO.
 */
package com.sydetec.android.sdk.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table EVENT_MASTER.
*/
public class EventMasterDao extends AbstractDao<EventMaster, String> {

    public static final String TABLENAME = "EVENT_MASTER";

    /**
     * Properties of entity EventMaster.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Identifier = new Property(0, String.class, "identifier", true, "IDENTIFIER");
        public final static Property FirstName = new Property(1, String.class, "firstName", false, "FIRST_NAME");
        public final static Property LastName = new Property(2, String.class, "lastName", false, "LAST_NAME");
        public final static Property CoverArtworkUrl = new Property(3, String.class, "coverArtworkUrl", false, "COVER_ARTWORK_URL");
        public final static Property PhotoArtworkUrl = new Property(4, String.class, "photoArtworkUrl", false, "PHOTO_ARTWORK_URL");
    };

    /**
     * Null when the one-argument constructor is used. In that case attached EventMaster objects
     * get no DAO, and their delete, update and refresh throw DaoException.
     */
    private DaoSession daoSession;


    public EventMasterDao(DaoConfig config) {
        super(config);
    }
    
    public EventMasterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'EVENT_MASTER' (" + //
                "'IDENTIFIER' TEXT PRIMARY KEY NOT NULL ," + // 0: identifier
                "'FIRST_NAME' TEXT," + // 1: firstName
                "'LAST_NAME' TEXT," + // 2: lastName
                "'COVER_ARTWORK_URL' TEXT," + // 3: coverArtworkUrl
                "'PHOTO_ARTWORK_URL' TEXT);"); // 4: photoArtworkUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EVENT_MASTER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EventMaster entity) {
        // Clearing first makes each null field below end up as NULL, rather than the value bound
        // for the previous entity on this reused statement.
        stmt.clearBindings();
 
        // The identifier goes in unchecked. Android's bindString rejects null and the column is
        // NOT NULL, so an EventMaster must have an identifier before it is stored.
        stmt.bindString(1, entity.getIdentifier());
 
        String firstName = entity.getFirstName();
        if (firstName != null) {
            stmt.bindString(2, firstName);
        }
 
        String lastName = entity.getLastName();
        if (lastName != null) {
            stmt.bindString(3, lastName);
        }
 
        String coverArtworkUrl = entity.getCoverArtworkUrl();
        if (coverArtworkUrl != null) {
            stmt.bindString(4, coverArtworkUrl);
        }
 
        String photoArtworkUrl = entity.getPhotoArtworkUrl();
        if (photoArtworkUrl != null) {
            stmt.bindString(5, photoArtworkUrl);
        }
    }

    @Override
    protected void attachEntity(EventMaster entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EventMaster readEntity(Cursor cursor, int offset) {
        // Only the identifier is read without an isNull check, since the primary key column cannot
        // hold NULL; the other four fields become null where their columns are NULL.
        EventMaster entity = new EventMaster( //
            cursor.getString(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // firstName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // lastName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // coverArtworkUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // photoArtworkUrl
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EventMaster entity, int offset) {
        // Overwrites all five fields, nulls included, so the object mirrors the row exactly.
        entity.setIdentifier(cursor.getString(offset + 0));
        entity.setFirstName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLastName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCoverArtworkUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPhotoArtworkUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(EventMaster entity, long rowId) {
        // Rows are keyed by the caller's identifier string, so the row id from the insert is not
        // used.
        return entity.getIdentifier();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(EventMaster entity) {
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao issue update statements for EventMaster, which
        // EventMaster.update relies on.
        return true;
    }
    
}
