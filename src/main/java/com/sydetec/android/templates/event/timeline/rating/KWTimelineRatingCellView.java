/*
 * Shows one rating game in the timeline: its title, status icon, time, the user's five-star choice
 * and, once closed, the average rating as partly filled stars. The constructor inflates the
 * layout, finds the views, adds touch handlers to the user stars and then calls updateView.
 * updateView rebuilds everything from the current Rating, so it has to run again after the rating
 * changes. While the rating is open and not yet rated, pressing a star previews the choice.
 * Lifting the finger saves it and tells the rating module through userPerformedRating.
 */
package com.sydetec.android.templates.event.timeline.rating;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sydetec.android.components.text.KwTextView;
import com.sydetec.android.components.views.KWEclipsedView;
import com.sydetec.android.sdk.model.Rating;
import com.sydetec.android.sdk.ui.IllustratedLabel;
import com.sydetec.android.templates.R;
import com.sydetec.android.templates.event.timeline.KWTimelineCellView;
import com.sydetec.android.templates.event.timeline.KWTimelineObjectInterface;

import java.text.SimpleDateFormat;

public class KWTimelineRatingCellView extends KWTimelineCellView {

    private ImageView ratingStatus;
    private KwTextView ratingTitle;
    private IllustratedLabel pointsLabel;
    private KwTextView ratingTime;

    private LinearLayout myRatingStarsView;
    private KwTextView myRatingTitle;

    private LinearLayout averageRatingView;
    private LinearLayout averageRatingStarsView;
    private KwTextView averageRatingTitle;

    /**
     * Index i in each array holds the star for value i + 1, so index 0 is one star and index 4 is
     * five stars.
     */
    private KWEclipsedView[] userStarImageViews;
    private KWEclipsedView[] averageStarImageViews;

    /**
     * Sets the size of both star arrays and must match the five ids in each id list below.
     */
    private final int NumberOfStars = 5;

    public KWTimelineRatingCellView(Context context, final KWTimelineObjectInterface timelineObject) {
        super(context, timelineObject);

        inflate(context, R.layout.kw_timeline_rating_cell_view, this);

        ratingStatus = (ImageView) findViewById(R.id.kw_timeline_rating_status_imageview);
        ratingTitle = (KwTextView) findViewById(R.id.kw_timeline_rating_title_textview);
        pointsLabel = (IllustratedLabel) findViewById(R.id.kw_timeline_rating_cell_points_label);
        ratingTime = (KwTextView) findViewById(R.id.kw_timeline_rating_time);

        myRatingStarsView = (LinearLayout) findViewById(R.id.kw_timeline_rating_my_rating_stars_view);
        myRatingTitle = (KwTextView) findViewById(R.id.kw_timeline_rating_my_rating_textview);

        averageRatingView = (LinearLayout) findViewById(R.id.kw_timeline_average_rating_view);
        averageRatingStarsView = (LinearLayout) findViewById(R.id.kw_timeline_rating_average_rating_stars_view);
        averageRatingTitle = (KwTextView) findViewById(R.id.kw_timeline_rating_average_rating_textview);

        userStarImageViews = new KWEclipsedView[NumberOfStars];
        int[] ratingStarResId = {
                R.id.kw_timeline_rating_cell_star_1,
                R.id.kw_timeline_rating_cell_star_2,
                R.id.kw_timeline_rating_cell_star_3,
                R.id.kw_timeline_rating_cell_star_4,
                R.id.kw_timeline_rating_cell_star_5,
        };

        for (int i = 0; i < NumberOfStars; i++) {
            // A final copy, so each anonymous listener keeps its own star value from 1 to 5.
            final int ratingValue = i + 1;
            userStarImageViews[i] = (KWEclipsedView) findViewById(ratingStarResId[i]);
            userStarImageViews[i].setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The rating is read when the touch happens, so a reused cell acts on the
                    // object it now shows, not the one passed to the constructor.
                    Rating rating = ((KWTimelineRatingObject) getTimelineObject()).getRating();
                    boolean eventHandled = false;
                    // Once the user has rated, or the rating is closed, the handler returns false
                    // and does not consume the touch.
                    if (rating.isOpen() && !rating.hasUserSelection()) {
                        eventHandled = true;
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                showUserRating(ratingValue);
                                break;

                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_OUTSIDE:
                                // A cancelled or outside touch clears the preview back to zero
                                // stars.
                                showUserRating(0);
                                break;

                            case MotionEvent.ACTION_UP:
                                // Lifting the finger saves the value of the star that received the
                                // touch, because each listener belongs to one star.
                                userSelectedRating(ratingValue);
                                break;
                        }
                    }
                    return eventHandled;
                }
            });
        }

        averageStarImageViews = new KWEclipsedView[NumberOfStars];
        int[] averageRatingStarResId = {
                R.id.kw_timeline_rating_cell_average_star_1,
                R.id.kw_timeline_rating_cell_average_star_2,
                R.id.kw_timeline_rating_cell_average_star_3,
                R.id.kw_timeline_rating_cell_average_star_4,
                R.id.kw_timeline_rating_cell_average_star_5,
        };

        for (int i = 0; i < NumberOfStars; i++) {
            averageStarImageViews[i] = (KWEclipsedView) findViewById(averageRatingStarResId[i]);
        }

        updateView();
    }


    /**
     * Checks again that the rating is open and not yet chosen, so a repeated lift cannot overwrite
     * a saved value. It stores the value and redraws the cell, then notifies the module, which
     * passes it on to its listener if one is set. The cast assumes the object's module is a rating
     * module.
     */
    private void userSelectedRating(int stars) {
        KWTimelineRatingObject ratingObject = (KWTimelineRatingObject) getTimelineObject();
        Rating rating = ratingObject.getRating();
        if (rating.isOpen() && !rating.hasUserSelection()) {
            rating.setRatingValueFromUser(stars);
            updateView();

            KWTimelineRatingModule timelineModule = (KWTimelineRatingModule) getTimelineObject().getTimelineModule();
            timelineModule.userPerformedRating(rating);
        }
    }

    /**
     * Example: a rating of 3 fills stars at indexes 0 to 2 and empties indexes 3 and 4. A rating
     * of 0 clears all five stars, and any value of 5 or more fills them all.
     */
    protected void showUserRating(int rating) {
        for (int i = 0; i < NumberOfStars; i++) {
            boolean starOn = (i + 1) <= rating;
            float newFraction = starOn ? 1.0f : 0.0f;
            userStarImageViews[i].setFraction(newFraction);
        }
    }

    @Override
    public void updateView() {
        KWTimelineRatingObject ratingObject = (KWTimelineRatingObject) getTimelineObject();
        Rating rating = ratingObject.getRating();
        int ratingValue = rating.getRatingValueSafe();

        boolean userHasRated = rating.hasUserSelection();
        boolean ratingIsOpen = rating.isOpen();

        int myRatingTitleResId;
        int myRatingColorId = R.color.kw_timeline_rating_cell_my_rating_title_normal;
        int full_drawableId = R.drawable.sydetec_timeline_rating_cell_star_full;
        int empty_drawableId = R.drawable.sydetec_timeline_rating_cell_star_placeholder;
        int ratingStatusResId = 0;

        // Open ratings use the waiting color, the open icon and the rate-this title with large
        // stars. Closed ratings switch to small stars, then use the correct icon and the my-rating
        // title if the user chose a value, or the missed icon and the didn't-rate title if not.
        if (ratingIsOpen) {
            myRatingColorId = R.color.kw_timeline_rating_cell_my_rating_title_waiting_to_rate;
            ratingStatusResId = R.drawable.sydetec_timeline_rating_open_icon;
            myRatingTitleResId = R.string.kw_timeline_rating_cell_rate_this;
        } else {
            full_drawableId = R.drawable.sydetec_timeline_rating_cell_star_full_small;
            empty_drawableId = R.drawable.sydetec_timeline_rating_cell_star_placeholder_small;

            if (rating.hasUserSelection()) {
                myRatingColorId = R.color.kw_timeline_rating_cell_my_rating_title_normal;
                ratingStatusResId = R.drawable.sydetec_timeline_rating_correct_icon;
                myRatingTitleResId = R.string.kw_timeline_rating_cell_my_rating;
            } else {
                myRatingColorId = R.color.kw_timeline_rating_cell_my_rating_title_didnt_rate;
                ratingStatusResId = R.drawable.sydetec_timeline_rating_missed_icon;
                myRatingTitleResId = R.string.kw_timeline_rating_cell_didnt_rate;
            }
        }

        ratingTitle.setText(rating.getFullTitle());
        ratingStatus.setImageResource(ratingStatusResId);

        // The pattern "h:mma" turns 3:05 in the afternoon into "3:05PM", which becomes "3:05p".
        // Only the exact markers "AM" and "PM" are replaced; markers in other forms are left
        // unchanged.
        SimpleDateFormat justTimeFormat = new SimpleDateFormat("h:mma");
        String timeString = justTimeFormat.format(getTimelineObject().getDate());

        // Shorten the AM/PM markers to a single letter
        timeString = timeString.replace("AM", "a").replace("PM", "p");
        ratingTime.setText(timeString);

        // Star size and spacing come from the open or the closed dimension, and the int cast drops
        // any fraction of a pixel.
        int ratingWidthAndHeight = (int) getResources().getDimension(ratingIsOpen ? R.dimen.kw_timeline_rating_cell_star_open_size : R.dimen.kw_timeline_rating_cell_star_closed_size);
        int ratingRightMargin = (int) getResources().getDimension(ratingIsOpen ? R.dimen.kw_timeline_rating_cell_star_open_spacing : R.dimen.kw_timeline_rating_cell_star_closed_spacing);

        averageRatingView.setVisibility(ratingIsOpen ? View.GONE : View.VISIBLE);

        // Draws the saved user value, which replaces any preview left from an earlier touch.
        showUserRating(ratingValue);

        for (int i = 0; i < NumberOfStars; i++) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) userStarImageViews[i].getLayoutParams();
            layoutParams.width = ratingWidthAndHeight;
            layoutParams.height = ratingWidthAndHeight;
            // The last star gets no new right margin, so the row ends at that star; it keeps
            // whatever margin its layout params already had.
            if (i < NumberOfStars - 1) {
                layoutParams.rightMargin = ratingRightMargin;
            }
            userStarImageViews[i].setLayoutParams(layoutParams);

            userStarImageViews[i].setTopDrawableResId(full_drawableId);
            userStarImageViews[i].setBottomDrawableResId(empty_drawableId);
        }

        float averageRatingValue = rating.getAverageRatingValue();

        // Example with an average of 3.4: stars 1 to 3 are full, since their values are at most
        // 3.4. Star 4 is partly filled, since 4 > 3.4 but not > 4.4, giving 3.4 - 3 = 0.4. Star 5
        // is empty, since 5 > 4.4.
        for (int i = 0; i < NumberOfStars; i++) {
            float value = i + 1.0f;
            boolean starMaxOn = value <= averageRatingValue;
            boolean starMaxOff = value > averageRatingValue + 1.0f;

            // Filled part of each average star, between 0 and 1 inclusive
            float newFraction = starMaxOn ? 1.0f : (starMaxOff ? 0.0f : averageRatingValue - (value - 1.0f));

            averageStarImageViews[i].setFraction(newFraction);
        }

        // The points label shows only when the template gives a non-zero number of points and the
        // user has rated.
        int points = rating.getGameTemplate().getPointsSafe();
        if (points != 0 && userHasRated) {
            pointsLabel.setLabelNumber(points);
            pointsLabel.setVisibility(View.VISIBLE);
        } else {
            pointsLabel.setVisibility(View.GONE);
        }

        int visibility = !ratingIsOpen ? View.VISIBLE : View.GONE;
        averageRatingStarsView.setVisibility(visibility);
        averageRatingTitle.setVisibility(visibility);

        // While the rating is open the title is hidden, so the rate-this title chosen above is
        // never shown.
        if (ratingIsOpen) {
            myRatingTitle.setVisibility(View.GONE);
        } else {
            myRatingTitle.setText(myRatingTitleResId);
            myRatingTitle.setTextColor(getResources().getColor(myRatingColorId));
            myRatingTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads a boolean resource; nothing in this class calls it.
     */
    protected boolean hideUserCredits() {
        return getResources().getBoolean(R.bool.kw_hide_user_credits);
    }
}
