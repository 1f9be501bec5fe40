/*
 * Ties every DAO class to one SQLite database at schema version 1. Static helpers create or drop
 * all 35 tables, and OpenHelper creates them on the first open of a new database file. The
 * constructor registers each DAO class with the base class, which builds the per-class configs
 * that newSession passes on to DaoSession, where the DAOs are actually created. A new entity must
 * be added to createAllTables, dropAllTables, the constructor and DaoSession alike, or its table,
 * config or DAO will be missing.
 */
package com.sydetec.android.sdk.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** 
 * Master of DAO (schema version 1): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper as the database version: raising it makes an existing database go
     * through onUpgrade on its next open, which in DevOpenHelper deletes all stored rows.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Tables are created one by one with no foreign-key statements, so the order here carries
        // no dependency; a failing statement throws and stops the remaining creates.
        AchievementDao.createTable(db, ifNotExists);
        ApplicationDao.createTable(db, ifNotExists);
        BadgeDao.createTable(db, ifNotExists);
        BadgeTemplateDao.createTable(db, ifNotExists);
        CustomLobbyItemDao.createTable(db, ifNotExists);
        EventDao.createTable(db, ifNotExists);
        EventMasterDao.createTable(db, ifNotExists);
        EventMasterEventDao.createTable(db, ifNotExists);
        EventParticipantDao.createTable(db, ifNotExists);
        EventPeriodDao.createTable(db, ifNotExists);
        EventTagMenuItemDao.createTable(db, ifNotExists);
        EventTypeDao.createTable(db, ifNotExists);
        EventUserDao.createTable(db, ifNotExists);
        GameTemplateApplicationDao.createTable(db, ifNotExists);
        LeaderboardDao.createTable(db, ifNotExists);
        LeaderboardTagMenuItemDao.createTable(db, ifNotExists);
        LeaderboardUserDao.createTable(db, ifNotExists);
        LobbyTagMenuItemDao.createTable(db, ifNotExists);
        ParticipantDao.createTable(db, ifNotExists);
        PollDao.createTable(db, ifNotExists);
        PollTemplateDao.createTable(db, ifNotExists);
        PollTemplateChoiceDao.createTable(db, ifNotExists);
        QuestionDao.createTable(db, ifNotExists);
        QuestionTemplateDao.createTable(db, ifNotExists);
        QuestionTemplateChoiceDao.createTable(db, ifNotExists);
        RatingDao.createTable(db, ifNotExists);
        RatingTemplateDao.createTable(db, ifNotExists);
        RewardDao.createTable(db, ifNotExists);
        TriviaDao.createTable(db, ifNotExists);
        TriviaTemplateDao.createTable(db, ifNotExists);
        TriviaTemplateChoiceDao.createTable(db, ifNotExists);
        TrophyDao.createTable(db, ifNotExists);
        TweetDao.createTable(db, ifNotExists);
        TweetMediaDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // Called with ifExists true from DevOpenHelper, so the drop still succeeds when some
        // tables were never created.
        AchievementDao.dropTable(db, ifExists);
        ApplicationDao.dropTable(db, ifExists);
        BadgeDao.dropTable(db, ifExists);
        BadgeTemplateDao.dropTable(db, ifExists);
        CustomLobbyItemDao.dropTable(db, ifExists);
        EventDao.dropTable(db, ifExists);
        EventMasterDao.dropTable(db, ifExists);
        EventMasterEventDao.dropTable(db, ifExists);
        EventParticipantDao.dropTable(db, ifExists);
        EventPeriodDao.dropTable(db, ifExists);
        EventTagMenuItemDao.dropTable(db, ifExists);
        EventTypeDao.dropTable(db, ifExists);
        EventUserDao.dropTable(db, ifExists);
        GameTemplateApplicationDao.dropTable(db, ifExists);
        LeaderboardDao.dropTable(db, ifExists);
        LeaderboardTagMenuItemDao.dropTable(db, ifExists);
        LeaderboardUserDao.dropTable(db, ifExists);
        LobbyTagMenuItemDao.dropTable(db, ifExists);
        ParticipantDao.dropTable(db, ifExists);
        PollDao.dropTable(db, ifExists);
        PollTemplateDao.dropTable(db, ifExists);
        PollTemplateChoiceDao.dropTable(db, ifExists);
        QuestionDao.dropTable(db, ifExists);
        QuestionTemplateDao.dropTable(db, ifExists);
        QuestionTemplateChoiceDao.dropTable(db, ifExists);
        RatingDao.dropTable(db, ifExists);
        RatingTemplateDao.dropTable(db, ifExists);
        RewardDao.dropTable(db, ifExists);
        TriviaDao.dropTable(db, ifExists);
        TriviaTemplateDao.dropTable(db, ifExists);
        TriviaTemplateChoiceDao.dropTable(db, ifExists);
        TrophyDao.dropTable(db, ifExists);
        TweetDao.dropTable(db, ifExists);
        TweetMediaDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
    }
    
    /**
     * Left abstract because it implements onCreate but not SQLiteOpenHelper's onUpgrade; each
     * subclass decides how to move between schema versions.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            // Passing SCHEMA_VERSION here is what ties the helper's upgrade check to this schema.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // SQLiteOpenHelper runs onCreate only for a database that has no version yet, so no
            // table can exist and the plain CREATE TABLE form is used.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Dropping must come first because onCreate issues CREATE TABLE without IF NOT EXISTS
            // and would fail on tables that still exist; every stored row is lost on each version
            // change.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * The base class keeps db and fills daoConfigMap from these registrations; a DAO class left
     * out here has no config, and DaoSession's lookup for it then returns null and its clone call
     * throws NullPointerException.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(AchievementDao.class);
        registerDaoClass(ApplicationDao.class);
        registerDaoClass(BadgeDao.class);
        registerDaoClass(BadgeTemplateDao.class);
        registerDaoClass(CustomLobbyItemDao.class);
        registerDaoClass(EventDao.class);
        registerDaoClass(EventMasterDao.class);
        registerDaoClass(EventMasterEventDao.class);
        registerDaoClass(EventParticipantDao.class);
        registerDaoClass(EventPeriodDao.class);
        registerDaoClass(EventTagMenuItemDao.class);
        registerDaoClass(EventTypeDao.class);
        registerDaoClass(EventUserDao.class);
        registerDaoClass(GameTemplateApplicationDao.class);
        registerDaoClass(LeaderboardDao.class);
        registerDaoClass(LeaderboardTagMenuItemDao.class);
        registerDaoClass(LeaderboardUserDao.class);
        registerDaoClass(LobbyTagMenuItemDao.class);
        registerDaoClass(ParticipantDao.class);
        registerDaoClass(PollDao.class);
        registerDaoClass(PollTemplateDao.class);
        registerDaoClass(PollTemplateChoiceDao.class);
        registerDaoClass(QuestionDao.class);
        registerDaoClass(QuestionTemplateDao.class);
        registerDaoClass(QuestionTemplateChoiceDao.class);
        registerDaoClass(RatingDao.class);
        registerDaoClass(RatingTemplateDao.class);
        registerDaoClass(RewardDao.class);
        registerDaoClass(TriviaDao.class);
        registerDaoClass(TriviaTemplateDao.class);
        registerDaoClass(TriviaTemplateChoiceDao.class);
        registerDaoClass(TrophyDao.class);
        registerDaoClass(TweetDao.class);
        registerDaoClass(TweetMediaDao.class);
        registerDaoClass(UserDao.class);
    }
    
    public DaoSession newSession() {
        // Defaults to IdentityScopeType.Session, so each session caches loaded entities by key and
        // returns the same instance for the same key.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose the caching mode, for example IdentityScopeType.None for no
        // identity cache; every session shares this master's database.
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
