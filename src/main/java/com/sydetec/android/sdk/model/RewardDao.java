/*
 * Stores Reward entities in the SQLite table REWARD and reads them back, keyed by the text column
 * IDENTIFIER at column 0. Properties, createTable, bindValues and both readEntity methods share
 * one column order, so a new column must be added to all of them at the same position. bindValues
 * turns an entity into statement bindings for inserts and updates, and readEntity turns a cursor
 * row back into an entity. attachEntity gives each stored or loaded entity its session so that its
 * delete, update and refresh calls can reach this DAO.
 */
package com.sydetec.android.sdk.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table REWARD.
*/
public class RewardDao extends AbstractDao<Reward, String> {

    public static final String TABLENAME = "REWARD";

    /**
     * Properties of entity Reward.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals match cursor offsets and are one less than bind indexes; only Identifier is
         * flagged as the primary key.
         */
        public final static Property Identifier = new Property(0, String.class, "identifier", true, "IDENTIFIER");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Cost = new Property(2, Integer.class, "cost", false, "COST");
        public final static Property HasInventory = new Property(3, Boolean.class, "hasInventory", false, "HAS_INVENTORY");
        public final static Property InventoryCount = new Property(4, Integer.class, "inventoryCount", false, "INVENTORY_COUNT");
        public final static Property Description = new Property(5, String.class, "description", false, "DESCRIPTION");
        public final static Property LegalTerms = new Property(6, String.class, "legalTerms", false, "LEGAL_TERMS");
        public final static Property Index = new Property(7, Integer.class, "index", false, "INDEX");
        public final static Property ListArtwork = new Property(8, String.class, "listArtwork", false, "LIST_ARTWORK");
        public final static Property BackgroundArtwork = new Property(9, String.class, "backgroundArtwork", false, "BACKGROUND_ARTWORK");
        public final static Property DetailArtwork = new Property(10, String.class, "detailArtwork", false, "DETAIL_ARTWORK");
    };

    /**
     * Null when built with the one-argument constructor; rewards attached by such a DAO get no DAO
     * of their own, and their active-record calls throw.
     */
    private DaoSession daoSession;


    public RewardDao(DaoConfig config) {
        super(config);
    }
    
    public RewardDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true this yields CREATE TABLE IF NOT EXISTS 'REWARD' (...), so setup
        // can run against an existing database.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column names are quoted, and flags and numbers are stored as INTEGER, the rest as TEXT;
        // only IDENTIFIER is NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "'REWARD' (" + //
                "'IDENTIFIER' TEXT PRIMARY KEY NOT NULL ," + // 0: identifier
                "'TITLE' TEXT," + // 1: title
                "'COST' INTEGER," + // 2: cost
                "'HAS_INVENTORY' INTEGER," + // 3: hasInventory
                "'INVENTORY_COUNT' INTEGER," + // 4: inventoryCount
                "'DESCRIPTION' TEXT," + // 5: description
                "'LEGAL_TERMS' TEXT," + // 6: legalTerms
                "'INDEX' INTEGER," + // 7: index
                "'LIST_ARTWORK' TEXT," + // 8: listArtwork
                "'BACKGROUND_ARTWORK' TEXT," + // 9: backgroundArtwork
                "'DETAIL_ARTWORK' TEXT);"); // 10: detailArtwork
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is absent makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'REWARD'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Reward entity) {
        // Clears the bindings left by the previous entity on this reused statement; a null field
        // is then simply skipped and stored as NULL.
        stmt.clearBindings();
 
        // The key is bound at index 1 without a null check since IDENTIFIER is NOT NULL; a null
        // identifier makes bindString throw.
        stmt.bindString(1, entity.getIdentifier());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        Integer cost = entity.getCost();
        if (cost != null) {
            stmt.bindLong(3, cost);
        }
 
        Boolean hasInventory = entity.getHasInventory();
        if (hasInventory != null) {
            // hasInventory is stored as 1 or 0 and read back as true for any non-zero value.
            stmt.bindLong(4, hasInventory ? 1l: 0l);
        }
 
        Integer inventoryCount = entity.getInventoryCount();
        if (inventoryCount != null) {
            // Example: an inventoryCount of 5 is bound as the long 5, while a null count leaves
            // the column NULL.
            stmt.bindLong(5, inventoryCount);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(6, description);
        }
 
        String legalTerms = entity.getLegalTerms();
        if (legalTerms != null) {
            stmt.bindString(7, legalTerms);
        }
 
        Integer index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(8, index);
        }
 
        String listArtwork = entity.getListArtwork();
        if (listArtwork != null) {
            stmt.bindString(9, listArtwork);
        }
 
        String backgroundArtwork = entity.getBackgroundArtwork();
        if (backgroundArtwork != null) {
            stmt.bindString(10, backgroundArtwork);
        }
 
        String detailArtwork = entity.getDetailArtwork();
        if (detailArtwork != null) {
            stmt.bindString(11, detailArtwork);
        }
    }

    @Override
    protected void attachEntity(Reward entity) {
        super.attachEntity(entity);
        // Hands the session to the entity after the base attach, which is what makes
        // Reward.delete, update and refresh usable.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column, so it is read at the offset itself.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Reward readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first, since getInt and getShort cannot return
        // NULL; the identifier is read directly because its column is NOT NULL.
        Reward entity = new Reward( //
            cursor.getString(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // cost
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // hasInventory
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // inventoryCount
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // description
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // legalTerms
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // index
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // listArtwork
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // backgroundArtwork
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // detailArtwork
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Reward entity, int offset) {
        // Refills an existing instance in place, key included, which is how refresh brings a
        // reward up to date.
        entity.setIdentifier(cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCost(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setHasInventory(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setInventoryCount(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setDescription(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLegalTerms(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIndex(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setListArtwork(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setBackgroundArtwork(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDetailArtwork(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Reward entity, long rowId) {
        // The rowid from the insert is ignored because rows are identified by the text key the
        // entity already holds.
        return entity.getIdentifier();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Reward entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows update() to rewrite stored REWARD rows.
        return true;
    }
    
}
