/*
 * Runs a tap-the-flying-badge game for a caller that waits for a result. The static launcher puts
 * an image URI and a can-lose flag into the intent. onCreate loads that image, or a built-in
 * drawable, and once layout has run it builds one chained animation. The badge crosses the screen,
 * and a tap cancels only the two move animators, so the chain goes on to a squeeze, a pow burst,
 * centering, a halo, the shelf rising and the badge landing before both drop away and RESULT_OK is
 * returned. If the crossing ends untapped, its listener cancels the whole chain and either returns
 * RESULT_CANCELED or, when losing is off, starts a new flight.
 */
package com.sydetec.fanzone.tools.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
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

import com.facebook.Settings;
import com.sydetec.android.sdk.analytics.base.Analytics;
import com.sydetec.android.sdk.analytics.base.AnalyticsActivity;
import com.sydetec.android.sdk.managers.AbstractPictureManagerListener;
import com.sydetec.android.sdk.managers.PictureManager;
import com.sydetec.android.utils.SoundUtils;
import com.sydetec.apps.fanzone.R;
import com.sydetec.android.components.animations.AbstractSydetecAnimatorListener;
import com.sydetec.fanzone.tools.animation.SydetecAnimationUtils;
import com.sydetec.fanzone.tools.utils.SydetecAppUtils;

/**
 * Badge Flying animation.
 */
public class SydetecBadgeActivity extends AnalyticsActivity {

	
	@Override
	public String getActivityName() {
		return "Badge flying";
	}

	// =========================================================================
	// Constants
	// =========================================================================
	
	public static final int REQUEST_CODE = 100;
	/**
	 * Extra keys are prefixed with the simple class name, giving for example
	 * "SydetecBadgeActivityEXTRAS.CAN_LOSE".
	 */
	public static final String KEY_CAN_LOSE = SydetecBadgeActivity.class.getSimpleName()+"EXTRAS.CAN_LOSE";
	public static final String KEY_IMAGE_URI = SydetecBadgeActivity.class.getSimpleName()+"EXTRAS.IMAGE_URI";
	
	// =========================================================================
	// Fields
	// =========================================================================

	private boolean canLose = false;
	
	// =========================================================================
	// Animation View Attributes
	// =========================================================================
	private final int animationDuration = 3000;
	/**
	 * Parent of the badge; its tree observer tells when the first layout pass has happened.
	 */
	private ViewGroup catchMeLayout = null;
	private ImageView catchMeImage = null;
	/**
	 * Set by a tap and at the very end of the chain; the pre-Honeycomb touch test ignores touches
	 * once it is true.
	 */
	private boolean imageHasBeenTapped = false;
	/**
	 * Turned on when the crossing animator starts and off when it ends, so touches are only tested
	 * while the badge is in flight.
	 */
	private boolean animationIsRunning = false;
	/**
	 * Side length in pixels of the square badge, used for the hit box, the pow placement,
	 * centering and the shelf landing point.
	 */
	private int catchMeWidthHeight = 0;
	private TextView catchMePow = null;
	private ImageView catchMeHalo = null;
	private ImageView catchMeShelf = null;

	// =========================================================================
	// Start
	// =========================================================================

	public static final void launchBadgeGame(Activity activity, String imageURI, boolean canLose) {
		// REQUEST_CODE lets the caller's onActivityResult spot this game; it receives RESULT_OK on
		// a catch and RESULT_CANCELED on a loss.
		Intent intent = getIntent(activity, imageURI, canLose);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
	
	public static final Intent getIntent(Context context, String imageURI, boolean canLose) {
		Intent intent = new Intent(context, SydetecBadgeActivity.class);
		intent.putExtra(KEY_CAN_LOSE, canLose);
		intent.putExtra(KEY_IMAGE_URI, imageURI);
		return intent;
	}

	// =========================================================================
	// Override Methods
	// =========================================================================

	@Override
	public void onBackPressed() {
		// Taking the back key out.
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gameplay_catch_em);

		catchMeLayout = (ViewGroup) findViewById(R.id.gameplay_catch_me_part_layout);
		catchMeImage = (ImageView) findViewById(R.id.gameplay_catch_me_part_image);
		catchMePow = (TextView) findViewById(R.id.gameplay_catch_me_pow);
		catchMeHalo = (ImageView) findViewById(R.id.gameplay_catch_me_halo);
		catchMeShelf = (ImageView) findViewById(R.id.gameplay_catch_me_shelf);

		catchMeWidthHeight = getResources().getDimensionPixelSize(R.dimen.catch_em_badge_width_height);
		
		// Missing the can-lose key means losing is allowed (default true); getIntent(Context,
		// String, boolean) always sets it.
		canLose = getIntent().getExtras().getBoolean(KEY_CAN_LOSE, true);
		
		String uri = getIntent().getStringExtra(KEY_IMAGE_URI);
		// A null or empty URI falls back to the tutorial drawable and skips the network load.
		if (uri != null && uri.length()>0) {
			PictureManager.getDefault().loadImage(uri, new AbstractPictureManagerListener() {
				
				@Override
				public void onFinish(PictureManager mananger, String link, Bitmap bitmap) {
					// setBackground needs API 16, so older devices use the deprecated
					// setBackgroundDrawable with the same drawable.
					if (Build.VERSION.SDK_INT >= 16) {
						catchMeImage.setBackground(new BitmapDrawable(getResources(), bitmap));
					} else {
						catchMeImage.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
					}
					// Waits for the first layout pass so the shelf has its size and position.
					if (getWindow().getDecorView().getWidth() == 0) {
						// A decor width of 0 means no layout yet, so shelf size and screen
						// location would read as 0 and the landing point would be wrong.
						catchMeLayout.getViewTreeObserver().addOnGlobalLayoutListener(listener);
					} else {
						launchCatchMeAnimation();
					}
				}
				@Override
				public void onError(PictureManager mananger, String link) {
					// A failed image load ends the activity without setting a result.
					finish();
				}
			});			
		} else {
			catchMeImage.setBackgroundResource(R.drawable.tutorial_tapme);
			catchMeLayout.getViewTreeObserver().addOnGlobalLayoutListener(listener);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if ((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
				&& animationIsRunning && imageHasBeenTapped == false) {
			// The animated values are the badge's current top-left corner, so the hit box runs
			// from there to that corner plus catchMeWidthHeight.
			Float xLocation = (Float) xAnim.getAnimatedValue();
			Float yLocation = (Float) yAnim.getAnimatedValue();

			final int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				float x = event.getX();
				float y = event.getY();
				// Example: badge at x=100 with a side of 80 accepts a touch with x from 100 to
				// 180, and y likewise.
				if ((x >= xLocation) && (x <= (xLocation + catchMeWidthHeight))
						&& (y >= yLocation) && (y <= (yLocation + catchMeWidthHeight))) {
					imageHasBeenTapped();
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Once the view is laid out properly.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			// Removing itself first keeps later layout passes from starting another chain, for
			// example the one caused when the pow's margins change.
			catchMeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			launchCatchMeAnimation();
		}
	};

	// =========================================================================
	// Animations Methods
	// =========================================================================

	private ObjectAnimator xAnim = null;
	/**
	 * Created again on every launch; read by the tap code to find where the badge was hit.
	 */
	private ObjectAnimator yAnim = null;
	/**
	 * Outermost set of the chain, kept so an untapped crossing can cancel every stage that follows
	 * it.
	 */
	private AnimatorSet coreAnimatorSet = null;

	private void launchCatchMeAnimation() {
		Log.v("debug", SydetecBadgeActivity.class.getSimpleName() + ":launchCatchMeAnimation() started");

		// Posted to the UI thread because launchCatchMeAnimation is also entered from the picture
		// loader's callback.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SoundUtils.playSound(SydetecBadgeActivity.this, R.raw.trophy_flying);
			}
		});

		// Reset so a relaunch after an escaped badge accepts taps again.
		imageHasBeenTapped = false;

		catchMeLayout.setVisibility(View.VISIBLE);

		Display display = getWindowManager().getDefaultDisplay();
		int DISPLAY_WIDTH = display.getWidth();
		int DISPLAY_HEIGHT = display.getHeight();
		// The array holds start x, end x, start y and end y, in that order, as the two ofFloat
		// calls below read it.
		int[] coord = SydetecAnimationUtils.getAnimationCoordinate(DISPLAY_WIDTH, DISPLAY_HEIGHT, catchMeWidthHeight,
				catchMeWidthHeight);

		catchMeImage.setVisibility(View.VISIBLE);

		// Animate along XY
		xAnim = ObjectAnimator.ofFloat(catchMeImage, "x", coord[0], coord[1]);
		yAnim = ObjectAnimator.ofFloat(catchMeImage, "y", coord[2], coord[3]);
		xAnim.setDuration(animationDuration);
		yAnim.setDuration(animationDuration);

		// Progress is scaled by the exponential of its distance from halfway.
		Interpolator interpolator = new Interpolator() {
			@Override
			public float getInterpolation(float input) {
				double distanceFromHalfway = Math.abs(.5f - input);
				// Worked values: input 0 gives 0, 0.25 gives about 0.32, 0.5 gives 0.5 and 1 gives
				// about 1.65. The badge leaves fast, slows near halfway, then speeds up and ends
				// past coord[1] and coord[3].
				return (float) (input * Math.exp(distanceFromHalfway));
			}
		};
		xAnim.setInterpolator(interpolator);
		yAnim.setInterpolator(interpolator);
		// Only xAnim carries the listener; both move animators share one duration and
		// interpolator, so xAnim's end stands for the whole crossing.
		xAnim.addListener(xyAnimatorListener);

		/* On newer devices a clickListener on the catchMeImage catches the tap;
		 * on older devices the touch is caught in onTouchEvent() */
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			catchMeImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imageHasBeenTapped();
				}
			});
		}

		// =====================
		// First animation part
		// XY Animation
		// =====================
		AnimatorSet xyAnimSet = new AnimatorSet();
		// Each stage below is a new AnimatorSet that plays the previous set before its own
		// animators. The last set therefore holds the whole chain, and starting it runs everything
		// in order.
		xyAnimSet.play(xAnim).with(yAnim);

		// =====================
		// Second animation part
		// Scale tap animation
		// =====================
		ObjectAnimator tapScaleXAnimDown = ObjectAnimator.ofFloat(catchMeImage, "scaleX", 1.f, .8f);
		tapScaleXAnimDown.setDuration(100);
		ObjectAnimator tapScaleYAnimDown = ObjectAnimator.ofFloat(catchMeImage, "scaleY", 1.f, .8f);
		tapScaleYAnimDown.setDuration(100);

		ObjectAnimator tapScaleXAnimUp = ObjectAnimator.ofFloat(catchMeImage, "scaleX", .8f, 1.f);
		tapScaleXAnimUp.setDuration(100);
		ObjectAnimator tapScaleYAnimUp = ObjectAnimator.ofFloat(catchMeImage, "scaleY", .8f, 1.f);
		tapScaleYAnimUp.setDuration(100);

		tapScaleXAnimDown.addListener(new AbstractSydetecAnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				SoundUtils.playSound(SydetecBadgeActivity.this, R.raw.trophy_tap);
			}
		});

		AnimatorSet tapSet = new AnimatorSet();
		// Squeeze: after the crossing, the badge scales to 0.8 in 100 ms and back to 1 in another
		// 100 ms.
		tapSet.play(xyAnimSet).before(tapScaleXAnimDown);
		tapSet.play(tapScaleXAnimDown).with(tapScaleYAnimDown);
		tapSet.play(tapScaleXAnimUp).after(tapScaleXAnimDown);
		tapSet.play(tapScaleXAnimUp).with(tapScaleYAnimUp);

		// =====================
		// Third animation part
		// Pow
		// =====================
		ObjectAnimator powScaleXAnim = ObjectAnimator.ofFloat(catchMePow, "scaleX", 1.f, 8.f);
		ObjectAnimator powScaleYAnim = ObjectAnimator.ofFloat(catchMePow, "scaleY", 1.f, 8.f);
		ObjectAnimator powAlphaAnim = ObjectAnimator.ofFloat(catchMePow, "alpha", 1.f, 0.f);
		powAlphaAnim.setDuration(250);
		// The pow grows eightfold over 500 ms and fades out over the second 250 ms of that time.
		powAlphaAnim.setStartDelay(250);
		powScaleXAnim.setDuration(500);
		powScaleYAnim.setDuration(500);

		powScaleYAnim.addListener(new AbstractSydetecAnimatorListener() {
			public void onAnimationStart(Animator animation) {
				catchMePow.setVisibility(View.VISIBLE);
			}
		});

		AnimatorSet powAnimSet = new AnimatorSet();
		powAnimSet.play(tapSet).before(powAlphaAnim);
		powAnimSet.play(powAlphaAnim).with(powScaleYAnim);
		powAnimSet.play(powAlphaAnim).with(powScaleXAnim);

		// =====================
		// Fourth animation part
		// Centering
		// =====================
		int xCenter = DISPLAY_WIDTH / 2 - catchMeWidthHeight / 2;
		// Example: a 720-pixel-wide display with an 80-pixel badge gives xCenter = 360 - 40 = 320.
		int yCenter = DISPLAY_HEIGHT / 2 - catchMeWidthHeight / 2;

		// GOTO the center
		ObjectAnimator centeringX = ObjectAnimator.ofFloat(catchMeImage, "x", (float) xCenter);
		centeringX.setDuration(400);
		centeringX.setInterpolator(new DecelerateInterpolator());

		ObjectAnimator centeringY = ObjectAnimator.ofFloat(catchMeImage, "y", (float) yCenter);
		centeringY.setDuration(400);
		centeringY.setInterpolator(new DecelerateInterpolator());

		// Centering with XY
		AnimatorSet centeringSet = new AnimatorSet();
		centeringSet.play(powAnimSet).before(centeringX);
		centeringSet.play(centeringX).with(centeringY);

		// =====================
		// Fifth animation
		// Halo Animation
		// =====================
		ObjectAnimator haloRotate = ObjectAnimator.ofFloat(catchMeHalo, "rotation", 100);
		haloRotate.setDuration(1600);
		haloRotate.addListener(new AbstractSydetecAnimatorListener() {
			public void onAnimationStart(Animator animation) {
				catchMeHalo.setVisibility(View.VISIBLE);
			}
		});

		ObjectAnimator haloAlphaIn = ObjectAnimator.ofFloat(catchMeHalo, "alpha", 0, 1);
		haloAlphaIn.setDuration(200);

		ObjectAnimator haloAlphaOut = ObjectAnimator.ofFloat(catchMeHalo, "alpha", 1, 0);
		haloAlphaOut.setDuration(200);
		// The 1400 ms delay plus 200 ms fade ends the halo at 1600 ms, together with its rotation.
		haloAlphaOut.setStartDelay(1400);
		haloAlphaOut.addListener(new AbstractSydetecAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				catchMeHalo.setVisibility(View.INVISIBLE);
			}
		});

		// Set up the halo animation
		AnimatorSet haloSet = new AnimatorSet();
		haloSet.play(centeringSet).before(haloAlphaIn);
		haloSet.play(haloAlphaIn).with(haloRotate);
		haloSet.play(haloAlphaIn).with(haloAlphaOut);

		// =====================
		// Sixth animation
		// Shelf Animation
		// =====================
		ObjectAnimator shelfUp = ObjectAnimator.ofFloat(catchMeShelf, "translationY", 50, 0);
		shelfUp.setDuration(600);
		shelfUp.setInterpolator(new BounceInterpolator());
		shelfUp.addListener(new AbstractSydetecAnimatorListener() {
			public void onAnimationStart(Animator animation) {
				catchMeShelf.setVisibility(View.VISIBLE);
				SoundUtils.playSound(SydetecBadgeActivity.this, R.raw.trophy_shelf_up);
			}
		});

		AnimatorSet shelfSet = new AnimatorSet();
		shelfSet.play(haloSet).before(shelfUp);

		// =====================
		// Seventh animation
		// Shrink - Move The Shelf
		// =====================

		int shelfWidth = catchMeShelf.getWidth();
		int shelfHeight = catchMeShelf.getHeight();

		int[] shelfCoords = new int[2];
		catchMeShelf.getLocationOnScreen(shelfCoords);

		float finalX = (float) (shelfCoords[0] + shelfWidth / 2 - catchMeWidthHeight / 2);
		// Subtracting 1.2 times half the badge places it a little above the shelf's centre.
		// Example: shelf top 900, height 100, badge 80 gives 900 + 50 - 48 = 902.
		float finalY = (float) (shelfCoords[1] + shelfHeight / 2 - (catchMeWidthHeight * 1.2f) / 2);

		// Scaling pivots on the view centre, so aiming the unscaled box at the shelf centre keeps
		// the 0.45-size badge centred there.
		ObjectAnimator shrinkScaleXAnim = ObjectAnimator.ofFloat(catchMeImage, "scaleX", 1.f, .45f);
		shrinkScaleXAnim.setDuration(600);
		ObjectAnimator shrinkScaleYAnim = ObjectAnimator.ofFloat(catchMeImage, "scaleY", 1.f, .45f);
		shrinkScaleYAnim.setDuration(600);

		ObjectAnimator shrinkMoveXAnim = ObjectAnimator.ofFloat(catchMeImage, "x", finalX);
		shrinkMoveXAnim.setDuration(700);
		ObjectAnimator shrinkMoveYAnim = ObjectAnimator.ofFloat(catchMeImage, "y", finalY);
		shrinkMoveYAnim.setDuration(700);
		shrinkMoveYAnim.setInterpolator(new BounceInterpolator());
		shrinkMoveYAnim.addListener(new AbstractSydetecAnimatorListener() {
			public void onAnimationStart(Animator animation) {
				SoundUtils.playSound(SydetecBadgeActivity.this, R.raw.trophy_on_the_shelf);
			}
		});

		// Set up the two shrink animation, with the shelf up
		AnimatorSet shrinkAndMoveSet = new AnimatorSet();
		shrinkAndMoveSet.play(shelfSet).before(shrinkScaleXAnim);
		shrinkAndMoveSet.play(shrinkScaleXAnim).with(shrinkScaleYAnim);
		shrinkAndMoveSet.play(shrinkScaleXAnim).with(shrinkMoveXAnim);
		shrinkAndMoveSet.play(shrinkScaleXAnim).with(shrinkMoveYAnim);

		// ==========================================
		// Eighth animation
		// Quick Up Animation Move The Shelf and badge
		// ==========================================
		ObjectAnimator quickUpShelf = ObjectAnimator.ofFloat(catchMeShelf, "translationY", -10);
		quickUpShelf.setDuration(50);
		quickUpShelf.setStartDelay(100);
		// The badge rises the same 10 pixels as the shelf so the two move together.
		ObjectAnimator quickUpCatchMe = ObjectAnimator.ofFloat(catchMeImage, "y", finalY - 10);
		quickUpCatchMe.setDuration(50);
		quickUpCatchMe.setStartDelay(100);

		AnimatorSet quickUpAnimSet = new AnimatorSet();
		quickUpAnimSet.play(shrinkAndMoveSet).before(quickUpShelf);
		quickUpAnimSet.play(quickUpShelf).with(quickUpCatchMe);

		// ===
		// 9th
		// Down Animation
		// ===
		ObjectAnimator downShelf = ObjectAnimator.ofFloat(catchMeShelf, "translationY", 220);
		downShelf.setDuration(200);
		downShelf.setInterpolator(new AccelerateInterpolator());
		downShelf.addListener(new AbstractSydetecAnimatorListener() {
			public void onAnimationStart(Animator animation) {
				SoundUtils.playSound(SydetecBadgeActivity.this, R.raw.trophy_shelf_down);
			}
			public void onAnimationEnd(Animator animation) {
				SoundUtils.playSound(SydetecBadgeActivity.this, R.raw.trophy_congrats);
				// Set before finishing so no late touch can register after the win.
				imageHasBeenTapped = true;
				animationIsRunning = false;
				badgeGameCompleted(true);
			}
		});

		// Both fall 220 pixels, the badge from finalY - 10, keeping its place on the shelf.
		ObjectAnimator downCatchMe = ObjectAnimator.ofFloat(catchMeImage, "y", finalY - 10 + 220);
		downCatchMe.setDuration(200);
		downCatchMe.setInterpolator(new AccelerateInterpolator());

		AnimatorSet downSet = new AnimatorSet();
		downSet.play(quickUpAnimSet).before(downShelf);
		downSet.play(downShelf).with(downCatchMe);

		// Started before coreAnimatorSet is assigned; the crossing lasts 3000 ms, so the field is
		// set before xyAnimatorListener reads it.
		downSet.start();

		coreAnimatorSet = downSet;

		Log.v("debug", SydetecBadgeActivity.class.getSimpleName() + ":launchCatchMeAnimation() ended");
	}

	private final Animator.AnimatorListener xyAnimatorListener = new Animator.AnimatorListener() {
		// One listener instance serves every relaunch, so this flag is cleared in
		// onAnimationStart.
		private boolean animationCanceled = false;

		public void onAnimationCancel(Animator arg0) {
			animationCanceled = true;
		}

		public void onAnimationEnd(Animator arg0) {
			// A cancelled animator also reports its end, so this method runs on a tap too; the
			// flag picks out a crossing that finished untapped.
			animationIsRunning = false;
			// Only do this if the animation wasn't cancelled
			if (!animationCanceled) {
				// Cancelling the outer set stops the squeeze, pow and shelf stages from playing
				// after the badge escaped.
				coreAnimatorSet.cancel();
				catchMePow.setVisibility(View.INVISIBLE);
				if (canLose) {
					badgeGameCompleted(false);
				}
				else {
					// With losing disabled, a fresh chain is built and the badge flies again until
					// it is caught.
					launchCatchMeAnimation();
				}
			}
		}

		public void onAnimationRepeat(Animator arg0) {
		}

		public void onAnimationStart(Animator arg0) {
			animationCanceled = false;
			animationIsRunning = true;
		}
	};

	private void imageHasBeenTapped() {

		// Converts the badge's top-left corner to its centre. Example: x=100 with a side of 80
		// gives 140; a 200-pixel pow then gets a left margin of 40.
		int cmCenterX = ((Float) xAnim.getAnimatedValue()).intValue() + catchMeWidthHeight / 2;
		int cmCenterY = ((Float) yAnim.getAnimatedValue()).intValue() + catchMeWidthHeight / 2;

		int powWidthHeight = getResources().getDimensionPixelSize(R.dimen.catch_em_pow_width_height);
		catchMePow.setVisibility(View.VISIBLE);
		// The cast assumes the pow sits in a RelativeLayout; its margins center it on the badge.
		RelativeLayout.LayoutParams powLayoutParams = (RelativeLayout.LayoutParams) catchMePow.getLayoutParams();
		powLayoutParams.leftMargin = cmCenterX - powWidthHeight / 2;
		powLayoutParams.topMargin = cmCenterY - powWidthHeight / 2;
		catchMePow.setLayoutParams(powLayoutParams);

		// Cancelling only the move animators ends the crossing early, so the stages queued after
		// it proceed, while the flag stops xyAnimatorListener from cancelling the chain.
		xAnim.cancel();
		yAnim.cancel();

		imageHasBeenTapped = true;
	}

	// ========================= TEST ==========================

	/**
	 * For test purpose ONLY, need to access to catchMeImage.
	 * 
	 * @return catchMeImage
	 */
	public ImageView test_getCatchMeView() {
		return catchMeImage;
	}

	/**
	 * true logs a "badge"/"catch" event and returns RESULT_OK; false returns RESULT_CANCELED; both
	 * finish the activity.
	 */
	public void badgeGameCompleted(boolean talk) {
		if (talk) {
			Analytics.getInstance().logEvent("badge", "catch", null);
		}
		setResult(talk ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
		finish();
	}

	// =========================================================================
	// Lifecycle
	// =========================================================================
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the decrement in onStop, so the shared count covers only started activities.
		SydetecAppUtils.incrementActivityCount();
		// Logged on every start, including a return from the background.
		Analytics.getInstance().logEvent("badge", "fly", null);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		SydetecAppUtils.decrementActivityCount();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume with the Facebook app id from resources.
		Settings.publishInstallAndWait(this, getString(R.string.facebook_id));
	}
}
