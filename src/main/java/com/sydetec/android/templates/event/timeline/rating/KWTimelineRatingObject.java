/*
 * Wraps one Rating as a timeline entry, together with the module that built it. The cell view
 * reads the rating through getRating and reaches the module's userPerformedRating through
 * getTimelineModule.
 */
package com.sydetec.android.templates.event.timeline.rating;

import com.sydetec.android.sdk.model.Rating;
import com.sydetec.android.templates.event.timeline.KWTimelineModuleInterface;
import com.sydetec.android.templates.event.timeline.KWTimelineObjectInterface;

import java.util.Date;

public class KWTimelineRatingObject implements KWTimelineObjectInterface {

    private KWTimelineRatingModule timelineModule;

    private Rating rating;

    public KWTimelineRatingObject(KWTimelineRatingModule timelineModule, Rating rating) {
        this.timelineModule = timelineModule;
        this.rating = rating;
    }

    @Override
    public Date getDate() {
        // The time is read from the rating on every call, so the timeline sees its current local
        // trigger time.
        return rating.getLocalTriggerTime();
    }

    @Override
    public KWTimelineModuleInterface getTimelineModule() {
        return timelineModule;
    }

    public Rating getRating() {
        return rating;
    }

}
