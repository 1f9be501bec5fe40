/*
 * A compound view that inflates the user_stats layout into itself and keeps references to the
 * points label and the percentage label. All three constructors call init, so the labels are found
 * however the view is created. Points go to the illustrated label, and a percentage, given either
 * as a fraction or as an integer, goes to the text label.
 */
package com.sydetec.android.templates.event.userstats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydetec.android.sdk.ui.IllustratedLabel;
import com.sydetec.android.templates.R;

public class UserStatsView extends RelativeLayout {

    /*
     * Constructors
     */

    public UserStatsView(Context context) {
        super(context);

        init();
    }

    public UserStatsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public UserStatsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /*
     * Private fields
     */
    private IllustratedLabel pointsLabel;
    private TextView percentLabel;

    /*
     * Private methods
     */
    private void init() {
        inflate(getContext(), R.layout.user_stats, this);

        pointsLabel = (IllustratedLabel) this.findViewById(R.id.user_stats_value_points_illustratedlabel);
        percentLabel = (TextView) this.findViewById(R.id.user_stats_value_rate_textview);
    }

    /*
     * Public methods
     */
    public void setPoints(Integer points) {
        pointsLabel.setLabelNumber(points);
    }

    public void setCredits(Integer credits) {
        // TODO
    }

    public void setPercent(float percent) {
        // Scales a fraction to percent and truncates it: 0.756 becomes about 75.6, which the cast
        // turns into 75.
        this.setPercent((int)(100.0f * percent));
    }

    public void setPercent(int percent) {
        // Values outside 0 to 100 are ignored and the label keeps its previous text, so a ratio of
        // 1.2 (120) changes nothing.
        if( percent >= 0 && percent <= 100 )
            percentLabel.setText(String.valueOf(percent));
    }

}
