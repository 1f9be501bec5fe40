/*
 * Maps EventType to the EVENT_TYPE table through greenDAO's AbstractDao. createTable and dropTable
 * manage the schema, bindValues writes an entity's fields into insert and update statements, and
 * readKey and readEntity rebuild entities from a cursor row. Column positions, 0 for identifier
 * and 1 for title, are shared by Properties, the SQL and every bind and read, so they must change
 * together. attachEntity hands the session to each entity the DAO tracks, which enables its
 * relation and active-record calls.
 */
package com.sydetec.android.sdk.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table EVENT_TYPE.
*/
public class EventTypeDao extends AbstractDao<EventType, String> {

    public static final String TABLENAME = "EVENT_TYPE";

    /**
     * Properties of entity EventType.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Identifier = new Property(0, String.class, "identifier", true, "IDENTIFIER");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
    };

    private DaoSession daoSession;


    public EventTypeDao(DaoConfig config) {
        super(config);
    }
    
    public EventTypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL reads CREATE TABLE IF NOT EXISTS 'EVENT_TYPE' (...), so a
        // repeated call leaves the existing table alone instead of raising an SQLite error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'EVENT_TYPE' (" + //
                "'IDENTIFIER' TEXT PRIMARY KEY NOT NULL ," + // 0: identifier
                "'TITLE' TEXT);"); // 1: title
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EVENT_TYPE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EventType entity) {
        // The statement is reused. A null title is skipped rather than bound, so without clearing
        // it would keep the previous entity's value.
        stmt.clearBindings();
 
        // Bind positions are one-based, so column 0 goes to parameter 1.
        stmt.bindString(1, entity.getIdentifier());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
    }

    @Override
    protected void attachEntity(EventType entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, e.g. 0 for a plain query. The
        // title is then read at offset + 1.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EventType readEntity(Cursor cursor, int offset) {
        EventType entity = new EventType( //
            cursor.getString(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // title
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EventType entity, int offset) {
        entity.setIdentifier(cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(EventType entity, long rowId) {
        // The key is the string identifier chosen by the caller, so the SQLite row id is ignored.
        return entity.getIdentifier();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(EventType entity) {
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
