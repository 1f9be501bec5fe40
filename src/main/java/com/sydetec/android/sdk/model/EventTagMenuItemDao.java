/*
 * Maps EventTagMenuItem objects to the EVENT_TAG_MENU_ITEM table through greenDAO's AbstractDao
 * hooks. bindValues writes an entity into a statement, readKey and readEntity read one back from a
 * cursor, and attachEntity passes the session to entities the base class attaches. The string
 * identifier is the key. A lazily built query, shared by all threads and copied per thread, lists
 * the rows that belong to one Event.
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
 * DAO for table EVENT_TAG_MENU_ITEM.
*/
public class EventTagMenuItemDao extends AbstractDao<EventTagMenuItem, String> {

    public static final String TABLENAME = "EVENT_TAG_MENU_ITEM";

    /**
     * Properties of entity EventTagMenuItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 2 follow the column order of the table and the cursor offsets used below.
         */
        public final static Property Identifier = new Property(0, String.class, "identifier", true, "IDENTIFIER");
        public final static Property EventId = new Property(1, String.class, "eventId", false, "EVENT_ID");
        public final static Property TagMenuItemId = new Property(2, String.class, "tagMenuItemId", false, "TAG_MENU_ITEM_ID");
    };

    private DaoSession daoSession;

    /**
     * Created on first use, then reused; access is guarded by this DAO's monitor.
     */
    private Query<EventTagMenuItem> event_EventTagMenuItemListQuery;

    public EventTagMenuItemDao(DaoConfig config) {
        super(config);
    }
    
    public EventTagMenuItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Stored so attachEntity can hand the session to each entity.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only IDENTIFIER is NOT NULL; the two id columns are plain TEXT with no foreign key
        // constraint.
        db.execSQL("CREATE TABLE " + constraint + "'EVENT_TAG_MENU_ITEM' (" + //
                "'IDENTIFIER' TEXT PRIMARY KEY NOT NULL ," + // 0: identifier
                "'EVENT_ID' TEXT," + // 1: eventId
                "'TAG_MENU_ITEM_ID' TEXT);"); // 2: tagMenuItemId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EVENT_TAG_MENU_ITEM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EventTagMenuItem entity) {
        // Parameters are 1-based in column order; after clearing, null fields stay unbound and are
        // stored as NULL.
        stmt.clearBindings();
 
        // No null check, in line with the NOT NULL primary key; entities need an identifier before
        // they are written.
        stmt.bindString(1, entity.getIdentifier());
 
        String eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindString(2, eventId);
        }
 
        String tagMenuItemId = entity.getTagMenuItemId();
        if (tagMenuItemId != null) {
            stmt.bindString(3, tagMenuItemId);
        }
    }

    @Override
    protected void attachEntity(EventTagMenuItem entity) {
        super.attachEntity(entity);
        // After the base attach, the session enables the entity's delete, update and refresh.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column at the given offset.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EventTagMenuItem readEntity(Cursor cursor, int offset) {
        // Reads relative to offset: with an offset of 4, identifier is at 4, eventId at 5 and
        // tagMenuItemId at 6. NULL columns become null.
        EventTagMenuItem entity = new EventTagMenuItem( //
            cursor.getString(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // eventId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // tagMenuItemId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EventTagMenuItem entity, int offset) {
        // Overwrites all three fields of an existing instance, the identifier included.
        entity.setIdentifier(cursor.getString(offset + 0));
        entity.setEventId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTagMenuItemId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(EventTagMenuItem entity, long rowId) {
        // The entity's identifier is the key, so the inserted rowId is ignored.
        return entity.getIdentifier();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(EventTagMenuItem entity) {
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
    
    /** Internal query to resolve the "eventTagMenuItemList" to-many relationship of Event. */
    public List<EventTagMenuItem> _queryEvent_EventTagMenuItemList(String eventId) {
        // Locked so concurrent first calls build the shared query only once.
        synchronized (this) {
            if (event_EventTagMenuItemListQuery == null) {
                QueryBuilder<EventTagMenuItem> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.EventId.eq(null));
                event_EventTagMenuItemListQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own copy, so setting parameter 0, the EVENT_ID condition, does not
        // affect queries on other threads.
        Query<EventTagMenuItem> query = event_EventTagMenuItemListQuery.forCurrentThread();
        query.setParameter(0, eventId);
        return query.list();
    }

}
