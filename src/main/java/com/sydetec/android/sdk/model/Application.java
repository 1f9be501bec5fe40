package com.sydetec.android.sdk.model;

import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.internal.mappers.serialize.Language;
import com.sydetec.android.sdk.internal.mappers.serialize.MenuItems;

import de.greenrobot.dao.DaoException;

import java.util.List;
import java.util.Locale;

/**
 * One row of the APPLICATION table, keyed by identifier. Menu items and languages stay as raw
 * blobs and are decoded only when their list getters are called.
 */
public class Application {

    private String identifier;
    private String name;
    private String bannerLobbyUrl;
    private String bannerRoomUrl;
    private String bannerCongratsUrl;
    private byte[] menuItems;
    private String lastVersion;
    private byte[] languages;
    private Boolean allowTeamArtwork;

    /**
     * Transient because the session and DAO are runtime attachments set by __setDaoSession, not
     * stored columns. While they are null the entity is detached, and the relation getters,
     * delete, update and refresh throw DaoException.
     */
    private transient DaoSession daoSession;
    private transient ApplicationDao myDao;

    private List<LobbyTagMenuItem> lobbyTagMenuItemList;

    private List<LeaderboardTagMenuItem> leaderboardTagMenuItemList;

    private List<GameTemplateApplication> gameTemplateApplicationList;


    public Application() {
    }

    public Application(String identifier) {
        this.identifier = identifier;
    }

    public Application(String identifier, String name, String bannerLobbyUrl, String bannerRoomUrl, String bannerCongratsUrl, byte[] menuItems, String lastVersion, byte[] languages, Boolean allowTeamArtwork) {
        this.identifier = identifier;
        this.name = name;
        this.bannerLobbyUrl = bannerLobbyUrl;
        this.bannerRoomUrl = bannerRoomUrl;
        this.bannerCongratsUrl = bannerCongratsUrl;
        this.menuItems = menuItems;
        this.lastVersion = lastVersion;
        this.languages = languages;
        this.allowTeamArtwork = allowTeamArtwork;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, clearing both fields together.
        myDao = daoSession != null ? daoSession.getApplicationDao() : null;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBannerLobbyUrl() {
        return bannerLobbyUrl;
    }

    public void setBannerLobbyUrl(String bannerLobbyUrl) {
        this.bannerLobbyUrl = bannerLobbyUrl;
    }

    public String getBannerRoomUrl() {
        return bannerRoomUrl;
    }

    public void setBannerRoomUrl(String bannerRoomUrl) {
        this.bannerRoomUrl = bannerRoomUrl;
    }

    public String getBannerCongratsUrl() {
        return bannerCongratsUrl;
    }

    public void setBannerCongratsUrl(String bannerCongratsUrl) {
        this.bannerCongratsUrl = bannerCongratsUrl;
    }

    public byte[] getMenuItems() {
        return menuItems;
    }

    public void setMenuItems(byte[] menuItems) {
        this.menuItems = menuItems;
    }

    public String getLastVersion() {
        return lastVersion;
    }

    public void setLastVersion(String lastVersion) {
        this.lastVersion = lastVersion;
    }

    public byte[] getLanguages() {
        return languages;
    }

    public void setLanguages(byte[] languages) {
        this.languages = languages;
    }

    public Boolean getAllowTeamArtwork() {
        return allowTeamArtwork;
    }

    public void setAllowTeamArtwork(Boolean allowTeamArtwork) {
        this.allowTeamArtwork = allowTeamArtwork;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<LobbyTagMenuItem> getLobbyTagMenuItemList() {
        // The list is cached after the first load. The query runs outside the lock so other
        // synchronized calls are not blocked while it runs. The second null check inside the lock
        // keeps whichever list was stored first if two threads raced, so callers keep seeing one
        // instance.
        if (lobbyTagMenuItemList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            LobbyTagMenuItemDao targetDao = daoSession.getLobbyTagMenuItemDao();
            // The query is keyed by the current identifier. If the identifier changes after the
            // list is cached, the cached list no longer matches it until reset is called.
            List<LobbyTagMenuItem> lobbyTagMenuItemListNew = targetDao._queryApplication_LobbyTagMenuItemList(identifier);
            synchronized (this) {
                if (lobbyTagMenuItemList == null) {
                    lobbyTagMenuItemList = lobbyTagMenuItemListNew;
                }
            }
        }
        return lobbyTagMenuItemList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetLobbyTagMenuItemList() {
        // Synchronized so it cannot interleave with the locked assignment in the getter.
        lobbyTagMenuItemList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<LeaderboardTagMenuItem> getLeaderboardTagMenuItemList() {
        if (leaderboardTagMenuItemList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            LeaderboardTagMenuItemDao targetDao = daoSession.getLeaderboardTagMenuItemDao();
            // Same first-load caching and race handling as the lobby tag list.
            List<LeaderboardTagMenuItem> leaderboardTagMenuItemListNew = targetDao._queryApplication_LeaderboardTagMenuItemList(identifier);
            synchronized (this) {
                if(leaderboardTagMenuItemList == null) {
                    leaderboardTagMenuItemList = leaderboardTagMenuItemListNew;
                }
            }
        }
        return leaderboardTagMenuItemList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetLeaderboardTagMenuItemList() {
        leaderboardTagMenuItemList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<GameTemplateApplication> getGameTemplateApplicationList() {
        if (gameTemplateApplicationList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GameTemplateApplicationDao targetDao = daoSession.getGameTemplateApplicationDao();
            // Same first-load caching and race handling as the lobby tag list.
            List<GameTemplateApplication> gameTemplateApplicationListNew = targetDao._queryApplication_GameTemplateApplicationList(identifier);
            synchronized (this) {
                if(gameTemplateApplicationList == null) {
                    gameTemplateApplicationList = gameTemplateApplicationListNew;
                }
            }
        }
        return gameTemplateApplicationList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetGameTemplateApplicationList() {
        gameTemplateApplicationList = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

//// Custom Code

    /**
     * Returns a synchronous result of the Application for this Sydetec Application.
     *
     * @return {@link Application} object for this Sydetec Application or null if none present.
     */
    public static Application getCurrentApplication() {
        // The current application is the row whose key equals the shared instance's client id.
        return Sydetec.getSharedInstance().getDaoSession().getApplicationDao().load(Sydetec.getSharedInstance().getClientId());
    }

    // Custom Operations

    public List<CustomMenuItem> getMenuItemsList() {
        // The stored bytes are passed to the decoder as they are, which may be null.
        return MenuItems.getListFromScoreBytes(menuItems);
    }

    public List<Locale> getLanguageList() {
        // The stored bytes are passed to the decoder as they are, which may be null.
        return Language.getListFromLanguageBytes(languages);
    }

    /**
     * A null flag reads as false, so callers get a primitive without an unboxing failure. Nothing
     * is written back to the field.
     */
    public boolean getAllowTeamArtworkSafe() {
        Boolean ret = getAllowTeamArtwork();
        return ret != null && ret;
    }
}
