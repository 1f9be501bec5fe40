/*
 * Supplies rating entries and rating cells to the timeline. It wraps each game from its data
 * source in a new rating object and hands out rating cell views, reusing the given view when it is
 * already a rating cell. Ratings made in a cell are passed to an optional listener. The cell calls
 * userPerformedRating after storing the user's value, so the listener gets the updated Rating.
 * Taps on the cell as a whole do nothing; the rating comes only from the star touch handlers.
 */
package com.sydetec.android.templates.event.timeline.rating;

import android.content.Context;

import com.sydetec.android.sdk.model.AbstractGame;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.sdk.model.Rating;
import com.sydetec.android.templates.event.timeline.KWTimelineCellView;
import com.sydetec.android.templates.event.timeline.KWTimelineModuleInterface;
import com.sydetec.android.templates.event.timeline.KWTimelineObjectInterface;

import java.util.ArrayList;
import java.util.List;

/** A module for a timeline creates the UI component and manages the model objects. */
public class KWTimelineRatingModule implements KWTimelineModuleInterface {
    private Event event;
    private KWTimelineRatingModuleDataSource dataSource;
    private OnTimelineRatingListener onTimelineRatingListener;

    public KWTimelineRatingModule(Event event) {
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
        // A missing view, or a cell of another type, is replaced by a new rating cell; a matching
        // cell is pointed at the new object.
        if (cellViewToReuse == null || !(cellViewToReuse instanceof KWTimelineRatingCellView)) {
            cellViewToReuse = new KWTimelineRatingCellView(context, timelineObject);
        } else {
            cellViewToReuse.setTimelineObject(timelineObject);
        }
        return cellViewToReuse;
    }

    @Override
    public String getCellViewReuseIdentifier(KWTimelineObjectInterface timelineObject) {
        // All rating entries share this one identifier, the only one listed by
        // getAllCellViewReuseIdentifiers.
        return "rating_cell";
    }

    @Override
    public ArrayList<String> getAllCellViewReuseIdentifiers() {
        ArrayList<String> retValue = new ArrayList<>(1);
        retValue.add("rating_cell");
        return retValue;
    }

    @Override
    public ArrayList<? extends KWTimelineObjectInterface> getTimelineObjects() {
        ArrayList<KWTimelineRatingObject> retValue = null;
        // Without a data source the result is null. A null or empty list of ratings gives an empty
        // list.
        if (dataSource == null) {
            retValue = null;
        } else {
            List<AbstractGame> ratings = dataSource.getRatings();
            retValue = new ArrayList<>();
            if (ratings != null && ratings.size() > 0) {
                for (AbstractGame games : ratings) {
                    // Each game is cast to Rating, so the data source must return only Rating
                    // instances or the cast throws.
                    KWTimelineRatingObject ratingObject = new KWTimelineRatingObject(this, (Rating) games);
                    retValue.add(ratingObject);
                }
            }
        }
        return retValue;
    }

    /**
     * Nothing happens here; the cell view's star touch handlers produce the rating.
     */
    @Override
    public void didTouchTimelineCell(KWTimelineObjectInterface timelineObject) {

    }

    /**
     * Called by the cell view after it stores the value; the call is dropped when no listener is
     * set.
     */
    public void userPerformedRating(Rating rating) {
        if (onTimelineRatingListener != null) {
            onTimelineRatingListener.userPerformedRating(rating);
        }
    }

    @Override
    public void close() {
    }

    /**
     * The data source is read again on every getTimelineObjects call, so replacing it changes the
     * next list.
     */
    public void setDataSource(KWTimelineRatingModuleDataSource ratingDataSource) {
        dataSource = ratingDataSource;
    }

    public OnTimelineRatingListener getOnTimelineRatingListener() {
        return onTimelineRatingListener;
    }

    public void setOnTimelineRatingListener(OnTimelineRatingListener onTimelineRatingListener) {
        this.onTimelineRatingListener = onTimelineRatingListener;
    }

    /**
     * Receive rating notifications.
     */
    public interface OnTimelineRatingListener {
        /**
         * Handle performing a rating
         *
         * @param rating The rating that was performed
         */
        void userPerformedRating(Rating rating);
    }

}
