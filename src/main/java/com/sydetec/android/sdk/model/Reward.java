/*
 * Holds one row of the REWARD table: a reward's title, cost, inventory flag and count, texts,
 * index and three artwork references, keyed by identifier. RewardDao builds instances from cursor
 * rows and then attaches them through __setDaoSession, which stores the session and the RewardDao.
 * delete, update and refresh forward to that DAO and throw DaoException while it is missing. The
 * class has no relations, so the session is only stored and never used for lookups.
 */
package com.sydetec.android.sdk.model;

import de.greenrobot.dao.DaoException;

// KEEP INCLUDES - put your custom includes here
// KEEP INCLUDES END
/**
 * Entity mapped to table REWARD.
 */
public class Reward {

    /**
     * Fields follow the REWARD column order used by RewardDao; identifier is the primary key and
     * must be set before the entity is written.
     */
    private String identifier;
    private String title;
    private Integer cost;
    private Boolean hasInventory;
    private Integer inventoryCount;
    private String description;
    private String legalTerms;
    private Integer index;
    private String listArtwork;
    private String backgroundArtwork;
    private String detailArtwork;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient RewardDao myDao;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public Reward() {
    }

    /**
     * Creates a reward holding only its key; all other fields stay null.
     */
    public Reward(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Takes every column value in table order, which RewardDao.readEntity uses to build an entity
     * from a cursor row.
     */
    public Reward(String identifier, String title, Integer cost, Boolean hasInventory, Integer inventoryCount, String description, String legalTerms, Integer index, String listArtwork, String backgroundArtwork, String detailArtwork) {
        this.identifier = identifier;
        this.title = title;
        this.cost = cost;
        this.hasInventory = hasInventory;
        this.inventoryCount = inventoryCount;
        this.description = description;
        this.legalTerms = legalTerms;
        this.index = index;
        this.listArtwork = listArtwork;
        this.backgroundArtwork = backgroundArtwork;
        this.detailArtwork = detailArtwork;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity by clearing myDao as well.
        myDao = daoSession != null ? daoSession.getRewardDao() : null;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getCost() {
        return cost;
    }

    public void setCost(Integer cost) {
        this.cost = cost;
    }

    public Boolean getHasInventory() {
        return hasInventory;
    }

    public void setHasInventory(Boolean hasInventory) {
        this.hasInventory = hasInventory;
    }

    public Integer getInventoryCount() {
        return inventoryCount;
    }

    public void setInventoryCount(Integer inventoryCount) {
        this.inventoryCount = inventoryCount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLegalTerms() {
        return legalTerms;
    }

    public void setLegalTerms(String legalTerms) {
        this.legalTerms = legalTerms;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getListArtwork() {
        return listArtwork;
    }

    public void setListArtwork(String listArtwork) {
        this.listArtwork = listArtwork;
    }

    public String getBackgroundArtwork() {
        return backgroundArtwork;
    }

    public void setBackgroundArtwork(String backgroundArtwork) {
        this.backgroundArtwork = backgroundArtwork;
    }

    public String getDetailArtwork() {
        return detailArtwork;
    }

    public void setDetailArtwork(String detailArtwork) {
        this.detailArtwork = detailArtwork;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is null until RewardDao attaches this entity, so a reward made with new and never
        // inserted or loaded cannot delete, update or refresh itself.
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

    // KEEP METHODS - put your custom methods here
    // KEEP METHODS END

}
