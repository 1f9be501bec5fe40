/*
 * Turns badges from a pluggable data source into timeline objects and supplies badge cell views
 * for them. setDataSource must be called before getTimelineObjects returns anything; until then it
 * returns null, not an empty list. A cell view is reused when the one passed in is already a badge
 * cell; otherwise a new one is built. Every badge cell shares one reuse identifier.
 */
package com.sydetec.android.templates.event.timeline.badge;

import android.content.Context;

import com.sydetec.android.sdk.model.AbstractGame;
import com.sydetec.android.sdk.model.Badge;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.templates.event.timeline.KWTimelineCellView;
import com.sydetec.android.templates.event.timeline.KWTimelineModuleInterface;
import com.sydetec.android.templates.event.timeline.KWTimelineObjectInterface;

import java.util.ArrayList;
import java.util.List;

public class KWTimelineBadgeModule implements KWTimelineModuleInterface {
    private Event event;
    private KWTimelineBadgeModuleDataSource dataSource;

    public KWTimelineBadgeModule(Event event) {
        setEvent(event);
    }

    @Override
    public Event getEvent() {
        return event;
    }

    @Override
    public void setEvent(Event event) {
        this.event = event;
    }

    @Override
    public KWTimelineCellView getCellView(Context context, KWTimelineObjectInterface timelineObject, KWTimelineCellView cellViewToReuse) {
        // Any view that is not a badge cell is replaced, because KWTimelineBadgeCellView casts its
        // object to a badge object and needs its own layout.
        if (cellViewToReuse == null || !(cellViewToReuse instanceof KWTimelineBadgeCellView)) {
            cellViewToReuse = new KWTimelineBadgeCellView(context, timelineObject);
        } else {
            // The reuse path hands the new object to the existing view instead of inflating the
            // layout again.
            cellViewToReuse.setTimelineObject(timelineObject);
        }
        return cellViewToReuse;
    }

    @Override
    public String getCellViewReuseIdentifier(KWTimelineObjectInterface timelineObject) {
        // Every object gets the same identifier, which matches the single entry returned by
        // getAllCellViewReuseIdentifiers.
        return "badge_cell";
    }

    @Override
    public ArrayList<String> getAllCellViewReuseIdentifiers() {
        ArrayList<String> identifiers = new ArrayList<String>(1);
        identifiers.add("badge_cell");
        return identifiers;
    }


    @Override
    public ArrayList<? extends KWTimelineObjectInterface> getTimelineObjects () {
        ArrayList<KWTimelineBadgeObject> timelineObjects;

        // Without a data source the caller receives null, which differs from the empty list
        // returned when the source has no badges.
        if (dataSource == null) {
            timelineObjects = null;

        } else {
            timelineObjects = new ArrayList<KWTimelineBadgeObject>();
            // The list is read fresh on every call, so a null list from the source throws a
            // NullPointerException in the loop.
            List<AbstractGame> badges = dataSource.getBadges();
            for (AbstractGame badge : badges) {
                // Each element is cast to Badge, so any other AbstractGame subtype in the list
                // throws a ClassCastException.
                KWTimelineBadgeObject timelineObject = new KWTimelineBadgeObject(this, (Badge) badge);
                timelineObjects.add(timelineObject);
            }
        }

        return timelineObjects;
    }

    @Override
    public void didTouchTimelineCell(KWTimelineObjectInterface timelineObject) {
        // Tapping a badge cell does nothing.
    }

    @Override
    public void close() {

    }

    /**
     * The new source replaces the old one and takes effect on the next getTimelineObjects call.
     */
    public void setDataSource(KWTimelineBadgeModuleDataSource dataSource) {
        this.dataSource = dataSource;
    }
}
