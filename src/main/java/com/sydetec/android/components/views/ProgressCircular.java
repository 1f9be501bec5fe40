package com.sydetec.android.components.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sydetec.android.templates.R;

/**
 * Circular progress ring: a filled circle, a rim, and a bar that sweeps clockwise from the top as
 * progress goes from 0 to the max. setProgress is public so an ObjectAnimator on "progress" can
 * drive it.
 */
public class ProgressCircular extends View {

    private int barColor = Color.WHITE;
    private int rimColor = 0x44FFFFFF;
    private int circleColor = Color.TRANSPARENT;
    private float rimWidth;
    private float barWidth;
    /**
     * 0 or less: the ring fills the view, less the stroke width.
     */
    private float radius = 0;

    private int maxProgress = 100;
    private int progress = 0;

    private final Paint barPaint = new Paint();
    private final Paint rimPaint = new Paint();
    private final Paint circlePaint = new Paint();
    private final RectF bounds = new RectF();

    public ProgressCircular(Context context) {
        super(context);
        initDefaults();
        setupPaints();
    }

    public ProgressCircular(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SydetecCircularProgress);
        parseAttributes(typedArray);
        typedArray.recycle();
        setupPaints();
    }

    private void initDefaults() {
        float density = getResources().getDisplayMetrics().density;
        rimWidth = 4 * density;
        barWidth = 4 * density;
    }

    private void parseAttributes(TypedArray a) {
        barColor = a.getColor(R.styleable.SydetecCircularProgress_kcp_barColor, barColor);
        rimColor = a.getColor(R.styleable.SydetecCircularProgress_kcp_rimColor, rimColor);
        circleColor = a.getColor(R.styleable.SydetecCircularProgress_kcp_circleColor, circleColor);
        rimWidth = a.getDimension(R.styleable.SydetecCircularProgress_kcp_rimWidth, rimWidth);
        barWidth = a.getDimension(R.styleable.SydetecCircularProgress_kcp_barWidth, barWidth);
        radius = a.getDimension(R.styleable.SydetecCircularProgress_kcp_radius, radius);
        maxProgress = a.getInt(R.styleable.SydetecCircularProgress_kcp_maxProgress, maxProgress);
    }

    private void setupPaints() {
        barPaint.setColor(barColor);
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(barWidth);

        rimPaint.setColor(rimColor);
        rimPaint.setAntiAlias(true);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(rimWidth);

        circlePaint.setColor(circleColor);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float stroke = Math.max(rimWidth, barWidth);
        float r = radius > 0 ? radius : (Math.min(width, height) - stroke) / 2;
        if (r <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2;
        float cy = getPaddingTop() + height / 2;
        bounds.set(cx - r, cy - r, cx + r, cy + r);

        canvas.drawCircle(cx, cy, r, circlePaint);
        canvas.drawCircle(cx, cy, r, rimPaint);

        // With a max of 360, progress 90 sweeps a quarter of the ring.
        float sweep = maxProgress > 0 ? 360f * progress / maxProgress : 0;
        canvas.drawArc(bounds, -90, sweep, false, barPaint);
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
