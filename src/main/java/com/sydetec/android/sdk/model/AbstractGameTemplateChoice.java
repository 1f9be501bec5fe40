/*
 * Abstract choice in a game template, exposing identity, title, owning template, and points and
 * credits as plain ints.
 */
package com.sydetec.android.sdk.model;

public abstract class AbstractGameTemplateChoice {
	public abstract String getIdentifier();
    public abstract String getTitle();

    public abstract AbstractGameTemplate getGameTemplate();
	
	public abstract Boolean hasPointsCredits();

    public abstract int getCreditsSafe();

    public abstract int getPointsSafe();
}
