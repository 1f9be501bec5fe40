/*
 * Maps TriviaTemplateChoice objects to the three-column TRIVIA_TEMPLATE_CHOICE table: a string
 * primary key, a title and the id of the owning trivia template. The Properties ordinals fix one
 * column order. createTable follows it directly, bindValues uses the ordinal plus one, and
 * readEntity uses the offset plus the ordinal. attachEntity passes the DAO's session to each
 * entity it returns, and one cached query lists the choices of a given template.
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
 * DAO for table TRIVIA_TEMPLATE_CHOICE.
*/
public class TriviaTemplateChoiceDao extends AbstractDao<TriviaTemplateChoice, String> {

    public static final String TABLENAME = "TRIVIA_TEMPLATE_CHOICE";

    /**
     * Properties of entity TriviaTemplateChoice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the primary-key flag, which readKey and both readEntity methods rely on.
         */
        public final static Property Identifier = new Property(0, String.class, "identifier", true, "IDENTIFIER");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        /**
         * Link to the owning template, kept as plain text. Nothing here checks that the template
         * exists.
         */
        public final static Property TriviaTemplateId = new Property(2, String.class, "triviaTemplateId", false, "TRIVIA_TEMPLATE_ID");
    };

    /**
     * Null with the one-argument constructor, in which case attached entities receive a null
     * session.
     */
    private DaoSession daoSession;

    /**
     * Built on first use and reused by every later call.
     */
    private Query<TriviaTemplateChoice> triviaTemplate_TriviaTemplateChoiceListQuery;

    public TriviaTemplateChoiceDao(DaoConfig config) {
        super(config);
    }
    
    public TriviaTemplateChoiceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // IF NOT EXISTS is added only on request, so with false an existing table makes the
        // statement fail.
        db.execSQL("CREATE TABLE " + constraint + "'TRIVIA_TEMPLATE_CHOICE' (" + //
                "'IDENTIFIER' TEXT PRIMARY KEY NOT NULL ," + // 0: identifier
                "'TITLE' TEXT," + // 1: title
                "'TRIVIA_TEMPLATE_ID' TEXT);"); // 2: triviaTemplateId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TRIVIA_TEMPLATE_CHOICE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TriviaTemplateChoice entity) {
        // Cleared first so that a null title or template id writes NULL instead of a value bound
        // for an earlier entity.
        stmt.clearBindings();
 
        // The identifier is bound without a check, and bindString rejects null, so it must be set
        // before writing.
        stmt.bindString(1, entity.getIdentifier());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String triviaTemplateId = entity.getTriviaTemplateId();
        if (triviaTemplateId != null) {
            stmt.bindString(3, triviaTemplateId);
        }
    }

    @Override
    protected void attachEntity(TriviaTemplateChoice entity) {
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
    public TriviaTemplateChoice readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row; with offset 2, the title comes
        // from column 3. Nullable columns are checked with isNull so SQL NULL stays null.
        TriviaTemplateChoice entity = new TriviaTemplateChoice( //
            cursor.getString(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // triviaTemplateId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TriviaTemplateChoice entity, int offset) {
        // Refills an existing instance in place, in the same column order as the constructor path.
        entity.setIdentifier(cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTriviaTemplateId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(TriviaTemplateChoice entity, long rowId) {
        // rowId is ignored because the key is the identifier supplied with the entity.
        return entity.getIdentifier();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(TriviaTemplateChoice entity) {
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
    
    /** Internal query to resolve the "triviaTemplateChoiceList" to-many relationship of TriviaTemplate. */
    public List<TriviaTemplateChoice> _queryTriviaTemplate_TriviaTemplateChoiceList(String triviaTemplateId) {
        // Built once under the DAO lock, with eq(null) reserving parameter 0. Each call fills that
        // parameter on a per-thread copy from forCurrentThread. For "tt1", it returns every choice
        // whose TRIVIA_TEMPLATE_ID is 'tt1'.
        synchronized (this) {
            if (triviaTemplate_TriviaTemplateChoiceListQuery == null) {
                QueryBuilder<TriviaTemplateChoice> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.TriviaTemplateId.eq(null));
                triviaTemplate_TriviaTemplateChoiceListQuery = queryBuilder.build();
            }
        }
        Query<TriviaTemplateChoice> query = triviaTemplate_TriviaTemplateChoiceListQuery.forCurrentThread();
        query.setParameter(0, triviaTemplateId);
        return query.list();
    }

}
