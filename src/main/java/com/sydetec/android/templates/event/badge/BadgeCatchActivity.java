/*
 * Runs a full-screen mini-game in which a badge image flies across the screen and the user must
 * tap it before the flight ends. Callers start it through launchBadgeGame, which passes badge,
 * event and image extras and raises a static "playing" flag that onDestroy clears. onCreate loads
 * the badge, event and image, then calls launchCatchMeAnimation once the image is loaded or the
 * layout is measured. That method chains one AnimatorSet of flight, tap, pow, halo, shelf and drop
 * steps, and the final drop reports a catch through badgeGameCompleted. A flight that ends without
 * a tap either reports a miss or restarts, depending on canLose.
 */
package com.sydetec.android.templates.event.badge;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydetec.android.components.animations.AbstractSydetecAnimatorListener;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.analytics.base.Analytics;
import com.sydetec.android.sdk.analytics.base.AnalyticsActivity;
import com.sydetec.android.sdk.managers.AbstractPictureManagerListener;
import com.sydetec.android.sdk.managers.PictureManager;
import com.sydetec.android.sdk.model.Badge;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.sdk.timeline.EventRealTimeController;
import com.sydetec.android.templates.R;
import com.sydetec.android.utils.AnalyticsTools;
import com.sydetec.android.utils.AnimationUtils;
import com.sydetec.android.utils.SoundUtils;

public class BadgeCatchActivity extends AnalyticsActivity {

    /**
     * Request code that launchBadgeGame passes to startActivityForResult.
     */
    public static final int REQUEST_CODE = 100;
    /**
     * Extra keys are the class's simple name followed by a suffix, so they do not clash with other
     * extras in the same Intent.
     */
    public static final String KEY_CAN_LOSE = BadgeCatchActivity.class.getSimpleName()
            .concat("EXTRAS.CAN_LOSE");
    public static final String KEY_IMAGE_URI = BadgeCatchActivity.class.getSimpleName()
            .concat("EXTRAS.IMAGE_URI");
    public static final String KEY_BADGE_ID = BadgeCatchActivity.class.getSimpleName()
            .concat("EXTRAS.BADGE_ID");
    public static final String KEY_EVENT_ID = BadgeCatchActivity.class.getSimpleName()
            .concat("EXTRAS.EVENT_ID");
    /**
     * Static, so it is shared by every instance: launchBadgeGame sets it, onDestroy clears it, and
     * canLaunchBadgeGame reads it to stop a second game from starting while one is open.
     */
    private static Boolean isPlayingNow = false;
    /**
     * onCreate overwrites this from KEY_CAN_LOSE and defaults to true when the extra is absent, so
     * this false initializer does not decide behaviour.
     */
    private boolean canLose = false;
    private ViewGroup catchMeLayout = null;
    private ImageView catchMeImage = null;
    private TextView catchMePow = null;
    private ImageView catchMeHalo = null;
    private ImageView catchMeShelf = null;
    /**
     * Side length in pixels of the square badge image. It is used for the manual hit test, the
     * centering math, the shelf target and placing the pow text.
     */
    private int catchMeWidthHeight = 0;
    /**
     * Set when the user taps the badge or when the final drop ends; launchCatchMeAnimation resets
     * it for each new flight.
     */
    private boolean imageHasBeenTapped = false;
    /**
     * True only while the x flight animator runs, as set by xyAnimatorListener; the pre-API-11
     * touch test depends on it.
     */
    private boolean animationIsRunning = false;
    /**
     * Flight animators for the current attempt. A relaunch replaces them, and imageHasBeenTapped
     * reads their current values.
     */
    private ObjectAnimator xAnim = null;
    private ObjectAnimator yAnim = null;
    /**
     * Outermost set of the current attempt. It is kept so a missed flight can cancel the whole
     * chain before the post-catch steps run.
     */
    private AnimatorSet coreAnimatorSet = null;
    private Event event = null;
    private EventRealTimeController eventRealTimeController = null;

    /**
     * Stays null when no badge id extra was supplied; it is handed as-is to the real-time
     * controller.
     */
    private Badge badge = null;

    /**
     * Builds the Intent, starts the game for a result, then marks a game as in progress until this
     * activity is destroyed.
     */
    public static final void launchBadgeGame(Activity activity, Badge badge, String imageURI, boolean canLose) {
        Intent intent = getIntent(activity, badge, imageURI, canLose);
        activity.startActivityForResult(intent, REQUEST_CODE);
        synchronized (isPlayingNow) {
            isPlayingNow = true;
        }
    }

    /**
     * badge must not be null, because its identifier is read directly. The event id extra is added
     * only when the badge has an event, which in turn decides whether onCreate sets up a real-time
     * controller.
     */
    public static final Intent getIntent(Context context, Badge badge, String imageURI,
            boolean canLose) {
        Intent intent = new Intent(context, BadgeCatchActivity.class);
        intent.putExtra(KEY_CAN_LOSE, canLose);
        intent.putExtra(KEY_IMAGE_URI, imageURI);
        intent.putExtra(KEY_BADGE_ID, badge.getIdentifier());
        if (badge.getEvent() != null) {
            intent.putExtra(KEY_EVENT_ID, badge.getEvent().getIdentifier());
        }
        return intent;
    }

    /**
     * Returns false from launchBadgeGame until onDestroy of the launched game.
     */
    public static boolean canLaunchBadgeGame() {
        synchronized (isPlayingNow) {
            return !isPlayingNow;
        }
    }

    /**
     * Empty on purpose: the back key does nothing, so the game ends only through
     * badgeGameCompleted or an image load error.
     */
    @Override
    public void onBackPressed() {
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kw_badge_catch);

        // Tablets are locked to landscape and phones to portrait, so the display size read later
        // matches the layout.
        if (AnalyticsTools.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        catchMeLayout = (ViewGroup) findViewById(R.id.gameplay_catch_me_part_layout);
        catchMeImage = (ImageView) findViewById(R.id.gameplay_catch_me_part_image);
        catchMeWidthHeight = getResources().getDimensionPixelSize(
                R.dimen.kw_badge_catch_badge_width_height);
        catchMePow = (TextView) findViewById(R.id.gameplay_catch_me_pow);
        catchMeHalo = (ImageView) findViewById(R.id.gameplay_catch_me_halo);
        catchMeShelf = (ImageView) findViewById(R.id.gameplay_catch_me_shelf);

        // Missing extra defaults to true, meaning a missed flight ends the game rather than
        // repeating.
        canLose = getIntent().getExtras().getBoolean(KEY_CAN_LOSE, true);

        String badgeId = getIntent().getExtras().getString(KEY_BADGE_ID);
        if (badgeId != null) {
            badge = Sydetec.getSharedInstance().getDaoSession().getBadgeDao().load(badgeId);
        } else {
            badge = null;
        }

        String eventId = getIntent().getExtras().getString(KEY_EVENT_ID);
        if (eventId != null) {
            event = Sydetec.getSharedInstance().getDaoSession().getEventDao().load(eventId);
        } else {
            event = null;
        }

        final String uri = getIntent().getStringExtra(KEY_IMAGE_URI);

        // A non-empty URI is loaded asynchronously; the flight starts only after the bitmap
        // arrives, and a failed load closes the game without reporting a result.
        if (uri != null && uri.length() > 0) {
            PictureManager.getDefault().loadImage(uri, new AbstractPictureManagerListener() {
                @Override
                public void onError(PictureManager manager, String uri) {
                    finish();
                }

                @Override
                public void onFinish(PictureManager manager, String uri, Bitmap bitmap) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        catchMeImage.setBackground(new BitmapDrawable(getResources(), bitmap));
                    } else {
                        catchMeImage.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                    }

                    launchCatchMeAnimation();
                }
            });
        } else {
            // Without a URI a bundled image is used. The animation waits for the first global
            // layout so that the shelf's size and screen position are known when
            // launchCatchMeAnimation reads them.
            catchMeImage.setBackgroundResource(R.drawable.sydetec_common_badge_tapme);

            catchMeLayout.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        }

        // A badge tied to an event must have a live real-time controller, because
        // badgeGameCompleted reports the result through it; a null controller is treated as a
        // misuse and fails fast.
        if (this.event != null) {
            eventRealTimeController = EventRealTimeController.getEventRealTimeControllerForEvent(
                    this.event, false);

            if (eventRealTimeController == null) {
                throw new IllegalStateException(
                        "GameFragment: EventRealTimeController cannot be null. You may get this question in a wrong way");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the shared flag so canLaunchBadgeGame allows the next game; finish() from
        // badgeGameCompleted leads here.
        synchronized (isPlayingNow) {
            isPlayingNow = false;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Float xLocation, yLocation;

        // Manual hit test, used only below API 11 where no click listener is installed, and only
        // during an untapped flight. The badge's current position is its top-left corner; for
        // example, at x 100 with a side of 80, a press counts when x is between 100 and 180 and y
        // is in the matching range.
        if (Build.VERSION.SDK_INT < 11 && animationIsRunning && !imageHasBeenTapped) {
            xLocation = (Float) xAnim.getAnimatedValue();
            yLocation = (Float) yAnim.getAnimatedValue();

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                float x = event.getX();
                float y = event.getY();

                if (x >= xLocation && x <= (xLocation + catchMeWidthHeight) && y >= yLocation
                        && y <= (yLocation + catchMeWidthHeight)) {
                    imageHasBeenTapped();
                }
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Removes itself on the first call, so the layout path starts the animation only once even
     * though global layout fires repeatedly.
     */
    private ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            catchMeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            launchCatchMeAnimation();
        }
    };
    /**
     * Attached only to xAnim, which runs alongside yAnim, so it stands for the whole flight.
     */
    private final Animator.AnimatorListener xyAnimatorListener = new Animator.AnimatorListener() {
        private boolean animationCanceled = false;

        @Override
        public void onAnimationStart(Animator animation) {
            // Reset on each start because the listener object is reused by every relaunched
            // flight.
            animationCanceled = false;

            animationIsRunning = true;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Animator calls onAnimationEnd after onAnimationCancel as well, so the cancel flag is
            // what tells a tap (cancelled) apart from a flight that simply ran out (missed).
            animationIsRunning = false;

            if (!animationCanceled) {
                // Missed flight: the rest of the chain is cancelled so the catch, shelf and
                // completion steps never run.
                coreAnimatorSet.cancel();

                if (catchMePow != null) {
                    catchMePow.setVisibility(View.INVISIBLE);
                }

                // Either report a miss and close, or start a fresh flight and let the user try
                // again.
                if (canLose) {
                    badgeGameCompleted(false);
                } else {
                    launchCatchMeAnimation();
                }
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            animationCanceled = true;
        }
    };

    /**
     * Builds and starts one attempt as a single nested AnimatorSet. Each stage wraps the previous
     * one with play(previous).before(next), so the stages run strictly in the order they are built
     * here.
     */
    private void launchCatchMeAnimation() {
        int animationDuration = getResources().getInteger(R.integer.badge_flying_duration);

        runOnUiThread(new Runnable() {
            public void run() {
                SoundUtils.playSound(BadgeCatchActivity.this, R.raw.kw_trophy_flying);
            }
        });

        imageHasBeenTapped = false;

        catchMeLayout.setVisibility(View.VISIBLE);

        @SuppressWarnings("deprecation")
        Display display = getWindowManager().getDefaultDisplay();
        int displayWidth = display.getWidth();
        int displayHeight = display.getHeight();
        // coord holds x start and end in its first two slots and y start and end in the last two,
        // for a badge of the given size on this display.
        int[] coord = AnimationUtils.getAnimationCoordinate(displayWidth, displayHeight, catchMeWidthHeight,
                catchMeWidthHeight);

        catchMeImage.setVisibility(View.VISIBLE);

        xAnim = ObjectAnimator.ofFloat(catchMeImage, "x", new float[] {
                coord[0], coord[1]
        });
        yAnim = ObjectAnimator.ofFloat(catchMeImage, "y", new float[] {
                coord[2], coord[3]
        });

        xAnim.setDuration(animationDuration);
        yAnim.setDuration(animationDuration);

        // Returns input times e raised to the distance from the halfway point, for example 0 at 0,
        // 0.32 at 0.25, 0.5 at 0.5 and about 1.65 at 1. The badge therefore starts fast, slows
        // near the middle and overshoots the end point by about 65 percent of the travel.
        Interpolator interpolator = new Interpolator() {
            public float getInterpolation(float input) {
                double distanceFromHalfway;
                float result;

                distanceFromHalfway = Math.abs(0.5f - input);
                result = (float) (input * Math.exp(distanceFromHalfway));

                return result;
            }
        };

        xAnim.setInterpolator(interpolator);
        yAnim.setInterpolator(interpolator);

        xAnim.addListener(xyAnimatorListener);

        // From API 11 a click listener catches the tap; older versions use the test in
        // onTouchEvent instead.
        if (Build.VERSION.SDK_INT >= 11) {
            catchMeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageHasBeenTapped();
                }
            });
        }

        AnimatorSet xyAnimSet = new AnimatorSet();
        xyAnimSet.play(xAnim).with(yAnim);

        // Press feedback after the flight ends (after a tap, the cancelled flight counts as
        // ended): 100 ms shrink to 80 percent with the tap sound, then 100 ms back to full size.
        ObjectAnimator tapScaleXAnimDown = ObjectAnimator.ofFloat(catchMeImage, "scaleX",
                new float[] {
                        1f, 0.8f
                });
        tapScaleXAnimDown.setDuration(100);
        ObjectAnimator tapScaleYAnimDown = ObjectAnimator.ofFloat(catchMeImage, "scaleY",
                new float[] {
                        1f, 0.8f
                });
        tapScaleYAnimDown.setDuration(100);

        ObjectAnimator tapScaleXAnimUp = ObjectAnimator.ofFloat(catchMeImage, "scaleX",
                new float[] {
                        0.8f, 1f
                });
        tapScaleXAnimUp.setDuration(100);
        ObjectAnimator tapScaleYAnimUp = ObjectAnimator.ofFloat(catchMeImage, "scaleY",
                new float[] {
                        0.8f, 1f
                });
        tapScaleYAnimUp.setDuration(100);

        tapScaleXAnimDown.addListener(new AbstractSydetecAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                SoundUtils.playSound(BadgeCatchActivity.this, R.raw.kw_trophy_tap);
            }
        });

        AnimatorSet tapSet = new AnimatorSet();
        tapSet.play(xyAnimSet).before(tapScaleXAnimDown);
        tapSet.play(tapScaleXAnimDown).with(tapScaleYAnimDown);
        tapSet.play(tapScaleXAnimUp).after(tapScaleXAnimDown);
        tapSet.play(tapScaleXAnimUp).with(tapScaleYAnimUp);

        // The pow text grows eightfold over 500 ms while fading out in the second half (250 ms
        // delay, 250 ms fade). It is made visible when its scale starts, at the spot
        // imageHasBeenTapped chose.
        ObjectAnimator powScaleXAnim = ObjectAnimator.ofFloat(catchMePow, "scaleX", new float[] {
                1f, 8f
        });
        ObjectAnimator powScaleYAnim = ObjectAnimator.ofFloat(catchMePow, "scaleY", new float[] {
                1f, 8f
        });
        ObjectAnimator powAlphaAnim = ObjectAnimator.ofFloat(catchMePow, "alpha", new float[] {
                1f, 0f
        });
        powAlphaAnim.setDuration(250);
        powAlphaAnim.setStartDelay(250);
        powScaleXAnim.setDuration(500);
        powScaleYAnim.setDuration(500);

        powScaleYAnim.addListener(new AbstractSydetecAnimatorListener() {
            public void onAnimationStart(android.animation.Animator animation) {
                catchMePow.setVisibility(View.VISIBLE);
            };
        });

        AnimatorSet powAnimSet = new AnimatorSet();
        powAnimSet.play(tapSet).before(powAlphaAnim);
        powAnimSet.play(powAlphaAnim).with(powScaleYAnim);
        powAnimSet.play(powAlphaAnim).with(powScaleXAnim);

        // Prepare catchMeImage to be centered
        int xCenter = (displayWidth / 2) - (catchMeWidthHeight / 2);
        int yCenter = (displayHeight / 2) - (catchMeWidthHeight / 2);

        ObjectAnimator centeringX = ObjectAnimator.ofFloat(catchMeImage, "x", new float[] {
                xCenter
        });
        centeringX.setDuration(400);
        centeringX.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator centeringY = ObjectAnimator.ofFloat(catchMeImage, "y", new float[] {
                yCenter
        });
        centeringY.setDuration(400);
        centeringY.setInterpolator(new DecelerateInterpolator());

        AnimatorSet centeringSet = new AnimatorSet();
        centeringSet.play(powAnimSet).before(centeringX);
        centeringSet.play(centeringX).with(centeringY);

        // Rotate the halo (and be sure it appears only in the final animation)
        ObjectAnimator haloRotate = ObjectAnimator.ofFloat(catchMeHalo, "rotation", new float[] {
                100
        });
        haloRotate.setDuration(1600);
        haloRotate.addListener(new AbstractSydetecAnimatorListener() {
            public void onAnimationStart(android.animation.Animator animation) {
                catchMeHalo.setVisibility(View.VISIBLE);
            };
        });
        ObjectAnimator haloAlphaIn = ObjectAnimator.ofFloat(catchMeHalo, "alpha", new float[] {
                0f, 1f
        });
        haloAlphaIn.setDuration(200);
        ObjectAnimator haloAlphaOut = ObjectAnimator.ofFloat(catchMeHalo, "alpha", new float[] {
                1f, 0f
        });
        haloAlphaOut.setDuration(200);
        haloAlphaOut.setStartDelay(1400);
        haloAlphaOut.addListener(new AbstractSydetecAnimatorListener() {
            public void onAnimationEnd(android.animation.Animator animation) {
                catchMeHalo.setVisibility(View.INVISIBLE);
            };
        });

        AnimatorSet haloSet = new AnimatorSet();
        haloSet.play(centeringSet).before(haloAlphaIn);
        haloSet.play(haloAlphaIn).with(haloRotate);
        haloSet.play(haloAlphaIn).with(haloAlphaOut);

        // Make the shelf suddenly come up
        ObjectAnimator shelfUp = ObjectAnimator.ofFloat(catchMeShelf, "translationY", new float[] {
                50, 0
        });
        shelfUp.setDuration(600);
        shelfUp.setInterpolator(new BounceInterpolator());
        shelfUp.addListener(new AbstractSydetecAnimatorListener() {
            public void onAnimationStart(android.animation.Animator animation) {
                catchMeShelf.setVisibility(View.VISIBLE);
                SoundUtils.playSound(BadgeCatchActivity.this, R.raw.kw_trophy_shelf_up);
            };
        });

        AnimatorSet shelfSet = new AnimatorSet();
        shelfSet.play(haloSet).before(shelfUp);

        // Calculate the final shelf position
        int shelfWidth = catchMeShelf.getWidth();
        int shelfHeight = catchMeShelf.getHeight();
        int[] shelfCoords = new int[2];
        catchMeShelf.getLocationOnScreen(shelfCoords);
        float finalX = shelfCoords[0] + (shelfWidth / 2) - (catchMeWidthHeight / 2);
        float finalY = shelfCoords[1] + (shelfHeight / 2) - (catchMeWidthHeight * 1.2f / 2);

        // Apply shelf position to catchMeImage with a subtle shrinking
        ObjectAnimator shrinkScaleXAnim = ObjectAnimator.ofFloat(catchMeImage, "scaleX",
                new float[] {
                        1f, 0.45f
                });
        shrinkScaleXAnim.setDuration(600);
        ObjectAnimator shrinkScaleYAnim = ObjectAnimator.ofFloat(catchMeImage, "scaleY",
                new float[] {
                        1f, 0.45f
                });
        shrinkScaleYAnim.setDuration(600);
        ObjectAnimator shrinkMoveXAnim = ObjectAnimator.ofFloat(catchMeImage, "x", new float[] {
                finalX
        });
        shrinkMoveXAnim.setDuration(700);
        ObjectAnimator shrinkMoveYAnim = ObjectAnimator.ofFloat(catchMeImage, "y", new float[] {
                finalY
        });
        shrinkMoveYAnim.setDuration(700);
        shrinkMoveYAnim.setInterpolator(new BounceInterpolator());

        shrinkMoveYAnim.addListener(new AbstractSydetecAnimatorListener() {
            public void onAnimationStart(android.animation.Animator animation) {
                SoundUtils.playSound(BadgeCatchActivity.this, R.raw.kw_trophy_on_the_shelf);
            };
        });

        AnimatorSet shrinkAndMoveSet = new AnimatorSet();
        shrinkAndMoveSet.play(shelfSet).before(shrinkScaleXAnim);
        shrinkAndMoveSet.play(shrinkScaleXAnim).with(shrinkScaleYAnim);
        shrinkAndMoveSet.play(shrinkScaleXAnim).with(shrinkMoveXAnim);
        shrinkAndMoveSet.play(shrinkScaleXAnim).with(shrinkMoveYAnim);

        // Apply quick up animation to shelf and catchMeImage
        ObjectAnimator quickUpShelf = ObjectAnimator.ofFloat(catchMeShelf, "translationY",
                new float[] {
                    -10
                });
        quickUpShelf.setDuration(50);
        quickUpShelf.setStartDelay(100);
        ObjectAnimator quickUpCatchMe = ObjectAnimator.ofFloat(catchMeImage, "y", new float[] {
                finalY - 10
        });
        quickUpCatchMe.setDuration(50);
        quickUpCatchMe.setStartDelay(100);

        AnimatorSet quickUpAnimSet = new AnimatorSet();
        quickUpAnimSet.play(shrinkAndMoveSet).before(quickUpShelf);
        quickUpAnimSet.play(quickUpShelf).with(quickUpCatchMe);

        // Drop the shelf and the badge together, then finish the game
        ObjectAnimator downShelf = ObjectAnimator.ofFloat(catchMeShelf, "translationY",
                new float[] {
                    220
                });
        downShelf.setDuration(200);
        downShelf.setInterpolator(new AccelerateInterpolator());
        downShelf.addListener(new AbstractSydetecAnimatorListener() {
            public void onAnimationStart(android.animation.Animator animation) {
                SoundUtils.playSound(BadgeCatchActivity.this, R.raw.kw_trophy_shelf_down);
            };

            public void onAnimationEnd(android.animation.Animator animation) {
                SoundUtils.playSound(BadgeCatchActivity.this, R.raw.kw_trophy_congrats);
                // The flags are set before completion so a late touch cannot start tap handling
                // again as the activity finishes.
                imageHasBeenTapped = true;
                animationIsRunning = false;
                badgeGameCompleted(true);
            };
        });

        ObjectAnimator downCatchMe = ObjectAnimator.ofFloat(catchMeImage, "y", new float[] {
                finalY - 10 + 220
        });
        downCatchMe.setDuration(200);
        downCatchMe.setInterpolator(new AccelerateInterpolator());

        AnimatorSet downSet = new AnimatorSet();
        downSet.play(quickUpAnimSet).before(downShelf);
        downSet.play(downShelf).with(downCatchMe);

        downSet.start();

        // Stored after start so that xyAnimatorListener can cancel this attempt when the flight is
        // missed.
        coreAnimatorSet = downSet;
    }

    /**
     * Places the pow text centered on the badge's current center, then cancels the flight. For
     * example, with the badge at x 300, a side of 200 and a pow of 100, the center is 400 and the
     * left margin is 350. The cast assumes the pow's parent is a RelativeLayout.
     */
    private void imageHasBeenTapped() {
        int badgeCenterX = ((Float) xAnim.getAnimatedValue()).intValue() + catchMeWidthHeight / 2;
        int badgeCenterY = ((Float) yAnim.getAnimatedValue()).intValue() + catchMeWidthHeight / 2;

        int powWidthHeight = getResources().getDimensionPixelSize(
                R.dimen.kw_badge_catch_pow_width_height);

        catchMePow.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams powParams = (RelativeLayout.LayoutParams) catchMePow
                .getLayoutParams();

        powParams.leftMargin = badgeCenterX - powWidthHeight / 2;
        powParams.topMargin = badgeCenterY - powWidthHeight / 2;

        catchMePow.setLayoutParams(powParams);

        // Cancelling marks the flight as cancelled in xyAnimatorListener, so the miss path is
        // skipped and the chained catch sequence continues from here.
        xAnim.cancel();
        yAnim.cancel();

        imageHasBeenTapped = true;
    }

    /**
     * Single exit point for both outcomes: analytics is logged only for a catch, the result goes
     * to the event's controller when one exists, and finish leads to onDestroy clearing the shared
     * flag.
     */
    public synchronized void badgeGameCompleted(boolean didCatch) {
        if (didCatch) {
            Analytics.getInstance().logEvent("badge", "catch", null);
        }

        if (eventRealTimeController != null) {
            eventRealTimeController.setBadgeCatchResult(badge, didCatch);
        }

        finish();
    }

    @Override
    public String getActivityName() {
        return "Badge flying";
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Logged on every start, so returning to the game from the background counts as another
        // fly event.
        Analytics.getInstance().logEvent("badge", "fly", null);
    }
}
