/*
 * Builds Android view animations (scale, fade, translate, rotate) with a set duration, start
 * offset and fill behaviour, and picks random start and end points for an object crossing the
 * screen. getAnimationCoordinate chooses a direction at random and random points on the cross
 * axis, then passes them to adjustCoordinates, which pulls the cross-axis points back so an object
 * of the given size stays on screen. Both return the same {xFrom, xTo, yFrom, yTo} order. The
 * class keeps no state, and each call to getAnimationCoordinate makes its own Random.
 */
package com.sydetec.android.utils;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.util.Random;

public class AnimationUtils {
    /**
     * On the axis of motion the object starts fully off screen and ends just past the far edge.
     * For example, left to right with screenWidth 1080 and width 100 gives xFrom -100 and xTo
     * 1080, so the whole object enters and leaves the screen.
     */
    public static int[] getAnimationCoordinate(int screenWidth, int screenHeight, int width, int height) {
        Random flip = new Random();
        int xFrom = 0, xTo = 0, yFrom = 0, yTo = 0;
        int[] coordinates = null;
        switch (flip.nextInt(3)) {
            case 0:
                // Left to Right
                xFrom = -width;
                xTo = screenWidth;
                // Math.abs then modulo gives a cross-axis point in [0, screenHeight), so
                // screenHeight must be non-zero or the modulo throws ArithmeticException; the same
                // holds for screenWidth in the vertical branches.
                yFrom = Math.abs(flip.nextInt()) % screenHeight;
                yTo = Math.abs(flip.nextInt()) % screenHeight;
                coordinates = adjustCoordinates(false, xFrom, yFrom, xTo, yTo, screenWidth, screenHeight, width, height);
                break;
            case 1:
                // Top to Bottom
                xFrom = Math.abs(flip.nextInt()) % screenWidth;
                xTo = Math.abs(flip.nextInt()) % screenWidth;
                yFrom = -height;
                yTo = screenHeight;
                coordinates = adjustCoordinates(true, xFrom, yFrom, xTo, yTo, screenWidth, screenHeight, width, height);
                break;
            case 2:
                // Right to Left
                xFrom = screenWidth;
                xTo = -width;
                yFrom = Math.abs(flip.nextInt()) % screenHeight;
                yTo = Math.abs(flip.nextInt()) % screenHeight;
                coordinates = adjustCoordinates(false, xFrom, yFrom, xTo, yTo, screenWidth, screenHeight, width, height);
                break;
            case 3:
                // Bottom to Top
                xFrom = Math.abs(flip.nextInt()) % screenWidth;
                xTo = Math.abs(flip.nextInt()) % screenWidth;
                yFrom = screenHeight;
                yTo = -height;
                coordinates = adjustCoordinates(true, xFrom, yFrom, xTo, yTo, screenWidth, screenHeight, width, height);
                break;
        }

        return coordinates;
    }

    /**
     * vertical true means the motion runs along y, so only the x pair is changed; otherwise only
     * the y pair is, and the main-axis values pass through unchanged. The loops subtract the
     * object size until each value is at most the screen size. After that, one extra shift pulls
     * back an end whose object would overhang the far edge.
     */
    private static final int[] adjustCoordinates(boolean vertical, int xFrom, int yFrom, int xTo, int yTo, int screenWidth, int screenHeight, int width, int height) {
        if (vertical) {
            while (xFrom > screenWidth) {
                xFrom -= width;
            }

            while (xTo > screenWidth) {
                xTo -= width;
            }

            // Only one end is shifted, and xTo is checked first. For example, with screenWidth
            // 1080, width 100, xFrom 1000 and xTo 500, xTo is under 980, but xFrom is over it and
            // becomes 900. If both ends are over 980, only xTo moves.
            if (xTo > screenWidth - width)
                xTo -= width;
            else if (xFrom > screenWidth - width)
                xFrom -= width;
        } else {
            while (yFrom > screenHeight) {
                yFrom -= height;
            }

            while (yTo > screenHeight) {
                yTo -= height;
            }

            if (yTo > screenHeight - height)
                yTo -= height;
            else if (yFrom > screenHeight - height)
                yFrom -= height;
        }
        return new int[]{xFrom, xTo, yFrom, yTo};
    }

    /**
     * Makes the view visible first, when one is given, so the scale shows once it starts. No pivot
     * is passed, so it scales from the view's top-left corner, after a fixed 1000 ms delay,
     * speeding up as it goes. The caller must start the animation.
     */
    public static Animation getScaleTappedAnimation(View viewToAnim,int animationDuration, float actualSize, float toSize) {
        if (viewToAnim != null) viewToAnim.setVisibility(View.VISIBLE);
        Animation scale = new ScaleAnimation(actualSize, toSize, actualSize, toSize);

        scale.setDuration(animationDuration);
        scale.setStartOffset(1000);
        scale.setInterpolator(new AccelerateInterpolator());
        return scale;
    }

    /**
     * Same scale as getScaleTappedAnimation, but it starts at once and does not change any view's
     * visibility.
     */
    public static Animation getScaleTappedAnimationQuick(int animationDuration, float actualSize, float toSize) {
        Animation scale = new ScaleAnimation(actualSize, toSize, actualSize, toSize);

        scale.setDuration(animationDuration);
        scale.setStartOffset(0);
        scale.setInterpolator(new AccelerateInterpolator());
        return scale;
    }

    /**
     * Fades between fully transparent (0) and fully opaque (1).
     */
    public static void performFade(View view, boolean fade, long duration) {
        AnimationUtils.performFade(view, fade, duration, 0f, 1f);
    }

    public static void performFade(View view, boolean fade, long duration, float dimAlpha, float fullAlpha) {
        // fade true runs from fullAlpha down to dimAlpha, and false runs the other way. FillAfter
        // keeps the end alpha, so a faded-out view stays invisible but keeps its visibility
        // setting and layout space.
        float startAlpha = fade ? fullAlpha : dimAlpha, endAlpha = fade ? dimAlpha : fullAlpha;
        AlphaAnimation anim = new AlphaAnimation(startAlpha, endAlpha);
        anim.setDuration(duration);
        anim.setFillAfter(true);
        view.startAnimation(anim);
    }

    public static ScaleAnimation getCenteredScaleAnimation(float fromFactor, float toFactor, long offset, long duration) {
        // The RELATIVE_TO_SELF 0.5 pivots scale about the view's own centre rather than its
        // top-left corner.
        ScaleAnimation anim = new ScaleAnimation(fromFactor, toFactor, fromFactor, toFactor, TranslateAnimation.RELATIVE_TO_SELF, 0.5f, TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(duration);
        anim.setStartOffset(offset);
        anim.setFillAfter(true);
        return anim;
    }

    public static AlphaAnimation getAlphaAnimation(float startAlpha, float endAlpha, long offset, long duration) {
        AlphaAnimation anim = new AlphaAnimation(startAlpha, endAlpha);
        anim.setDuration(duration);
        anim.setStartOffset(offset);
        anim.setFillAfter(true);
        return anim;
    }

    public static TranslateAnimation getTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, long offset, long duration, boolean updateContinuously) {
        // ABSOLUTE deltas are pixel offsets from the view's laid-out position.
        TranslateAnimation translate = new TranslateAnimation(TranslateAnimation.ABSOLUTE, fromXDelta, TranslateAnimation.ABSOLUTE, toXDelta,
                TranslateAnimation.ABSOLUTE, fromYDelta, TranslateAnimation.ABSOLUTE, toYDelta);
        translate.setDuration(duration);
        translate.setStartOffset(offset);
        // With updateContinuously true, only the fill-enabled flag is set and fillAfter keeps its
        // default. With false, the view is held at its end offset once the animation finishes.
        if (updateContinuously)
            translate.setFillEnabled(true);
        else
            translate.setFillAfter(true);
        return translate;
    }

    public static TranslateAnimation getTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, long offset, long duration) {
        // Defaults to holding the view at its end position.
        return getTranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta, offset, duration, false);
    }

    public static RotateAnimation getRotationAnimation(float toDegree, long offset, long duration) {
        // Rotates from 0 to toDegree degrees about the view's centre and holds the final angle.
        RotateAnimation rotation = new RotateAnimation(0f, toDegree, TranslateAnimation.RELATIVE_TO_SELF, 0.5f, TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(duration);
        rotation.setStartOffset(offset);
        rotation.setFillAfter(true);
        return rotation;
    }

    public static TranslateAnimation getVerticalTranslateAnimation(float fromYDelta, float toYDelta, long offset, long duration) {
        // The x deltas are 0 relative to the view itself, so the view moves only vertically, by
        // pixel offsets.
        TranslateAnimation translate = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.ABSOLUTE, fromYDelta, TranslateAnimation.ABSOLUTE, toYDelta);
        translate.setDuration(duration);
        translate.setStartOffset(offset);
        translate.setFillAfter(true);
        return translate;
    }

}
