/*
 * Maps QuestionTemplateChoice objects to rows of a five-column SQLite table and back, on top of
 * the AbstractDao base. createTable fixes the column order. The Properties ordinals, the bind
 * positions in bindValues (ordinal plus one) and the cursor offsets in both readEntity methods all
 * follow that order, so adding or moving a column means changing all four together. attachEntity
 * hands the session to each entity it handles. The to-many query returns the choices whose
 * QUESTION_TEMPLATE_ID equals a given template id.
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
 * DAO for table QUESTION_TEMPLATE_CHOICE.
*/
public class QuestionTemplateChoiceDao extends AbstractDao<QuestionTemplateChoice, String> {

    public static final String TABLENAME = "QUESTION_TEMPLATE_CHOICE";

    /**
     * Properties of entity QuestionTemplateChoice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The boolean argument marks the primary key, and the last argument is the column name
         * used in SQL and in queries.
         */
        public final static Property Identifier = new Property(0, String.class, "identifier", true, "IDENTIFIER");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Points = new Property(2, Integer.class, "points", false, "POINTS");
        public final static Property Credits = new Property(3, Integer.class, "credits", false, "CREDITS");
        public final static Property QuestionTemplateId = new Property(4, String.class, "questionTemplateId", false, "QUESTION_TEMPLATE_ID");
    };

    private DaoSession daoSession;

    /**
     * Built once on first use, then reused for every template id.
     */
    private Query<QuestionTemplateChoice> questionTemplate_QuestionTemplateChoiceListQuery;

    /**
     * With this constructor daoSession stays null, so attachEntity passes null to each entity.
     */
    public QuestionTemplateChoiceDao(DaoConfig config) {
        super(config);
    }
    
    public QuestionTemplateChoiceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'QUESTION_TEMPLATE_CHOICE' (" + //
                "'IDENTIFIER' TEXT PRIMARY KEY NOT NULL ," + // 0: identifier
                "'TITLE' TEXT," + // 1: title
                "'POINTS' INTEGER," + // 2: points
                "'CREDITS' INTEGER," + // 3: credits
                "'QUESTION_TEMPLATE_ID' TEXT);"); // 4: questionTemplateId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'QUESTION_TEMPLATE_CHOICE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, QuestionTemplateChoice entity) {
        // Statements are reused across entities, so values bound for an earlier entity are cleared
        // first; a null field below is then left unbound and stored as NULL.
        stmt.clearBindings();
 
        // There is no null check because the identifier is the NOT NULL primary key, and
        // bindString rejects null.
        stmt.bindString(1, entity.getIdentifier());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        Integer points = entity.getPoints();
        if (points != null) {
            // The Integer is widened to long, because SQLite integers are bound as 64-bit values.
            stmt.bindLong(3, points);
        }
 
        Integer credits = entity.getCredits();
        if (credits != null) {
            stmt.bindLong(4, credits);
        }
 
        String questionTemplateId = entity.getQuestionTemplateId();
        if (questionTemplateId != null) {
            stmt.bindString(5, questionTemplateId);
        }
    }

    @Override
    protected void attachEntity(QuestionTemplateChoice entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's columns, which start at offset.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public QuestionTemplateChoice readEntity(Cursor cursor, int offset) {
        // The offset lets the entity's columns start somewhere other than index zero; a NULL
        // column gives null rather than 0.
        QuestionTemplateChoice entity = new QuestionTemplateChoice( //
            cursor.getString(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // points
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // credits
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // questionTemplateId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, QuestionTemplateChoice entity, int offset) {
        entity.setIdentifier(cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPoints(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setCredits(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setQuestionTemplateId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(QuestionTemplateChoice entity, long rowId) {
        // The key is the text identifier set by the caller, so the SQLite row id is not used.
        return entity.getIdentifier();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(QuestionTemplateChoice entity) {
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
    
    /** Internal query to resolve the "questionTemplateChoiceList" to-many relationship of QuestionTemplate. */
    public List<QuestionTemplateChoice> _queryQuestionTemplate_QuestionTemplateChoiceList(String questionTemplateId) {
        synchronized (this) {
            // The check runs under the lock, so two threads cannot both build the query.
            if (questionTemplate_QuestionTemplateChoiceListQuery == null) {
                QueryBuilder<QuestionTemplateChoice> queryBuilder = queryBuilder();
                // The null is only a placeholder for parameter 0, which setParameter replaces on
                // each call.
                queryBuilder.where(Properties.QuestionTemplateId.eq(null));
                questionTemplate_QuestionTemplateChoiceListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a query instance for this thread, so setting its parameter does
        // not disturb calls running on other threads.
        Query<QuestionTemplateChoice> query = questionTemplate_QuestionTemplateChoiceListQuery.forCurrentThread();
        query.setParameter(0, questionTemplateId);
        return query.list();
    }

}
