/*
 * Wraps one Badge as a timeline entry. The entry is dated by the badge's local trigger time and
 * holds the badge module that created it. KWTimelineBadgeCellView reads the badge through getBadge
 * and formats this date as its time text.
 */
package com.sydetec.android.templates.event.timeline.badge;

import com.sydetec.android.sdk.model.Badge;
import com.sydetec.android.templates.event.timeline.KWTimelineModuleInterface;
import com.sydetec.android.templates.event.timeline.KWTimelineObjectInterface;

import java.util.Date;

public class KWTimelineBadgeObject implements KWTimelineObjectInterface {
    private KWTimelineBadgeModule timelineModule;
    private Badge badge;

    public KWTimelineBadgeObject(KWTimelineBadgeModule timelineModule, Badge badge) {
        this.timelineModule = timelineModule;
        this.badge = badge;
    }

    @Override
    public Date getDate() {
        // The date is read from the badge on each call rather than stored, so it follows any
        // change to the badge's trigger time.
        return badge.getLocalTriggerTime();
    }

    @Override
    public KWTimelineModuleInterface getTimelineModule() {
        return timelineModule;
    }

    public Badge getBadge() {
        return badge;
    }
}
