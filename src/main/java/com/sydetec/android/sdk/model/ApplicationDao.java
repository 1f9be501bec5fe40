/*
 * Maps Application entities to rows of the APPLICATION SQLite table for greenDAO. createTable and
 * dropTable manage the schema, bindValues writes an entity's nine fields into a prepared
 * statement, and the two readEntity overloads build or refill an entity from a cursor. The column
 * order in Properties, the CREATE TABLE text, the 1-based bind indexes and the 0-based cursor
 * offsets must stay in step. The identifier string is the primary key, so the key never comes from
 * the SQLite row id. When the DAO is built with a session, each attached entity gets that session,
 * which its lazy relation getters and its delete, update and refresh calls need.
 */
package com.sydetec.android.sdk.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "APPLICATION".
 */
public class ApplicationDao extends AbstractDao<Application, String> {

    public static final String TABLENAME = "APPLICATION";

    /**
     * Properties of entity Application.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 8 match the cursor offsets in readEntity and are one less than the bind
         * indexes in bindValues; only Identifier is flagged as the primary key.
         */
        public final static Property Identifier = new Property(0, String.class, "identifier", true, "IDENTIFIER");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property BannerLobbyUrl = new Property(2, String.class, "bannerLobbyUrl", false, "BANNER_LOBBY_URL");
        public final static Property BannerRoomUrl = new Property(3, String.class, "bannerRoomUrl", false, "BANNER_ROOM_URL");
        public final static Property BannerCongratsUrl = new Property(4, String.class, "bannerCongratsUrl", false, "BANNER_CONGRATS_URL");
        public final static Property MenuItems = new Property(5, byte[].class, "menuItems", false, "MENU_ITEMS");
        public final static Property LastVersion = new Property(6, String.class, "lastVersion", false, "LAST_VERSION");
        public final static Property Languages = new Property(7, byte[].class, "languages", false, "LANGUAGES");
        public final static Property AllowTeamArtwork = new Property(8, Boolean.class, "allowTeamArtwork", false, "ALLOW_TEAM_ARTWORK");
    };

    /**
     * Kept so attachEntity can hand it to each entity; with the one-argument constructor it stays
     * null, so attached entities are detached and their relation getters throw DaoException.
     */
    private DaoSession daoSession;


    public ApplicationDao(DaoConfig config) {
        super(config);
    }
    
    public ApplicationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS 'APPLICATION'
        // (...), so running it against an existing schema does nothing instead of raising an SQL
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Booleans are stored as INTEGER 0/1 and byte arrays as BLOB; a new column needs a
        // matching Property, bind index and cursor offset.
        db.execSQL("CREATE TABLE " + constraint + "'APPLICATION' (" + //
                "'IDENTIFIER' TEXT PRIMARY KEY NOT NULL ," + // 0: identifier
                "'NAME' TEXT," + // 1: name
                "'BANNER_LOBBY_URL' TEXT," + // 2: bannerLobbyUrl
                "'BANNER_ROOM_URL' TEXT," + // 3: bannerRoomUrl
                "'BANNER_CONGRATS_URL' TEXT," + // 4: bannerCongratsUrl
                "'MENU_ITEMS' BLOB," + // 5: menuItems
                "'LAST_VERSION' TEXT," + // 6: lastVersion
                "'LANGUAGES' BLOB," + // 7: languages
                "'ALLOW_TEAM_ARTWORK' INTEGER);"); // 8: allowTeamArtwork
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false this is plain DROP TABLE 'APPLICATION', which fails when the table
        // is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'APPLICATION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Application entity) {
        // The statement is reused across entities and null fields below are skipped, so without
        // this clear a skipped slot would keep the previous entity's value instead of binding
        // NULL.
        stmt.clearBindings();
 
        // Bound without a null check because the column is the NOT NULL primary key.
        stmt.bindString(1, entity.getIdentifier());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String bannerLobbyUrl = entity.getBannerLobbyUrl();
        if (bannerLobbyUrl != null) {
            stmt.bindString(3, bannerLobbyUrl);
        }
 
        String bannerRoomUrl = entity.getBannerRoomUrl();
        if (bannerRoomUrl != null) {
            stmt.bindString(4, bannerRoomUrl);
        }
 
        String bannerCongratsUrl = entity.getBannerCongratsUrl();
        if (bannerCongratsUrl != null) {
            stmt.bindString(5, bannerCongratsUrl);
        }
 
        byte[] menuItems = entity.getMenuItems();
        if (menuItems != null) {
            stmt.bindBlob(6, menuItems);
        }
 
        String lastVersion = entity.getLastVersion();
        if (lastVersion != null) {
            stmt.bindString(7, lastVersion);
        }
 
        byte[] languages = entity.getLanguages();
        if (languages != null) {
            stmt.bindBlob(8, languages);
        }
 
        Boolean allowTeamArtwork = entity.getAllowTeamArtwork();
        if (allowTeamArtwork != null) {
            // true binds 1 and false binds 0; readEntity turns any non-zero value back into true.
            stmt.bindLong(9, allowTeamArtwork ? 1l: 0l);
        }
    }

    @Override
    protected void attachEntity(Application entity) {
        super.attachEntity(entity);
        // Gives each attached entity this DAO's session, which sets its myDao and enables its lazy
        // relation lookups.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Only the identifier column is read, since it alone is the key.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Application readEntity(Cursor cursor, int offset) {
        // The offset lets this read columns starting mid-row, e.g. offset 3 reads the identifier
        // from column 3 and allowTeamArtwork from column 11; each nullable column is checked with
        // isNull first so SQL NULL maps to a null field.
        Application entity = new Application( //
            cursor.getString(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // bannerLobbyUrl
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // bannerRoomUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // bannerCongratsUrl
            cursor.isNull(offset + 5) ? null : cursor.getBlob(offset + 5), // menuItems
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // lastVersion
            cursor.isNull(offset + 7) ? null : cursor.getBlob(offset + 7), // languages
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0 // allowTeamArtwork
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Application entity, int offset) {
        // Refills an existing instance in place with the same column mapping, so callers holding
        // that object see the stored values without a new instance.
        entity.setIdentifier(cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBannerLobbyUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBannerRoomUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBannerCongratsUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMenuItems(cursor.isNull(offset + 5) ? null : cursor.getBlob(offset + 5));
        entity.setLastVersion(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLanguages(cursor.isNull(offset + 7) ? null : cursor.getBlob(offset + 7));
        entity.setAllowTeamArtwork(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Application entity, long rowId) {
        // The key is the identifier already on the entity, so the SQLite rowId is ignored.
        return entity.getIdentifier();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Application entity) {
        // A null entity yields a null key rather than a NullPointerException.
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets entities of this table be updated through the DAO.
        return true;
    }
    
}
