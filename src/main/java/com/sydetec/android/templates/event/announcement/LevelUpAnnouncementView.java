/*
 * Shows a level-up announcement with a row of five stars that fill in one at a time. inflate
 * builds the layout, sizes it for tablets and makes every star invisible. populate then copies a
 * UserLevel's grade image, texts and progress into the view. revealToUser reads that progress and
 * plays one fade-and-pop animation per earned star in sequence, with a sound as each star
 * finishes. There are no points or credits labels, so both label getters return null.
 */
package com.sydetec.android.templates.event.announcement;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.model.UserLevel;
import com.sydetec.android.sdk.ui.IllustratedLabel;
import com.sydetec.android.templates.R;
import com.sydetec.android.utils.DrawableUtils;
import com.sydetec.android.utils.SoundUtils;

import java.util.ArrayList;
import java.util.List;

public class LevelUpAnnouncementView extends BaseAnnouncementView {

    /**
     * Length in milliseconds of one star's animation. Stars play one after another, so a progress
     * of 2 reveals three stars over 1500 ms.
     */
    private static final int STAR_ANIMATION_DURATION = 500;

    /**
     * Set only by populate. Until then it is 0, so revealToUser still reveals the first star.
     */
    private int progress;

    /**
     * Filled by inflate in index order 0 to 4. revealToUser relies on this order to light stars
     * from left to right.
     */
    private View[] stars;

    public LevelUpAnnouncementView(final Context context) {
        super(context);
    }

    public LevelUpAnnouncementView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public LevelUpAnnouncementView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void inflate() {
        super.inflate();

        inflate(getContext(), R.layout.kw_announcement_level_up, this);

        // On tablets the content box is sized from SCREEN_WIDTH. For example, a width of 1400
        // gives a 1000 by 1166 pixel box.
        if (getResources().getBoolean(R.bool.kw_is_tablet)) {
            findViewById(R.id.announcement_content).setLayoutParams(
                    new RelativeLayout.LayoutParams((int) (SCREEN_WIDTH / 1.4f), (int) (SCREEN_WIDTH / 1.2f)));
        }

        DrawableUtils.fixBackgroundRepeat(findViewById(R.id.announcement_dashed_line));

        stars = new View[] { findViewById(R.id.level_up_star_on_0), findViewById(R.id.level_up_star_on_1),
                findViewById(R.id.level_up_star_on_2), findViewById(R.id.level_up_star_on_3),
                findViewById(R.id.level_up_star_on_4)};

        // we need to hide the stars
        for (final View star : stars) {
            // A zero-duration alpha animation makes each star fully transparent. The 0-to-1 fade
            // in revealToUser is then the only thing that shows it.
            final ObjectAnimator hide = ObjectAnimator.ofFloat(star, "alpha", 0);
            hide.setDuration(0);
            hide.start();
        }
    }

    @Override
    public ImageView getHeaderImageView() {
        return (ImageView) findViewById(R.id.announcement_header_image);
    }

    @Override
    public void setOnShareClickListener(final View.OnClickListener shareListener) {
        findViewById(R.id.announcement_payout_facebook_share_button).setOnClickListener(shareListener);
    }

    @Override
    public void setHeaderMessage(final String message) {
        final TextView scotchText = (TextView) findViewById(R.id.announcement_tape_label);
        scotchText.setText(message);
    }

    /**
     * Callers of the base label getters must handle null for this view.
     */
    @Override
    public IllustratedLabel getPointsLabel() {
        // no points
        return null;
    }

    @Override
    public IllustratedLabel getCreditsLabel() {
        // no credits
        return null;
    }

    public void setLevelUpDescription(final String title) {
        final TextView descriptionText = (TextView) findViewById(R.id.announcement_description_text);
        descriptionText.setText(title);
    }

    public void populate(final UserLevel level) {
        // A null level leaves the header, texts and progress unchanged.
        if (level != null) {
            final int gradeImage = DrawableUtils.getLevelUpGradeImageResouce(getResources(), level);

            getHeaderImageView().setImageResource(gradeImage);

            setTitle(getResources().getString(R.string.kw_announcement_level_up_title));
            setHeaderMessage(getResources().getString(R.string.kw_announcement_level_up_scotch_tape, level.getLevelTitle()));
            setLevelUpDescription(level.getLevelUpMessage());

            progress = level.progress;
        }
    }

    public void revealToUser() {
        // A negative progress, or one above the number of stars, shows no stars at all. A progress
        // equal to 5 passes this check, and the loop then caps it at the five stars that exist.
        if (progress < 0 || progress > stars.length) return;

        final AnimatorSet fullSet = new AnimatorSet();

        final List<Animator> animators = new ArrayList<Animator>(stars.length);
        for (int i = 0; i < stars.length; i++) {
            // Indices up to and including progress are animated. Progress 0 reveals one star and
            // progress 4 reveals all five.
            if (i > progress) break;

            final AnimatorSet set = new AnimatorSet();

            final ObjectAnimator show = ObjectAnimator.ofFloat(stars[i], "alpha", 0, 1);

            final ObjectAnimator starX = ObjectAnimator.ofFloat(stars[i], "scaleX", 0, 1);
            final ObjectAnimator starY = ObjectAnimator.ofFloat(stars[i], "scaleY", 0, 1);

            // The overshoot interpolator lets the scale pass 1 briefly before settling, which
            // gives each star a pop.
            starX.setInterpolator(new OvershootInterpolator());
            starY.setInterpolator(new OvershootInterpolator());

            show.setDuration(STAR_ANIMATION_DURATION);
            starX.setDuration(STAR_ANIMATION_DURATION);
            starY.setDuration(STAR_ANIMATION_DURATION);

            set.playTogether(show, starX, starY);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(final Animator animation) {
                }

                @Override
                public void onAnimationEnd(final Animator animation) {
                    // This listener is attached to each star's set, so the sound plays once per
                    // revealed star as it finishes.
                    SoundUtils.playSound(Sydetec.getSharedInstance().getContext(), R.raw.kw_level_up_stars);
                }

                @Override
                public void onAnimationCancel(final Animator animation) {
                }

                @Override
                public void onAnimationRepeat(final Animator animation) {
                }
            });
            animators.add(set);
        }

        if (animators.size() > 0) {
            // The per-star sets run one after another, never together, so the stars fill in left
            // to right.
            fullSet.playSequentially(animators);
            fullSet.start();
        }
    }
}
