/*
 * Maps User objects to rows of the USER table for greenDAO's AbstractDao, keyed by the string
 * identifier. createTable and dropTable manage the table. bindValues writes an entity's fields
 * into an insert or update statement. The two readEntity methods and readKey read a row back from
 * a Cursor. All of them depend on one fixed column order, the ordinal of each Properties entry, so
 * a column that is added or moved must change the Properties list, the CREATE statement, the bind
 * indexes and both readers together.
 */
package com.sydetec.android.sdk.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table USER.
*/
public class UserDao extends AbstractDao<User, String> {

    /**
     * Queries use this name, and it must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal is the column position the readers add to the cursor offset, and the
         * bind index in bindValues is the ordinal plus one. Only Identifier is marked as the
         * primary key.
         */
        public final static Property Identifier = new Property(0, String.class, "identifier", true, "IDENTIFIER");
        public final static Property FirstName = new Property(1, String.class, "firstName", false, "FIRST_NAME");
        public final static Property LastName = new Property(2, String.class, "lastName", false, "LAST_NAME");
        public final static Property Locale = new Property(3, String.class, "locale", false, "LOCALE");
        public final static Property BirthDate = new Property(4, java.util.Date.class, "birthDate", false, "BIRTH_DATE");
        public final static Property Email = new Property(5, String.class, "email", false, "EMAIL");
        public final static Property IsInMailingList = new Property(6, Boolean.class, "isInMailingList", false, "IS_IN_MAILING_LIST");
        public final static Property PhotoArtworkUrl = new Property(7, String.class, "photoArtworkUrl", false, "PHOTO_ARTWORK_URL");
        public final static Property CoverArtworkUrl = new Property(8, String.class, "coverArtworkUrl", false, "COVER_ARTWORK_URL");
        public final static Property SinceDate = new Property(9, java.util.Date.class, "sinceDate", false, "SINCE_DATE");
        public final static Property Gender = new Property(10, String.class, "gender", false, "GENDER");
        public final static Property Credits = new Property(11, Integer.class, "credits", false, "CREDITS");
        public final static Property Points = new Property(12, Integer.class, "points", false, "POINTS");
        public final static Property IsCurrentUsersFriend = new Property(13, Boolean.class, "isCurrentUsersFriend", false, "IS_CURRENT_USERS_FRIEND");
        public final static Property FacebookId = new Property(14, String.class, "facebookId", false, "FACEBOOK_ID");
    };

    /**
     * attachEntity hands this session to every entity. It stays null when the DAO is built with
     * the one-argument constructor.
     */
    private DaoSession daoSession;


    public UserDao(DaoConfig config) {
        super(config);
    }
    
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Example: createTable(db, true) runs CREATE TABLE IF NOT EXISTS 'USER' (...), so a second
        // call on an existing table does nothing. With false, execSQL throws an SQLiteException
        // when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Dates and Booleans get INTEGER columns. Only IDENTIFIER is NOT NULL, so every other
        // field may be stored as NULL.
        db.execSQL("CREATE TABLE " + constraint + "'USER' (" + //
                "'IDENTIFIER' TEXT PRIMARY KEY NOT NULL ," + // 0: identifier
                "'FIRST_NAME' TEXT," + // 1: firstName
                "'LAST_NAME' TEXT," + // 2: lastName
                "'LOCALE' TEXT," + // 3: locale
                "'BIRTH_DATE' INTEGER," + // 4: birthDate
                "'EMAIL' TEXT," + // 5: email
                "'IS_IN_MAILING_LIST' INTEGER," + // 6: isInMailingList
                "'PHOTO_ARTWORK_URL' TEXT," + // 7: photoArtworkUrl
                "'COVER_ARTWORK_URL' TEXT," + // 8: coverArtworkUrl
                "'SINCE_DATE' INTEGER," + // 9: sinceDate
                "'GENDER' TEXT," + // 10: gender
                "'CREDITS' INTEGER," + // 11: credits
                "'POINTS' INTEGER," + // 12: points
                "'IS_CURRENT_USERS_FRIEND' INTEGER," + // 13: isCurrentUsersFriend
                "'FACEBOOK_ID' TEXT);"); // 14: facebookId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // The statement is reused from one entity to the next, and a null field below is simply
        // left unbound. Clearing first makes every unbound parameter NULL instead of the previous
        // entity's value.
        stmt.clearBindings();
 
        // The identifier is bound with no null check. It is the NOT NULL primary key, and
        // SQLiteStatement.bindString rejects null with an IllegalArgumentException, so it must be
        // set before an insert or update.
        stmt.bindString(1, entity.getIdentifier());
 
        String firstName = entity.getFirstName();
        if (firstName != null) {
            stmt.bindString(2, firstName);
        }
 
        String lastName = entity.getLastName();
        if (lastName != null) {
            stmt.bindString(3, lastName);
        }
 
        String locale = entity.getLocale();
        if (locale != null) {
            stmt.bindString(4, locale);
        }
 
        java.util.Date birthDate = entity.getBirthDate();
        if (birthDate != null) {
            // The date is stored as milliseconds since the epoch, and the readers rebuild the Date
            // from the same long.
            stmt.bindLong(5, birthDate.getTime());
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(6, email);
        }
 
        Boolean isInMailingList = entity.getIsInMailingList();
        if (isInMailingList != null) {
            // true is stored as 1 and false as 0. The readers turn any non-zero value back into
            // true.
            stmt.bindLong(7, isInMailingList ? 1l: 0l);
        }
 
        String photoArtworkUrl = entity.getPhotoArtworkUrl();
        if (photoArtworkUrl != null) {
            stmt.bindString(8, photoArtworkUrl);
        }
 
        String coverArtworkUrl = entity.getCoverArtworkUrl();
        if (coverArtworkUrl != null) {
            stmt.bindString(9, coverArtworkUrl);
        }
 
        java.util.Date sinceDate = entity.getSinceDate();
        if (sinceDate != null) {
            stmt.bindLong(10, sinceDate.getTime());
        }
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(11, gender);
        }
 
        Integer credits = entity.getCredits();
        if (credits != null) {
            // The Integer is unboxed and widened to long for binding; the readers get it back with
            // getInt.
            stmt.bindLong(12, credits);
        }
 
        Integer points = entity.getPoints();
        if (points != null) {
            stmt.bindLong(13, points);
        }
 
        Boolean isCurrentUsersFriend = entity.getIsCurrentUsersFriend();
        if (isCurrentUsersFriend != null) {
            stmt.bindLong(14, isCurrentUsersFriend ? 1l: 0l);
        }
 
        String facebookId = entity.getFacebookId();
        if (facebookId != null) {
            stmt.bindString(15, facebookId);
        }
    }

    @Override
    protected void attachEntity(User entity) {
        // After AbstractDao's own attach step, the entity gets the DAO's session; with the
        // one-argument constructor this passes null.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block of columns, at offset + 0.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // offset is where this entity's 15 columns start in the cursor, so a row that holds other
        // columns first can still be read. For example, with offset 3 the identifier is column 3
        // and facebookId is column 17. Each nullable column is checked with isNull first, so a
        // NULL gives a null field rather than a number read from the column.
        User entity = new User( //
            cursor.getString(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // firstName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // lastName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // locale
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // birthDate
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // email
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isInMailingList
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // photoArtworkUrl
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // coverArtworkUrl
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // sinceDate
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // gender
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // credits
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // points
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // isCurrentUsersFriend
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // facebookId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // This refills an existing User in place. Every field is set, nulls included, so no value
        // from before the read survives.
        entity.setIdentifier(cursor.getString(offset + 0));
        entity.setFirstName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLastName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLocale(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBirthDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setEmail(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsInMailingList(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setPhotoArtworkUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCoverArtworkUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSinceDate(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setGender(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCredits(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setPoints(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setIsCurrentUsersFriend(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setFacebookId(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(User entity, long rowId) {
        // The key is the identifier already on the entity, not SQLite's rowId, which is ignored.
        return entity.getIdentifier();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(User entity) {
        // A null entity gives a null key instead of throwing.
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
