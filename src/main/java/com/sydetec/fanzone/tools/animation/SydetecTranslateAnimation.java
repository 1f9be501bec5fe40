/*
 * Translates a view like its parent class while keeping its own pixel deltas, so callers can ask
 * where the view sits at any interpolated time. The constructor stores each type and value pair
 * and seeds the deltas with the raw values. initialize turns those values into pixels with
 * resolveSize, and getDx and getDy interpolate between the results. applyTransformation records
 * the time of each drawn frame. Until initialize runs, the deltas of relative types still hold
 * fractions rather than pixels.
 */
package com.sydetec.fanzone.tools.animation;

import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

/**
 * TranslateAnimation that can tell where the view is at a given interpolated time, and remembers
 * the last interpolated time it was drawn at. The parent keeps its deltas private, so this class
 * keeps its own copies, resolved the same way in initialize.
 */
public class SydetecTranslateAnimation extends TranslateAnimation {

    private int fromXType;
    private int toXType;
    private int fromYType;
    private int toYType;

    private float fromXValue;
    private float toXValue;
    private float fromYValue;
    private float toYValue;

    private float fromXDelta;
    private float toXDelta;
    private float fromYDelta;
    private float toYDelta;

    /**
     * Stays 0 until the first frame is drawn.
     */
    private float lastInterpolatedTime = 0;

    public SydetecTranslateAnimation(int fromXType, float fromXValue, int toXType, float toXValue, int fromYType, float fromYValue,
                                     int toYType, float toYValue) {
        super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);

        this.fromXType = fromXType;
        this.toXType = toXType;
        this.fromYType = fromYType;
        this.toYType = toYType;

        this.fromXValue = fromXValue;
        this.toXValue = toXValue;
        this.fromYValue = fromYValue;
        this.toYValue = toYValue;

        // ABSOLUTE values are already pixels; initialize resolves the relative types.
        fromXDelta = fromXValue;
        toXDelta = toXValue;
        fromYDelta = fromYValue;
        toYDelta = toYValue;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // resolveSize multiplies a RELATIVE_TO_SELF value by the view's size and a
        // RELATIVE_TO_PARENT value by the parent's size, so 0.5 of self with a width of 200 gives
        // 100.
        fromXDelta = resolveSize(fromXType, fromXValue, width, parentWidth);
        toXDelta = resolveSize(toXType, toXValue, width, parentWidth);
        fromYDelta = resolveSize(fromYType, fromYValue, height, parentHeight);
        toYDelta = resolveSize(toYType, toYValue, height, parentHeight);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // This is the interpolator's output, so an overshooting interpolator can take it outside 0
        // to 1.
        lastInterpolatedTime = interpolatedTime;
        super.applyTransformation(interpolatedTime, t);
    }

    /**
     * Horizontal offset at the given interpolated time, e.g. from 0 to 100 at 0.5 gives 50.
     */
    public float getDx(float interpolatedTime) {
        return fromXDelta + (toXDelta - fromXDelta) * interpolatedTime;
    }

    /**
     * The time is not clamped, so a time of 1.5 on a move from 0 to 100 gives 150.
     */
    public float getDy(float interpolatedTime) {
        return fromYDelta + (toYDelta - fromYDelta) * interpolatedTime;
    }

    public float getLastInterpolatedTime() {
        return lastInterpolatedTime;
    }
}
