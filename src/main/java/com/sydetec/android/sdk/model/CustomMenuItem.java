/*
 * Holds a menu link's title, url and two artwork strings that only the constructors set, since the
 * class has no setters.
 */
package com.sydetec.android.sdk.model;

import java.io.Serializable;

/**
 * One custom menu link of an event or application. Not an entity: lists of these are
 * Java-serialized into the menuItems blob of EVENT and APPLICATION (see
 * internal.mappers.serialize.MenuItems), so the class name and serialVersionUID must stay stable.
 */
public class CustomMenuItem implements Serializable {

    /**
     * Stored blobs record this value, so changing it makes earlier blobs fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String artwork;
    private String artworkOn;
    private String title;
    private String url;

    /**
     * Leaves all four fields null; toString then yields "[CustomMenuItem::null::null]".
     */
    public CustomMenuItem() {
    }

    public CustomMenuItem(String artwork, String artworkOn, String title, String url) {
        this.artwork = artwork;
        this.artworkOn = artworkOn;
        this.title = title;
        this.url = url;
    }

    public String getArtwork() {
        return artwork;
    }

    public String getArtworkOn() {
        return artworkOn;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        // Shows only title and url; for example, title "News" with a null url gives
        // "[CustomMenuItem::News::null]".
        return "[CustomMenuItem::" + title + "::" + url + "]";
    }
}
