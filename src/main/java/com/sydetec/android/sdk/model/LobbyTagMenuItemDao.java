/*
 * Maps LobbyTagMenuItem entities to LOBBY_TAG_MENU_ITEM, with a string primary key and three
 * nullable text columns. Writes go through bindValues and reads through the two readEntity
 * methods. Both rely on the column order fixed by Properties and createTable, so these must change
 * together. The Application relation query is compiled once and reused per thread. attachEntity
 * passes this DAO's session to each item so its own delete, update and refresh calls work.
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
 * DAO for table LOBBY_TAG_MENU_ITEM.
*/
public class LobbyTagMenuItemDao extends AbstractDao<LobbyTagMenuItem, String> {

    public static final String TABLENAME = "LOBBY_TAG_MENU_ITEM";

    /**
     * Properties of entity LobbyTagMenuItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 3 are the column positions used by createTable and the cursor offsets;
         * only Identifier is the primary key.
         */
        public final static Property Identifier = new Property(0, String.class, "identifier", true, "IDENTIFIER");
        public final static Property Tag = new Property(1, String.class, "tag", false, "TAG");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property ApplicationId = new Property(3, String.class, "applicationId", false, "APPLICATION_ID");
    };

    private DaoSession daoSession;

    /**
     * Built on the first relation lookup and then reused for every applicationId.
     */
    private Query<LobbyTagMenuItem> application_LobbyTagMenuItemListQuery;

    public LobbyTagMenuItemDao(DaoConfig config) {
        super(config);
    }
    
    public LobbyTagMenuItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, creating a table that already exists makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'LOBBY_TAG_MENU_ITEM' (" + //
                "'IDENTIFIER' TEXT PRIMARY KEY NOT NULL ," + // 0: identifier
                "'TAG' TEXT," + // 1: tag
                "'TITLE' TEXT," + // 2: title
                "'APPLICATION_ID' TEXT);"); // 3: applicationId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LOBBY_TAG_MENU_ITEM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LobbyTagMenuItem entity) {
        // Statements are reused, so clearing first makes each null field leave its parameter NULL
        // rather than an older value.
        stmt.clearBindings();
 
        // Bind indices are 1-based: identifier goes to 1, tag to 2, title to 3 and applicationId
        // to 4. Only identifier is bound without a null check.
        stmt.bindString(1, entity.getIdentifier());
 
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(2, tag);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String applicationId = entity.getApplicationId();
        if (applicationId != null) {
            stmt.bindString(4, applicationId);
        }
    }

    @Override
    protected void attachEntity(LobbyTagMenuItem entity) {
        super.attachEntity(entity);
        // Hands on this DAO's session, which is null if the single-argument constructor was used.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LobbyTagMenuItem readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor. With offset 4, identifier is
        // read from column 4 and applicationId from column 7; each SQL NULL except the key becomes
        // null.
        LobbyTagMenuItem entity = new LobbyTagMenuItem( //
            cursor.getString(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // tag
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // applicationId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LobbyTagMenuItem entity, int offset) {
        entity.setIdentifier(cursor.getString(offset + 0));
        entity.setTag(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setApplicationId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(LobbyTagMenuItem entity, long rowId) {
        // The key is the string identifier, so the SQLite rowId is ignored.
        return entity.getIdentifier();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(LobbyTagMenuItem entity) {
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true marks items as attachable, which is how attachEntity above gets called.
        return true;
    }
    
    /** Internal query to resolve the "lobbyTagMenuItemList" to-many relationship of Application. */
    public List<LobbyTagMenuItem> _queryApplication_LobbyTagMenuItemList(String applicationId) {
        synchronized (this) {
            if (application_LobbyTagMenuItemListQuery == null) {
                // Built once under the lock with a placeholder for APPLICATION_ID; each call then
                // only sets parameter 0.
                QueryBuilder<LobbyTagMenuItem> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ApplicationId.eq(null));
                application_LobbyTagMenuItemListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread hands each thread its own copy, so the parameter set next is not seen
        // by callers on other threads.
        Query<LobbyTagMenuItem> query = application_LobbyTagMenuItemListQuery.forCurrentThread();
        query.setParameter(0, applicationId);
        return query.list();
    }

}
