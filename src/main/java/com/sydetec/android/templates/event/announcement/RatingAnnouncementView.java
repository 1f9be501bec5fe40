/*
 * Shows a rating announcement with header artwork, the question title, five stars for the user's
 * own rating, the average rating, and points and credits payout labels. inflate loads the layout
 * and stores the star views and the average-rating text view in fields. populate writes into those
 * fields, so it only works after inflate has run. The payout labels are not stored; they are
 * looked up again by id on each access.
 */
package com.sydetec.android.templates.event.announcement;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydetec.android.components.text.KwTextView;
import com.sydetec.android.sdk.managers.PictureManager;
import com.sydetec.android.sdk.model.Rating;
import com.sydetec.android.sdk.ui.IllustratedLabel;
import com.sydetec.android.templates.R;
import com.sydetec.android.utils.DrawableUtils;

public class RatingAnnouncementView extends BaseAnnouncementView {

    /**
     * Must match the five ids in ratingStarResId; a larger value would read past that array in
     * inflate.
     */
    private final int NumberOfStars = 5;

    private ImageView[] userStarImageViews;
    private KwTextView averageRatingTextView;

    public RatingAnnouncementView(Context context) {
        super(context);
    }

    public RatingAnnouncementView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatingAnnouncementView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void inflate() {
        super.inflate();

        inflate(getContext(), R.layout.kw_announcement_rating, this);

        IllustratedLabel pointsLabel = getPointsLabel();
        pointsLabel.setSize(IllustratedLabel.IllustratedLabelSize.SMALL);
        pointsLabel.setType(IllustratedLabel.IllustratedLabelType.POINTS);
        IllustratedLabel creditsLabel = getCreditsLabel();
        creditsLabel.setSize(IllustratedLabel.IllustratedLabelSize.SMALL);
        creditsLabel.setType(IllustratedLabel.IllustratedLabelType.CREDITS);

        DrawableUtils.fixBackgroundRepeat(findViewById(R.id.announcement_dashed_line));

        final View resultDashedLine = findViewById(R.id.announcement_dashed_line);
        resultDashedLine.setVisibility(View.VISIBLE);
        DrawableUtils.fixBackgroundRepeat(resultDashedLine);

        averageRatingTextView = (KwTextView) findViewById(R.id.kw_announcement_average_rating);

        if (getResources().getBoolean(R.bool.kw_is_tablet)) {
            // On tablets the content box is sized from SCREEN_WIDTH. For example, a width of 1400
            // gives 1000 wide and 1166 high, since each result is truncated by the int cast.
            findViewById(R.id.announcement_content).setLayoutParams(new RelativeLayout.LayoutParams((int)(SCREEN_WIDTH/1.4f), (int) (SCREEN_WIDTH/1.2f)));
        }

        // Hiding happens here, and populate never sets the label visible again, so credits stay
        // hidden even when the template has credits.
        if (hideUserCredits()) {
            creditsLabel.setVisibility(GONE);
        }

        int[] ratingStarResId = {
                R.id.kw_announcement_rating_star_1,
                R.id.kw_announcement_rating_star_2,
                R.id.kw_announcement_rating_star_3,
                R.id.kw_announcement_rating_star_4,
                R.id.kw_announcement_rating_star_5,
        };

        // Index i holds the view for star number i + 1.
        userStarImageViews = new ImageView[NumberOfStars];
        for (int i = 0; i < NumberOfStars; i++) {
            userStarImageViews[i] = (ImageView)findViewById(ratingStarResId[i]);
        }
    }

    @Override
    public ImageView getHeaderImageView() {
        return (ImageView) findViewById(R.id.announcement_header_image);
    }

    @Override
    public void setOnShareClickListener(OnClickListener shareListener) {
        findViewById(R.id.announcement_payout_facebook_share_button).setOnClickListener(shareListener);
    }

    @Override
    public void setHeaderMessage(String message) {
        // Don't show a message header
    }

    @Override
    public IllustratedLabel getPointsLabel() {
        return (IllustratedLabel)findViewById(R.id.announcement_payout_points_label);
    }

    @Override
    public IllustratedLabel getCreditsLabel() {
        return (IllustratedLabel)findViewById(R.id.announcement_payout_credits_label);
    }

    public void setQuestionTitle(String title) {
        TextView questionTitleText = (TextView) findViewById(R.id.announcement_question_title);
        questionTitleText.setText(title);
    }

    public void populate(Rating rating) {
        // A null rating leaves every view as it was.
        if (rating != null) {
            // Empty or failing artwork URIs show a transparent image instead of stale or broken
            // artwork.
            final PictureManager pictureManager = PictureManager.builder().showImageForEmptyUri(android.R.color.transparent).showImageOnFail(android.R.color.transparent).build();
            pictureManager.displayImage(rating.getRatingTemplate().getArtwork(), getHeaderImageView());

            setQuestionTitle(rating.getFullTitle());

            // Update Stars

            for (int i = 0; i < NumberOfStars; i++) {
                final int ratingForStar = i + 1;
                // A star is full when its 1-based position is at or below the rating value. For
                // example, a value of 3 fills indexes 0 to 2 and leaves 3 and 4 as placeholders; a
                // value of 0 fills none.
                final boolean starOn = ratingForStar <= rating.getRatingValueSafe();
                final int starDrawable = starOn ? R.drawable.sydetec_timeline_rating_cell_star_full : R.drawable.sydetec_timeline_rating_cell_star_placeholder;
                userStarImageViews[i].setImageResource(starDrawable);
            }

            final String averageRatingTitle  = getResources().getString(R.string.kw_announcement_average_rating_title);
            // Joins the title and the average with one space; the number's text form is whatever
            // its default string conversion gives.
            averageRatingTextView.setText(averageRatingTitle + " " + rating.getAverageRatingValue());

            setTitle(getResources().getString(R.string.kw_announcement_rating_title));

            Integer points = rating.getRatingTemplate().getPoints();
            // A null, zero or negative points value hides the label. Nothing here makes it visible
            // again, so a reused view that hid it once stays hidden.
            if (points != null && points > 0) {
                getPointsLabel().setLabelNumber(points);
            } else {
                getPointsLabel().setVisibility(GONE);
            }

            Integer credits = rating.getRatingTemplate().getCredits();
            // Credits follow the same rule as points. A label already hidden in inflate stays
            // hidden even when a positive count is set.
            if (credits != null && credits > 0)
                getCreditsLabel().setLabelNumber(credits);
            else
                getCreditsLabel().setVisibility(GONE);

        }
    }
}
