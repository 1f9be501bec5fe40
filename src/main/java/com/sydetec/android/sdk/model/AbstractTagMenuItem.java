/*
 * Abstract menu entry whose identifier, title and tag subclasses supply.
 */
package com.sydetec.android.sdk.model;

public abstract class AbstractTagMenuItem {

    public abstract String getIdentifier();

    public abstract String getTitle();

    public abstract String getTag();

}
