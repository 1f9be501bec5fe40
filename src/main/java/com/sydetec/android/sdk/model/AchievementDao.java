/*
 * Maps Achievement to the ACHIEVEMENT table: a TEXT primary key and three nullable TEXT columns.
 * One column order is shared by the Properties ordinals, the CREATE TABLE statement, the 1-based
 * bind positions in bindValues and the cursor offsets in readEntity. An entity is written through
 * bindValues and read back through either readEntity. attachEntity gives each entity the session
 * so its own delete, update and refresh work.
 */
package com.sydetec.android.sdk.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table ACHIEVEMENT.
*/
public class AchievementDao extends AbstractDao<Achievement, String> {

    public static final String TABLENAME = "ACHIEVEMENT";

    /**
     * Properties of entity Achievement.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal is the column position: bind index is ordinal + 1 and the cursor column is
         * offset + ordinal, so a new column must be added to all of them in step.
         */
        public final static Property Identifier = new Property(0, String.class, "identifier", true, "IDENTIFIER");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Tags = new Property(2, String.class, "tags", false, "TAGS");
        public final static Property ArtworkURLString = new Property(3, String.class, "artworkURLString", false, "ARTWORK_URLSTRING");
    };

    private DaoSession daoSession;


    /**
     * Without a session, daoSession stays null, and attached entities get a null session, so their
     * active methods throw.
     */
    public AchievementDao(DaoConfig config) {
        super(config);
    }
    
    public AchievementDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table and its rows are left untouched instead of the
        // statement failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ACHIEVEMENT' (" + //
                "'IDENTIFIER' TEXT PRIMARY KEY NOT NULL ," + // 0: identifier
                "'TITLE' TEXT," + // 1: title
                "'TAGS' TEXT," + // 2: tags
                "'ARTWORK_URLSTRING' TEXT);"); // 3: artworkURLString
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping deletes every stored achievement; ifExists false throws when the table is
        // missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ACHIEVEMENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Achievement entity) {
        // The statement is reused, so clearing is needed: a null field is skipped below and must
        // become NULL, not the value bound for the previous entity.
        stmt.clearBindings();
 
        // The key is bound without a null check, matching the NOT NULL column.
        stmt.bindString(1, entity.getIdentifier());
 
        String title = entity.getTitle();
        // A null title leaves position 2 unbound, which SQLite stores as NULL; readEntity turns
        // that back into null.
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(3, tags);
        }
 
        String artworkURLString = entity.getArtworkURLString();
        if (artworkURLString != null) {
            stmt.bindString(4, artworkURLString);
        }
    }

    @Override
    protected void attachEntity(Achievement entity) {
        super.attachEntity(entity);
        // The base call registers the entity first; the session is then set so the entity's active
        // methods can reach this DAO.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column, so lookups by identity read only that column.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Achievement readEntity(Cursor cursor, int offset) {
        // The key is read without an isNull check because the column is NOT NULL; the other three
        // columns are checked and map NULL to null.
        Achievement entity = new Achievement( //
            cursor.getString(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // tags
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // artworkURLString
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Achievement entity, int offset) {
        // Fills an existing instance in the same column order, as used by refresh.
        entity.setIdentifier(cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTags(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setArtworkURLString(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Achievement entity, long rowId) {
        // The key is the text identifier, so the SQLite rowId from the insert is ignored.
        return entity.getIdentifier();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Achievement entity) {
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
        // True lets update() rewrite a row found by its identifier.
        return true;
    }
    
}
