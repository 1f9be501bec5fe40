/*
 * Maps GameTemplateApplication to the GAME_TEMPLATE_APPLICATION table and serves six to-many
 * lookups: one by application id and five by game template id, one per template kind. Columns 0 to
 * 3 are identifier, gameTemplateId, type and applicationId. That order is shared by Properties,
 * the CREATE TABLE SQL, bindValues and both readEntity methods, so they must change together. Each
 * lookup lazily builds a query with a placeholder, keeps it in its own field, and binds the id per
 * call on a per-thread copy. attachEntity gives every tracked entity the session it needs for
 * getApplication and its active-record calls.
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
 * DAO for table GAME_TEMPLATE_APPLICATION.
*/
public class GameTemplateApplicationDao extends AbstractDao<GameTemplateApplication, String> {

    public static final String TABLENAME = "GAME_TEMPLATE_APPLICATION";

    /**
     * Properties of entity GameTemplateApplication.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first Property argument must match the column position used by the cursor reads, and
         * that position plus one is the bind index.
         */
        public final static Property Identifier = new Property(0, String.class, "identifier", true, "IDENTIFIER");
        public final static Property GameTemplateId = new Property(1, String.class, "gameTemplateId", false, "GAME_TEMPLATE_ID");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property ApplicationId = new Property(3, String.class, "applicationId", false, "APPLICATION_ID");
    };

    private DaoSession daoSession;

    /**
     * Six cached queries, each built once by its own lookup method. All five template ones filter
     * on GAME_TEMPLATE_ID.
     */
    private Query<GameTemplateApplication> application_GameTemplateApplicationListQuery;
    private Query<GameTemplateApplication> pollTemplate_GameTemplateApplicationListQuery;
    private Query<GameTemplateApplication> triviaTemplate_GameTemplateApplicationListQuery;
    private Query<GameTemplateApplication> questionTemplate_GameTemplateApplicationListQuery;
    private Query<GameTemplateApplication> ratingTemplate_GameTemplateApplicationListQuery;
    private Query<GameTemplateApplication> badgeTemplate_GameTemplateApplicationListQuery;

    public GameTemplateApplicationDao(DaoConfig config) {
        super(config);
    }
    
    public GameTemplateApplicationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only IDENTIFIER is constrained. No foreign keys are declared, so nothing in the schema
        // ties APPLICATION_ID or GAME_TEMPLATE_ID to existing rows.
        db.execSQL("CREATE TABLE " + constraint + "'GAME_TEMPLATE_APPLICATION' (" + //
                "'IDENTIFIER' TEXT PRIMARY KEY NOT NULL ," + // 0: identifier
                "'GAME_TEMPLATE_ID' TEXT," + // 1: gameTemplateId
                "'TYPE' TEXT," + // 2: type
                "'APPLICATION_ID' TEXT);"); // 3: applicationId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GAME_TEMPLATE_APPLICATION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GameTemplateApplication entity) {
        // Needed because null columns are skipped, not bound. Without clearing, a reused statement
        // would keep the previous entity's values at those positions.
        stmt.clearBindings();
 
        // Bound without a null check, so identifier must be set, since Android's bindString
        // rejects null.
        stmt.bindString(1, entity.getIdentifier());
 
        String gameTemplateId = entity.getGameTemplateId();
        if (gameTemplateId != null) {
            stmt.bindString(2, gameTemplateId);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
 
        String applicationId = entity.getApplicationId();
        if (applicationId != null) {
            // Binds at 4 for column 3, because statement positions are one-based.
            stmt.bindString(4, applicationId);
        }
    }

    @Override
    protected void attachEntity(GameTemplateApplication entity) {
        super.attachEntity(entity);
        // Called for entities the DAO tracks, so rows read through it can resolve getApplication.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is read without a NULL check, which the NOT NULL primary key upholds for stored
        // rows.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GameTemplateApplication readEntity(Cursor cursor, int offset) {
        // Reads four columns starting at offset. With offset 5 in a joined query, applicationId
        // comes from column 8.
        GameTemplateApplication entity = new GameTemplateApplication( //
            cursor.getString(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // gameTemplateId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // applicationId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GameTemplateApplication entity, int offset) {
        // Overwrites all four fields of an existing instance in place, so an in-memory entity
        // takes on the row's current values.
        entity.setIdentifier(cursor.getString(offset + 0));
        entity.setGameTemplateId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setApplicationId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(GameTemplateApplication entity, long rowId) {
        // The caller-chosen identifier stays the key; the SQLite row id is not used.
        return entity.getIdentifier();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(GameTemplateApplication entity) {
        // A null entity yields a null key instead of an exception.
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
    
    /** Internal query to resolve the "gameTemplateApplicationList" to-many relationship of Application. */
    public List<GameTemplateApplication> _queryApplication_GameTemplateApplicationList(String applicationId) {
        // Synchronizing on the DAO keeps two first callers from building the query twice. The lock
        // is released before the query runs.
        synchronized (this) {
            if (application_GameTemplateApplicationListQuery == null) {
                QueryBuilder<GameTemplateApplication> queryBuilder = queryBuilder();
                // eq(null) is a placeholder that setParameter(0, …) below fills on each call.
                queryBuilder.where(Properties.ApplicationId.eq(null));
                application_GameTemplateApplicationListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns this thread's own copy, so concurrent callers can bind
        // different ids without mixing them.
        Query<GameTemplateApplication> query = application_GameTemplateApplicationListQuery.forCurrentThread();
        query.setParameter(0, applicationId);
        // Returns rows whose APPLICATION_ID equals the argument, or an empty list when none match.
        return query.list();
    }

    /** Internal query to resolve the "gameTemplateApplicationList" to-many relationship of PollTemplate. */
    public List<GameTemplateApplication> _queryPollTemplate_GameTemplateApplicationList(String gameTemplateId) {
        synchronized (this) {
            if (pollTemplate_GameTemplateApplicationListQuery == null) {
                QueryBuilder<GameTemplateApplication> queryBuilder = queryBuilder();
                // Filters on GAME_TEMPLATE_ID alone. TYPE is not in the condition, so this returns
                // every row with that template id whatever its type.
                queryBuilder.where(Properties.GameTemplateId.eq(null));
                pollTemplate_GameTemplateApplicationListQuery = queryBuilder.build();
            }
        }
        Query<GameTemplateApplication> query = pollTemplate_GameTemplateApplicationListQuery.forCurrentThread();
        query.setParameter(0, gameTemplateId);
        // Returns the rows matching gameTemplateId, or an empty list.
        return query.list();
    }

    /** Internal query to resolve the "gameTemplateApplicationList" to-many relationship of TriviaTemplate. */
    public List<GameTemplateApplication> _queryTriviaTemplate_GameTemplateApplicationList(String gameTemplateId) {
        synchronized (this) {
            if (triviaTemplate_GameTemplateApplicationListQuery == null) {
                QueryBuilder<GameTemplateApplication> queryBuilder = queryBuilder();
                // Same condition as the poll lookup; only the cached query field differs.
                queryBuilder.where(Properties.GameTemplateId.eq(null));
                triviaTemplate_GameTemplateApplicationListQuery = queryBuilder.build();
            }
        }
        Query<GameTemplateApplication> query = triviaTemplate_GameTemplateApplicationListQuery.forCurrentThread();
        query.setParameter(0, gameTemplateId);
        // Returns the rows matching gameTemplateId, or an empty list.
        return query.list();
    }

    /** Internal query to resolve the "gameTemplateApplicationList" to-many relationship of QuestionTemplate. */
    public List<GameTemplateApplication> _queryQuestionTemplate_GameTemplateApplicationList(String gameTemplateId) {
        synchronized (this) {
            if (questionTemplate_GameTemplateApplicationListQuery == null) {
                QueryBuilder<GameTemplateApplication> queryBuilder = queryBuilder();
                // Same GAME_TEMPLATE_ID-only condition, cached in its own field.
                queryBuilder.where(Properties.GameTemplateId.eq(null));
                questionTemplate_GameTemplateApplicationListQuery = queryBuilder.build();
            }
        }
        Query<GameTemplateApplication> query = questionTemplate_GameTemplateApplicationListQuery.forCurrentThread();
        query.setParameter(0, gameTemplateId);
        // Returns the rows matching gameTemplateId, or an empty list.
        return query.list();
    }

    /** Internal query to resolve the "gameTemplateApplicationList" to-many relationship of RatingTemplate. */
    public List<GameTemplateApplication> _queryRatingTemplate_GameTemplateApplicationList(String gameTemplateId) {
        synchronized (this) {
            if (ratingTemplate_GameTemplateApplicationListQuery == null) {
                QueryBuilder<GameTemplateApplication> queryBuilder = queryBuilder();
                // Same GAME_TEMPLATE_ID-only condition; TYPE is again not filtered.
                queryBuilder.where(Properties.GameTemplateId.eq(null));
                ratingTemplate_GameTemplateApplicationListQuery = queryBuilder.build();
            }
        }
        Query<GameTemplateApplication> query = ratingTemplate_GameTemplateApplicationListQuery.forCurrentThread();
        query.setParameter(0, gameTemplateId);
        // Returns the rows matching gameTemplateId, or an empty list.
        return query.list();
    }

    /** Internal query to resolve the "gameTemplateApplicationList" to-many relationship of BadgeTemplate. */
    public List<GameTemplateApplication> _queryBadgeTemplate_GameTemplateApplicationList(String gameTemplateId) {
        synchronized (this) {
            if (badgeTemplate_GameTemplateApplicationListQuery == null) {
                QueryBuilder<GameTemplateApplication> queryBuilder = queryBuilder();
                // Same GAME_TEMPLATE_ID-only condition, built once under the DAO lock.
                queryBuilder.where(Properties.GameTemplateId.eq(null));
                badgeTemplate_GameTemplateApplicationListQuery = queryBuilder.build();
            }
        }
        Query<GameTemplateApplication> query = badgeTemplate_GameTemplateApplicationListQuery.forCurrentThread();
        query.setParameter(0, gameTemplateId);
        // Returns the rows matching gameTemplateId, or an empty list when none match.
        return query.list();
    }

}
