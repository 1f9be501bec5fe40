/*
 * Victory layout that shows a header image, tape label, description and title from fixed
 * resources, along with the event's points and credits. inflate runs inside the base constructor,
 * where it adds the layout and sets up the label size and type before populate supplies the
 * numbers.
 */
package com.sydetec.android.templates.event.announcement;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.sdk.ui.IllustratedLabel;
import com.sydetec.android.templates.R;
import com.sydetec.android.utils.DrawableUtils;

public class EventVictoryAnnouncementView extends BaseAnnouncementView {

	public EventVictoryAnnouncementView(Context context) {
		super(context);
	}

	public EventVictoryAnnouncementView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EventVictoryAnnouncementView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Called from the base constructor; super.inflate first sets the screen statics that the
	 * tablet sizing reads.
	 */
	@Override
	protected void inflate() {
		super.inflate();
		LayoutInflater.from(getContext()).inflate(R.layout.kw_announcement_victory, this);
		// On tablets both sizes come from SCREEN_WIDTH: 800 gives 800 / 1.4 = 571 wide and 800 /
		// 1.2 = 666 tall once the int casts drop the fractions.
		if (getResources().getBoolean(R.bool.kw_is_tablet)) {
			findViewById(R.id.announcement_content).setLayoutParams(new RelativeLayout.LayoutParams((int) (BaseAnnouncementView.SCREEN_WIDTH / WIDTH_DIVISION_FACTOR), (int) (BaseAnnouncementView.SCREEN_WIDTH / HEIGHT_DIVISION_FACTOR)));
		}
		// Both labels are used with no null check, so the layout must contain them.
		IllustratedLabel pointsLabel = getPointsLabel();
		pointsLabel.setSize(IllustratedLabel.IllustratedLabelSize.SMALL);
		pointsLabel.setType(IllustratedLabel.IllustratedLabelType.POINTS);
		IllustratedLabel creditsLabel = getCreditsLabel();
		creditsLabel.setSize(IllustratedLabel.IllustratedLabelSize.SMALL);
		creditsLabel.setType(IllustratedLabel.IllustratedLabelType.CREDITS);
		DrawableUtils.fixBackgroundRepeat(findViewById(R.id.announcement_dashed_line));
        // Hidden credits stay hidden, because populate only sets the label to GONE and never back
        // to visible.
        if(hideUserCredits()) {
            creditsLabel.setVisibility(GONE);
        }
	}

	
	
	@Override
	public ImageView getHeaderImageView() {
		return (ImageView) findViewById(R.id.announcement_header_image);
	}



	/* (non-Javadoc)
	 * @see com.sydetec.android.templates.event.announcement.BaseAnnouncementView#setOnShareClickListener(android.view.View.OnClickListener)
	 */
	@Override
	public void setOnShareClickListener(android.view.View.OnClickListener clickListener) {
		View shareButton = findViewById(R.id.announcement_payout_facebook_share_button);
		shareButton.setOnClickListener(clickListener);
	}


	/* (non-Javadoc)
	 * @see com.sydetec.android.templates.event.announcement.BaseAnnouncementView#setHeaderMessage(java.lang.String)
	 */
	@Override
	public void setHeaderMessage(String message) {
		TextView scotchText = (TextView) findViewById(R.id.announcement_tape_label);
		scotchText.setText(message);
	}


	/* (non-Javadoc)
	 * @see com.sydetec.android.templates.event.announcement.BaseAnnouncementView#getPointsLabel()
	 */
	@Override
	public IllustratedLabel getPointsLabel() {
		return (IllustratedLabel) findViewById(R.id.announcement_payout_points_label);
	}

	@Override
	public IllustratedLabel getCreditsLabel() {
		return (IllustratedLabel) findViewById(R.id.announcement_payout_credits_label);
	}
	
	/**
	 * Takes a string resource id, not text.
	 */
	public void setEventDescription(int titleRes){
		TextView descriptionText = (TextView) findViewById(R.id.kw_announcement_victory_description_text);
		descriptionText.setText(titleRes);
	}
	

	/**
	 * A null event leaves the inflated layout unchanged.
	 */
	public void populate(Event event) {
		if (event != null) {
			
			getHeaderImageView().setImageResource(R.drawable.sydetec_announcement_event_victory_header);
			
			setEventDescription(R.string.kw_announcement_victory_description);
			setHeaderMessage(getResources().getString(R.string.kw_announcement_victory_scotch_tape));
			setTitle(getResources().getString(R.string.kw_announcement_congrats_title));
			
			Integer points = event.getVictoryPoints();
			// Points show only when present and above zero: 50 shows 50, while null, 0 or a
			// negative value hides the label.
			if (points != null && points > 0) {
				getPointsLabel().setLabelNumber(points);
			} else {
				getPointsLabel().setVisibility(View.GONE);
			}
			
			Integer credits = event.getVictoryCredits();
			// Credits follow the same rule as points.
			if (credits != null && credits > 0) {
				getCreditsLabel().setLabelNumber(credits);
			} else {
				getCreditsLabel().setVisibility(View.GONE);
			}
		}
		
	}

}
