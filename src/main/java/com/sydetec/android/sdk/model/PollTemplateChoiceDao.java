/*
 * Maps PollTemplateChoice to the POLL_TEMPLATE_CHOICE table through greenDAO's AbstractDao, keyed
 * by a String identifier; each row has a title and the id of the poll template it belongs to.
 * Fields are bound, created and read in one order (identifier, title, pollTemplateId), so the
 * Properties ordinals, the CREATE TABLE statement, bindValues and both readEntity methods must
 * change together. A lazily built query lists the choices of one poll template, and attachEntity
 * gives every returned choice the session.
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
 * DAO for table POLL_TEMPLATE_CHOICE.
*/
public class PollTemplateChoiceDao extends AbstractDao<PollTemplateChoice, String> {

    public static final String TABLENAME = "POLL_TEMPLATE_CHOICE";

    /**
     * Properties of entity PollTemplateChoice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Identifier = new Property(0, String.class, "identifier", true, "IDENTIFIER");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        /**
         * Id of the owning poll template; the list query below filters on this column.
         */
        public final static Property PollTemplateId = new Property(2, String.class, "pollTemplateId", false, "POLL_TEMPLATE_ID");
    };

    /**
     * Null when the one-argument constructor is used, in which case attached choices receive a
     * null session.
     */
    private DaoSession daoSession;

    /**
     * Built once on first use, then copied per thread for each call.
     */
    private Query<PollTemplateChoice> pollTemplate_PollTemplateChoiceListQuery;

    public PollTemplateChoiceDao(DaoConfig config) {
        super(config);
    }
    
    public PollTemplateChoiceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'POLL_TEMPLATE_CHOICE' (" + //
                "'IDENTIFIER' TEXT PRIMARY KEY NOT NULL ," + // 0: identifier
                "'TITLE' TEXT," + // 1: title
                "'POLL_TEMPLATE_ID' TEXT);"); // 2: pollTemplateId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'POLL_TEMPLATE_CHOICE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PollTemplateChoice entity) {
        // Clears the previous row's values so a null title or template id stays NULL instead of
        // carrying over.
        stmt.clearBindings();
 
        // Bound without a null check; the identifier must be set to satisfy the NOT NULL primary
        // key.
        stmt.bindString(1, entity.getIdentifier());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String pollTemplateId = entity.getPollTemplateId();
        if (pollTemplateId != null) {
            stmt.bindString(3, pollTemplateId);
        }
    }

    @Override
    protected void attachEntity(PollTemplateChoice entity) {
        super.attachEntity(entity);
        // Runs after super.attachEntity and hands this DAO's session to the choice.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PollTemplateChoice readEntity(Cursor cursor, int offset) {
        // Title and template id are nullable and checked with isNull; the identifier is read
        // directly.
        PollTemplateChoice entity = new PollTemplateChoice( //
            cursor.getString(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // pollTemplateId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PollTemplateChoice entity, int offset) {
        // Refills an existing choice in place using the same offsets as the constructor path.
        entity.setIdentifier(cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPollTemplateId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(PollTemplateChoice entity, long rowId) {
        // The key is the caller-supplied identifier, not the SQLite rowId.
        return entity.getIdentifier();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(PollTemplateChoice entity) {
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
    
    /** Internal query to resolve the "pollTemplateChoiceList" to-many relationship of PollTemplate. */
    public List<PollTemplateChoice> _queryPollTemplate_PollTemplateChoiceList(String pollTemplateId) {
        synchronized (this) {
            if (pollTemplate_PollTemplateChoiceListQuery == null) {
                QueryBuilder<PollTemplateChoice> queryBuilder = queryBuilder();
                // eq(null) reserves parameter 0, which each call replaces with the requested
                // template id.
                queryBuilder.where(Properties.PollTemplateId.eq(null));
                pollTemplate_PollTemplateChoiceListQuery = queryBuilder.build();
            }
        }
        // A per-thread copy lets concurrent callers set different parameters on the shared query.
        Query<PollTemplateChoice> query = pollTemplate_PollTemplateChoiceListQuery.forCurrentThread();
        query.setParameter(0, pollTemplateId);
        // Returns the choices of that template, or an empty list if none match.
        return query.list();
    }

}
