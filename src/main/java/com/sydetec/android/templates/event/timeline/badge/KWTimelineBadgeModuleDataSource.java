/*
 * Supplies the games that KWTimelineBadgeModule wraps as badge entries; each element must be a
 * Badge.
 */
package com.sydetec.android.templates.event.timeline.badge;

import com.sydetec.android.sdk.model.AbstractGame;

import java.util.List;

public interface KWTimelineBadgeModuleDataSource {
    public List<AbstractGame> getBadges();
}
