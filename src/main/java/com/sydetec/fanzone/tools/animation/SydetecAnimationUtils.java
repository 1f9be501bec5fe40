/*
 * Builds view animations: scale animations for tap feedback, and a catch-me translate animation
 * that moves an image across the screen along a randomly chosen edge-to-edge path.
 * getCatchMeAnimation stores the animation it creates in a static field. getDx, getDy and
 * isViewTouched read that animation's current offset to test whether a tap lands on the moving
 * image, so they always refer to the most recent call's animation. Every field is static and
 * shared by all callers.
 */
package com.sydetec.fanzone.tools.animation;

import android.app.Activity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

import java.util.Random;

public class SydetecAnimationUtils {

    /**
     * Shared by every catch-me animation. A factor of 1 gives the standard deceleration curve.
     */
    private static final DecelerateInterpolator decInterp         = new DecelerateInterpolator(1f);

    public static float                         x_factor_from     = 0.75f;
    public static float                         x_factor_to       = 0.45f;
    public static float                         y_factor_from     = 1.0f;
    public static float                         y_factor_to       = 1.0f;
    public static float                         dec_factor        = 1.2f;
    public static int                           repeat_count      = 1;
    public static float                         x_from            = 0, x_to = 0, y_from = 0, y_to = 0;

    /**
     * The last catch-me animation. Each getCatchMeAnimation call replaces it.
     */
    private static SydetecTranslateAnimation    ktAnim            = null;

    // ************************************************************
    // Touch animations
    // ************************************************************
    public static Animation getScaleTappedAnimation(View viewToAnim, int duration, float fromFactor, float toFactor) {

        if (viewToAnim != null) {
            viewToAnim.setVisibility(View.VISIBLE);
        }
        // Both axes use the same factors. No pivot is given, so scaling is about the view's
        // top-left corner.
        Animation scale = new ScaleAnimation(fromFactor, toFactor, fromFactor, toFactor);
        scale.setDuration(duration);
        // Starts 1000 ms after the animation begins. The quick variant starts at once.
        scale.setStartOffset(1000);
        scale.setInterpolator(new AccelerateInterpolator());
        return scale;

    }

    public static Animation getScaleTappedAnimationQuick(int duration, float fromFactor, float toFactor) {

        Animation scale = new ScaleAnimation(fromFactor, toFactor, fromFactor, toFactor);
        scale.setDuration(duration);
        scale.setStartOffset(0);
        scale.setInterpolator(new AccelerateInterpolator());
        return scale;

    }

    // ************************************************************
    // Catch Me if you can animations
    // ************************************************************

    public static Animation getCatchMeAnimation(View viewToAnim, Activity activity, int duration, int imageWidth, int imageHeight) {

        // An 800 by 600 area is used when no activity is given.
        int screenWidth = 800;
        int screenHeight = 600;

        if (activity != null) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }

        // The array holds {xfrom, xto, yfrom, yto}.
        int[] coord = getAnimationCoordinate(screenWidth, screenHeight, imageWidth, imageHeight);
        int xfrom = coord[0], xto = coord[1], yfrom = coord[2], yto = coord[3];

        if (viewToAnim != null) {
            viewToAnim.setVisibility(View.VISIBLE);
        }
        // ABSOLUTE means the values are pixel offsets, so the image runs from outside one screen
        // edge to the opposite edge.
        ktAnim = new SydetecTranslateAnimation(Animation.ABSOLUTE, xfrom, Animation.ABSOLUTE, xto, Animation.ABSOLUTE, yfrom,
                                               Animation.ABSOLUTE, yto);
        ktAnim.setDuration(duration);

        ktAnim.setInterpolator(decInterp);
        return ktAnim;

    }

    /**
     * Computes and returns randomly a set of coordinates to keep the image inside the screen during the animation. (returns array of 4 coordinates: {xfrom,
     * xto, yfrom, yto})
     */
    public static int[] getAnimationCoordinate(int screenWidth, int screenHeight, int targetWidth, int targetHeight) {
        int[] coordinates;
        Random r = new Random();
        int xfrom, xto, yfrom, yto;
        // nextInt(3) yields 0, 1 or 2, choosing left to right, top to bottom, or right to left.
        switch (r.nextInt(3)) {
        case 0:
            // Left to right
            xfrom = -targetWidth;
            xto = screenWidth;
            // The start and end rows are random within 0 to screenHeight-1. They are then adjusted
            // so the image doesn't overhang the bottom edge.
            yfrom = Math.abs(r.nextInt()) % screenHeight;
            yto = Math.abs(r.nextInt()) % screenHeight;
            coordinates = adjustCoordinates(false, xfrom, yfrom, xto, yto, screenWidth, screenHeight, targetWidth, targetHeight);
            break;
        case 1:
            // Top to bottom
            xfrom = Math.abs(r.nextInt()) % screenWidth;
            xto = Math.abs(r.nextInt()) % screenWidth;
            yfrom = -targetHeight;
            yto = screenHeight;
            coordinates = adjustCoordinates(true, xfrom, yfrom, xto, yto, screenWidth, screenHeight, targetWidth, targetHeight);
            break;
        case 2:
            // Right to left
            xfrom = screenWidth;
            xto = -targetWidth;
            yfrom = Math.abs(r.nextInt()) % screenHeight;
            yto = Math.abs(r.nextInt()) % screenHeight;
            coordinates = adjustCoordinates(false, xfrom, yfrom, xto, yto, screenWidth, screenHeight, targetWidth, targetHeight);
            break;
        case 3:
            // Bottom to top
            xfrom = Math.abs(r.nextInt()) % screenWidth;
            xto = Math.abs(r.nextInt()) % screenWidth;
            yfrom = screenHeight;
            yto = -targetHeight;
            coordinates = adjustCoordinates(true, xfrom, yfrom, xto, yto, screenWidth, screenHeight, targetWidth, targetHeight);
            break;
        default:
            coordinates = null;
        }
        return coordinates;
    }

    /**
     * Only the cross axis is adjusted. The loops first reduce any value past the screen edge by
     * whole image sizes. Then only one value moves: the end value if it would overhang, otherwise
     * the start value. Example with height 600 and image 100: yFrom 550 and yTo 580 become yTo
     * 480, while yFrom stays 550 because the else branch isn't reached.
     */
    private static final int[] adjustCoordinates(boolean verticalAnimation, int xFrom, int yFrom, int xTo, int yTo, int screenWidth, int sreenHeight,
                                                 int imageWidth, int imageHeight) {

        if (verticalAnimation) {
            while (xFrom > screenWidth) {
                xFrom -= imageWidth;
            }
            while (xTo > screenWidth) {
                xTo -= imageWidth;
            }
            if (xTo > screenWidth - imageWidth) {
                xTo -= imageWidth;
            } else if (xFrom > screenWidth - imageWidth) {
                xFrom -= imageWidth;
            }
        } else {
            while (yFrom > sreenHeight) {
                yFrom -= imageHeight;
            }
            while (yTo > sreenHeight) {
                yTo -= imageHeight;
            }
            if (yTo > sreenHeight - imageHeight) {
                yTo -= imageHeight;
            } else if (yFrom > sreenHeight - imageHeight) {
                yFrom -= imageHeight;
            }
        }
        return new int[] {xFrom, xTo, yFrom, yTo};
    }

    /**
     * Returns the current horizontal offset of the last catch-me animation, or 0 if there is none.
     */
    public static float getDx() {
        // Computed from the last catch-me animation at its last interpolated time. Returns 0 if no
        // catch-me animation has been made yet.
        return ktAnim != null && decInterp != null ? ktAnim.getDx(ktAnim.getLastInterpolatedTime()) : 0;
    }

    /**
     * Returns the current vertical offset of the last catch-me animation, or 0 if there is none.
     */
    public static float getDy() {
        return ktAnim != null && decInterp != null ? ktAnim.getDy(ktAnim.getLastInterpolatedTime()) : 0;
    }

    /**
     * Checks if the tapped image is catched or not?
     */
    public static boolean isViewTouched(float tappedX, float tappedY, int targetWidth, int targetHeight) {
        // The tap counts if it falls inside the image's rectangle at the current offset, edges
        // included. For example, with curX 100 and width 50, taps at x 100 to 150 hit.
        boolean taped = false;
        float curX = getDx();
        float curY = getDy();

        if (tappedX >= curX && tappedX <= curX + targetWidth) {

            if (tappedY >= curY && tappedY <= curY + targetHeight) {
                taped = true;
                Log.d("isViewTouched", ">>>>>>> TAPPED <<<<<<<<");
            }
        }
        return taped;
    }
}
