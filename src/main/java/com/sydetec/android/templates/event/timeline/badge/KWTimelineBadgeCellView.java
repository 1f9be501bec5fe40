/*
 * Renders one badge entry of an event timeline. The title and status icon depend on whether the
 * badge was caught, and the trigger time is shown as a short clock time. A points label appears
 * only for caught badges that are worth points. The constructor inflates the layout, looks up the
 * child views and calls updateView. updateView reads everything from the current timeline object,
 * so it can repaint a reused cell. For caught badges the pin artwork loads asynchronously, and the
 * bottom area is shown only after the load succeeds.
 */
package com.sydetec.android.templates.event.timeline.badge;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sydetec.android.components.text.KwTextView;
import com.sydetec.android.sdk.managers.PictureManager;
import com.sydetec.android.sdk.managers.PictureManagerListener;
import com.sydetec.android.sdk.model.Badge;
import com.sydetec.android.sdk.model.BadgeTemplate;
import com.sydetec.android.sdk.ui.IllustratedLabel;
import com.sydetec.android.templates.R;
import com.sydetec.android.templates.event.timeline.KWTimelineCellView;
import com.sydetec.android.templates.event.timeline.KWTimelineObjectInterface;

import java.text.SimpleDateFormat;

public class KWTimelineBadgeCellView extends KWTimelineCellView {
    private ImageView badgeStatus;
    private ImageView badgeBackgroundImageView;
    private ImageView badgeImageView;
    private KwTextView badgeTitle;
    private KwTextView badgeSubtitle;
    private IllustratedLabel pointsLabel;
    private KwTextView  badgeTime;
    private RelativeLayout bottomView;

    /**
     * Prevents the background drawable from being applied again on every update. Nothing in this
     * class resets it, so once a caught badge has set the background, it stays for the life of the
     * view.
     */
    private boolean backgroundSet;

    public KWTimelineBadgeCellView(Context context, KWTimelineObjectInterface timelineObject) {
        super(context, timelineObject);
        inflate(context, R.layout.kw_timeline_badge_cell_view, this);
        badgeStatus = (ImageView) findViewById(R.id.kw_timeline_badge_status_imageview);
        badgeBackgroundImageView = (ImageView) findViewById(R.id.kw_timeline_badge_cell_background);
        badgeImageView = (ImageView) findViewById(R.id.kw_timeline_badge_image);
        badgeTitle = (KwTextView) findViewById(R.id.kw_timeline_badge_title_textview);
        badgeSubtitle = (KwTextView) findViewById(R.id.kw_timeline_badge_subtitle_textview);
        pointsLabel = (IllustratedLabel) findViewById(R.id.kw_timeline_badge_cell_points_label);
        badgeTime = (KwTextView) findViewById(R.id.kw_timeline_badge_time);
        bottomView = (RelativeLayout) findViewById(R.id.kw_timeline_badge_bottom_view);
        backgroundSet = false;
        updateView();
    }

    @Override
    public void updateView() {
        // The timeline object must be a KWTimelineBadgeObject; any other type makes this cast
        // throw a ClassCastException.
        Badge badge = ((KWTimelineBadgeObject) getTimelineObject()).getBadge();
        boolean caughtBadge = badge.getHasBeenCaughtSafe();

        badgeTitle.setText(caughtBadge ? R.string.kw_timeline_badge_cell_caught_title : R.string.kw_timeline_badge_cell_missed_title);
        badgeStatus.setImageResource(caughtBadge ? R.drawable.sydetec_timeline_badge_caught_icon : R.drawable.sydetec_timeline_badge_missed_icon);

        /** datetime **/
        SimpleDateFormat justTimeFormat = new SimpleDateFormat("h:mma");
        // The pattern "h:mma" gives for example "3:05PM", which the replacements shorten to
        // "3:05p". The am/pm text comes from the default locale, so the replacements only shorten
        // it where that text is "AM" or "PM".
        String dateString = justTimeFormat.format(getTimelineObject().getDate()).replace("AM","a").replace("PM", "p");
        badgeTime.setText(dateString);

        badgeSubtitle.setVisibility(VISIBLE);

        badgeSubtitle.setText(badge.getFullTitle());

        int points = badge.getGameTemplate().getPointsSafe();
        // Points are shown only when they are nonzero and the badge was caught. For example, a
        // missed badge worth 10 points hides the label.
        if (points != 0 && caughtBadge) {
            pointsLabel.setLabelNumber(points);
            pointsLabel.setVisibility(View.VISIBLE);
        } else {
            pointsLabel.setVisibility(View.GONE);
        }

        if (caughtBadge) {

            if (!backgroundSet) {
                badgeBackgroundImageView.setImageResource(R.drawable.sydetec_timeline_badge_cell_background);
                backgroundSet = true ;
            }

            // A transparent color is used both for an empty URI and for a failed load, so neither
            // case draws a visible placeholder.
            PictureManager pictureManager = PictureManager.builder()
                    .showImageForEmptyUri(android.R.color.transparent)
                    .showImageOnFail(android.R.color.transparent)
                    .build();

            // The template is cast to BadgeTemplate for its pin artwork. The callbacks run when
            // loading ends: a finished load shows the bottom view, while an error or a
            // cancellation hides it.
            pictureManager.displayImage(((BadgeTemplate) badge.getGameTemplate()).getPinArtwork(), badgeImageView, new PictureManagerListener() {
                @Override
                public void onError(PictureManager pictureManager, String imageUri) {
                    bottomView.setVisibility(View.GONE);
                }

                @Override
                public void onFinish(PictureManager pictureManager, String imageUri, Bitmap img) {
                    bottomView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onCancelled(PictureManager pictureManager, String imageUri) {
                    bottomView.setVisibility(View.GONE);
                }
            });


        } else {
            // A missed badge never shows the bottom view and never starts an image load.
            bottomView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the kw_hide_user_credits flag from resources on each call. Because the method is
     * protected, a subclass can override it.
     */
    protected boolean hideUserCredits() {
        return getResources().getBoolean(R.bool.kw_hide_user_credits);
    }
}
