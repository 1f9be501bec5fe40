package com.sydetec.android.templates.event.announcement;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydetec.android.sdk.managers.PictureManager;
import com.sydetec.android.sdk.model.Badge;
import com.sydetec.android.sdk.model.BadgeTemplate;
import com.sydetec.android.sdk.ui.IllustratedLabel;
import com.sydetec.android.templates.R;
import com.sydetec.android.utils.DrawableUtils;

/**
 * Shows a badge announcement: artwork header, title on the tape label, congrats text, and points
 * and credits payouts.
 */
public class BadgeAnnouncementView extends BaseAnnouncementView {
	
	public BadgeAnnouncementView(Context context) {
		super(context);
	}
	
	public BadgeAnnouncementView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
	public BadgeAnnouncementView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
    @Override
    protected void inflate() {
    	// Base inflation runs first, then the badge layout is added into this view.
    	super.inflate();

        inflate(getContext(), R.layout.kw_announcement_badge, this);
        
		 // Set size of the tablet layout
        if(getResources().getBoolean(R.bool.kw_is_tablet)) {
	        // On tablets the content box is sized from screen width. For example, a width of 1400
	        // gives 1000 x 1166.
	        findViewById(R.id.announcement_content).setLayoutParams(new RelativeLayout.LayoutParams((int) (SCREEN_WIDTH / 1.4f), (int) (SCREEN_WIDTH / 1.2f)));
        }
        
        // Styling
		IllustratedLabel pointsLabel = getPointsLabel();
		pointsLabel.setSize(IllustratedLabel.IllustratedLabelSize.SMALL);
		pointsLabel.setType(IllustratedLabel.IllustratedLabelType.POINTS);

		IllustratedLabel creditsLabel = getCreditsLabel();
		creditsLabel.setSize(IllustratedLabel.IllustratedLabelSize.SMALL);
		creditsLabel.setType(IllustratedLabel.IllustratedLabelType.CREDITS);
		
		DrawableUtils.fixBackgroundRepeat(findViewById(R.id.announcement_dashed_line));
        // A credits label hidden here stays hidden. populate only fills labels or hides them and
        // never makes one visible again.
        if (hideUserCredits()) {
            creditsLabel.setVisibility(View.GONE);
        }
    }
    
    /**
     * Gets the header image view of the announcement.
     * @return the {@link ImageView} for the header of the announcement
     */
    @Override
    public ImageView getHeaderImageView() {
    	return (ImageView) findViewById(R.id.announcement_header_image);
    }

	@Override
	public void setOnShareClickListener(View.OnClickListener shareListener) {
		findViewById(R.id.announcement_payout_facebook_share_button).setOnClickListener(shareListener);
	}

    /**
     * Sets the announcement header message.
     * @param message - text of the announcement header
     */
    @Override
    public void setHeaderMessage(String message) {
    	// The header message is written to the tape label.
    	TextView scotchText = (TextView) findViewById(R.id.announcement_tape_label);
    	scotchText.setText(message);
    }

    /**
     * Returns the {@link IllustratedLabel} representing the points payout.
     *
     */
    @Override
    public IllustratedLabel getPointsLabel() {
    	return (IllustratedLabel)findViewById(R.id.announcement_payout_points_label);
    }

    /**
     * Returns the {@link IllustratedLabel} representing the credits payout.
     * @return the {@link IllustratedLabel} representing the credits payout
     */
    @Override
    public IllustratedLabel getCreditsLabel() {
    	return (IllustratedLabel)findViewById(R.id.announcement_payout_credits_label);
    }

	/**
	 * Sets the user congrats message
	 * @param title congrats text
	 */
	public void setBadgeCongrats(String title) {
		TextView badgeCongratsText = (TextView) findViewById(R.id.announcement_badge_congrats_text);
		badgeCongratsText.setText(title);
	}

    /**
     * Populates the view with the info of the received {@link Badge}.
     *
     * @param badge - {@link Badge} instance
     */
    public void populate(Badge badge) {
        // With a null badge or template, the view keeps its inflated defaults and nothing is
        // filled or hidden.
        if (badge != null) {
            BadgeTemplate badgeTemplate = badge.getBadgeTemplate();

            // Sanity check
            if (badgeTemplate != null) {
                // Uses a separate manager with transparent placeholders, so an empty or failed
                // artwork URL shows nothing in the header.
                final PictureManager pictureManager = PictureManager.builder()
                        .showImageForEmptyUri(android.R.color.transparent)
                        .showImageOnFail(android.R.color.transparent).build();
                pictureManager.displayImage(badgeTemplate.getBackgroundArtwork(), getHeaderImageView());

                // Set badge congrats text
                setBadgeCongrats(badgeTemplate.getCongratsText());

                setHeaderMessage(badge.getFullTitle());
                setTitle(getResources().getString(R.string.kw_announcement_congrats_title));

                // Points label
                Integer points = badgeTemplate.getPoints();
                // A null, zero or negative amount hides the label instead of showing a number.
                if (points != null && points.intValue() > 0) {
                    getPointsLabel().setLabelNumber(points);
                } else {
                    getPointsLabel().setVisibility(View.GONE);
                }

                // Credits label
                Integer credits = badgeTemplate.getCredits();
                // Credits follow the same rule as points.
                if (credits != null && credits.intValue() > 0) {
                    getCreditsLabel().setLabelNumber(credits);
                } else {
                    getCreditsLabel().setVisibility(GONE);
                }
            }
        }
	}
}
