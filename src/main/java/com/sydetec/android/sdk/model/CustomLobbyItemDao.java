/*
 * Maps CustomLobbyItem to and from the CUSTOM_LOBBY_ITEM SQLite table, keyed by the text
 * IDENTIFIER column. Each column has one ordinal, fixed in Properties. That ordinal is the cursor
 * offset in readEntity (0 to 5), and the ordinal plus one is the statement index in bindValues (1
 * to 6). The CREATE TABLE column order, Properties, bindValues and both readEntity methods must
 * therefore change together. Entities passing through this DAO are attached with its session so
 * that their own delete, update and refresh work.
 */
package com.sydetec.android.sdk.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table CUSTOM_LOBBY_ITEM.
*/
public class CustomLobbyItemDao extends AbstractDao<CustomLobbyItem, String> {

    public static final String TABLENAME = "CUSTOM_LOBBY_ITEM";

    /**
     * Properties of entity CustomLobbyItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set; the key column is read at offset + 0 and bound
         * at index 1.
         */
        public final static Property Identifier = new Property(0, String.class, "identifier", true, "IDENTIFIER");
        public final static Property Index = new Property(1, Integer.class, "index", false, "INDEX");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        public final static Property Artwork = new Property(4, String.class, "artwork", false, "ARTWORK");
        /**
         * The Boolean is kept as an INTEGER column holding 1 or 0; the mapping is done by hand in
         * bindValues and readEntity.
         */
        public final static Property HasArtworkTitle = new Property(5, Boolean.class, "hasArtworkTitle", false, "HAS_ARTWORK_TITLE");
    };

    /**
     * Stays null when this DAO is built with the one-argument constructor, and attachEntity then
     * hands null to entities, leaving them detached.
     */
    private DaoSession daoSession;


    public CustomLobbyItemDao(DaoConfig config) {
        super(config);
    }
    
    public CustomLobbyItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // For example, ifNotExists true yields "CREATE TABLE IF NOT EXISTS 'CUSTOM_LOBBY_ITEM'
        // (...", and false makes execSQL fail if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'CUSTOM_LOBBY_ITEM' (" + //
                "'IDENTIFIER' TEXT PRIMARY KEY NOT NULL ," + // 0: identifier
                "'INDEX' INTEGER," + // 1: index
                "'TITLE' TEXT," + // 2: title
                "'URL' TEXT," + // 3: url
                "'ARTWORK' TEXT," + // 4: artwork
                "'HAS_ARTWORK_TITLE' INTEGER);"); // 5: hasArtworkTitle
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CUSTOM_LOBBY_ITEM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CustomLobbyItem entity) {
        // Null fields are skipped below rather than bound, so clearing first makes each skipped
        // index bind as SQL NULL instead of keeping a value bound for an earlier entity on this
        // same statement.
        stmt.clearBindings();
 
        // Bound unconditionally, so the identifier is required; every other column is optional.
        stmt.bindString(1, entity.getIdentifier());
 
        Integer index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(2, index);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
 
        String artwork = entity.getArtwork();
        if (artwork != null) {
            stmt.bindString(5, artwork);
        }
 
        Boolean hasArtworkTitle = entity.getHasArtworkTitle();
        if (hasArtworkTitle != null) {
            // true is stored as 1 and false as 0; a null flag leaves index 6 unbound, which after
            // clearBindings is NULL.
            stmt.bindLong(6, hasArtworkTitle ? 1l: 0l);
        }
    }

    @Override
    protected void attachEntity(CustomLobbyItem entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, starting at offset, which lets
        // callers read entities from cursors whose columns start later, for example in joins.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CustomLobbyItem readEntity(Cursor cursor, int offset) {
        // Each optional column is tested with isNull first, so SQL NULL becomes Java null rather
        // than a default 0 or false. The flag reads any nonzero value as true: for example, 1
        // gives true, 0 gives false and NULL gives null.
        CustomLobbyItem entity = new CustomLobbyItem( //
            cursor.getString(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // index
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // artwork
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0 // hasArtworkTitle
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CustomLobbyItem entity, int offset) {
        // Overwrites every field of an existing instance in place, including setting fields to
        // null for NULL columns, so no stale values survive a reload such as the one behind
        // refresh.
        entity.setIdentifier(cursor.getString(offset + 0));
        entity.setIndex(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setArtwork(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setHasArtworkTitle(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(CustomLobbyItem entity, long rowId) {
        // The rowId is ignored because the key is the caller-supplied text identifier, not
        // SQLite's rowid; after an insert the key is simply the identifier already set.
        return entity.getIdentifier();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(CustomLobbyItem entity) {
        // A null entity has no key, so the method returns null instead of throwing.
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Allows update and refresh on this entity type; returning false would make the entity
        // read-only through this DAO.
        return true;
    }
    
}
