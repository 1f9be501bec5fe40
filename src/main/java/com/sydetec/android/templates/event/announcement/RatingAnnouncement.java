/*
 * Announces a submitted rating and can share it to Facebook. The rating is either passed in
 * directly or reloaded from the DAO by the id stored in a Bundle by _writeToBundle. It builds a
 * RatingAnnouncementView, always plays the "correct" sound when revealed, and on share logs
 * analytics before posting the template's artwork and congratulation text.
 */
package com.sydetec.android.templates.event.announcement;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.sydetec.android.components.sharing.SharingInfo;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.SydetecUtils;
import com.sydetec.android.sdk.analytics.base.Analytics;
import com.sydetec.android.sdk.managers.AbstractPictureManagerListener;
import com.sydetec.android.sdk.managers.PictureManager;
import com.sydetec.android.sdk.model.Rating;
import com.sydetec.android.templates.R;
import com.sydetec.android.templates.SocialHub;
import com.sydetec.android.utils.SoundUtils;

import java.util.HashMap;
import java.util.Map;

public class RatingAnnouncement extends BaseAnnouncement {

    /**
     * The class name is joined directly to the suffix, with no separator, to form the bundle key.
     */
    private static final String BUNDLE_KEY_RATING_ID = RatingAnnouncement.class.getName().concat("BUNDLE_KEY.RATING_ID");

    private Rating rating;

    public RatingAnnouncement(final Bundle from) {
        super(from);

        // With a null bundle the rating stays null, which populate accepts.
        if (from != null) {
            final String ratingId = from.getString(BUNDLE_KEY_RATING_ID);
            rating = Sydetec.getSharedInstance().getDaoSession().getRatingDao().load(ratingId);
        }
    }

    public RatingAnnouncement(final Rating rating) {
        super(null);

        this.rating = rating;
    }

    @Override
    protected BaseAnnouncementView _createAnnouncementView(final Context context) {
        final RatingAnnouncementView ratingView = new RatingAnnouncementView(context);
        ratingView.populate(rating);
        return ratingView;
    }

    @Override
    protected void _announcementRevealedToUser() {
        // A rating has no right or wrong answer here, so the reveal always plays the positive
        // sound.
        SoundUtils.playSound(Sydetec.getSharedInstance().getContext(), R.raw.kw_response_correct);
    }

    @Override
    protected void _writeToBundle(final Bundle dest) {
        // Nothing is written when there is no rating, so a later restore reads no id.
        if (rating != null) {
            dest.putString(BUNDLE_KEY_RATING_ID, rating.getIdentifier());
        }
    }

    @Override
    public void shareToFacebook(final Activity activity) {
        // Analytics are logged before the artwork request, and sharing waits for onFinish to
        // deliver the bitmap.
        sendAnalytics();

        PictureManager.getDefault().loadImage(rating.getRatingTemplate().getArtwork(), new AbstractPictureManagerListener() {
            @Override
            public void onFinish(final PictureManager manager, final String uri, final Bitmap bitmap) {
                // Null is passed where QuestionAnnouncement passes the user's chosen answer, so
                // only the event and the template are substituted.
                final String messageString = SydetecUtils.getReplacedString(rating.getRatingTemplate().getSharingCongratsText(),
                        rating.getEvent(), rating.getRatingTemplate(), null);

                final SharingInfo sharingInfo = new SharingInfo(messageString, bitmap, activity);

                SocialHub.share(SocialHub.SharingService.Facebook, SocialHub.SharingSource.RatingAnswered, sharingInfo);
            }
        });
    }

    private void sendAnalytics() {

        final Map<String, String> analyticsInfo = new HashMap<String, String>();
        analyticsInfo.put("title", rating.getFullTitle());
        analyticsInfo.put("rating_id", rating.getIdentifier());
        analyticsInfo.put("template_id", rating.getGameTemplateId());
        // The analytics map holds only strings, so the rating value is converted to text.
        analyticsInfo.put("rating_value", String.valueOf(rating.getRatingValueSafe()));

        Analytics.getInstance().logEvent("rating.result", "share", analyticsInfo);
    }
}
