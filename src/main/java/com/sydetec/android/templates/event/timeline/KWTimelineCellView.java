/*
 * Base row view for the timeline, holding one timeline object. Assigning an object through the
 * setter calls updateView, which is how subclasses redraw for new data.
 */
package com.sydetec.android.templates.event.timeline;

import android.content.Context;
import android.widget.RelativeLayout;

public abstract class KWTimelineCellView extends RelativeLayout {
    private KWTimelineObjectInterface timelineObject;

    public KWTimelineCellView(Context context) {
        super(context);
    }

    /**
     * Unlike setTimelineObject, this constructor only stores the object and does not call
     * updateView.
     */
    public KWTimelineCellView(Context context, KWTimelineObjectInterface object) {
        super(context);
        timelineObject = object;
    }

    public KWTimelineObjectInterface getTimelineObject() {
        return timelineObject;
    }

    public void setTimelineObject(KWTimelineObjectInterface timelineObject) {
        this.timelineObject = timelineObject;
        updateView();
    }

    protected abstract void updateView();
}
