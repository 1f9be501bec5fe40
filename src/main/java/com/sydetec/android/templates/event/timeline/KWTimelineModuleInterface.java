/*
 * A timeline module holds an event and its timeline objects. It creates or reuses cell views for
 * those objects, grouped by reuse identifier, and handles cell touches.
 */
package com.sydetec.android.templates.event.timeline;

import android.content.Context;

import com.sydetec.android.sdk.model.Event;

import java.util.ArrayList;

public interface KWTimelineModuleInterface {

    void setEvent(Event currentEvent);

    Event getEvent();

    void close();

    String getCellViewReuseIdentifier(KWTimelineObjectInterface timelineObject);

    KWTimelineCellView getCellView(Context currentContext, KWTimelineObjectInterface timelineObject, KWTimelineCellView representation);

    void didTouchTimelineCell(KWTimelineObjectInterface timelineObject);

    ArrayList<String> getAllCellViewReuseIdentifiers();

    ArrayList<? extends KWTimelineObjectInterface> getTimelineObjects();

}
