/*
 * Draws a pie-style progress indicator: an outlined full circle plus a filled wedge for percent,
 * both in the color resolved from pieChartColorResId. setPercent stores the value and requests a
 * redraw, and onDraw reads both fields on each pass.
 */
package com.sydetec.android.components.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sydetec.android.templates.R;

public class AnswerPercentView extends View {      
  
  private float percent;
  /**
   * Color resource ID resolved in onDraw; a new ID is used from the next redraw, which
   * setPieChartColorResId does not request itself.
   */
  private int pieChartColorResId;
  
  public AnswerPercentView(Context context) {
      super(context);
      setup();
  }

  public AnswerPercentView(Context context, AttributeSet attrs) {
      super(context, attrs);
      setup();
  }
  
  public AnswerPercentView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setup();
  }
  
  private void setup() {    
    percent = 0.0f;
    pieChartColorResId = R.color.kw_chart_color;
  }

  public void setPercent(float percent) {
    this.percent = percent;
    this.invalidate();
  }
  
  public void setPieChartColorResId(int resId) {
    this.pieChartColorResId = resId;
  }

  public float getPercent() {
    return percent;
  }

  @Override
  protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      float padding = 3.0f;
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setColor(getResources().getColor(pieChartColorResId));
      paint.setStrokeWidth(2.5f);      
      // With padding 3 and a 100x80 view, the bounds are left 3, top 3, right 94, bottom 74.
      RectF arcBounds = new RectF(padding, padding, getWidth() - padding * 2.0f, getHeight() - padding * 2.0f);
      paint.setStyle(Paint.Style.STROKE);
      canvas.drawArc(arcBounds, 0.0f, 360.f, true, paint);
      paint.setStyle(Paint.Style.FILL);
      // The sweep starts at -90 degrees (12 o'clock) and runs clockwise, so percent 25 gives a
      // 90-degree wedge.
      canvas.drawArc(arcBounds, -90f, 360f * (percent / 100.0f), true, paint);    
  }
}
