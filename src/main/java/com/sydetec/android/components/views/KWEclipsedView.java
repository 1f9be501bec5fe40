/*
 * Layers two drawables over the whole view: the bottom one is drawn in full, and the top one is
 * clipped to a left-hand strip whose width is fraction of the view width. The drawables come from
 * styled attributes or the resource setters, and setFraction triggers the redraw that applies a
 * new fraction.
 */
package com.sydetec.android.components.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.sydetec.android.templates.R;

public class KWEclipsedView extends View {
    
  private Drawable bottomDrawable;
  private Drawable topDrawable;
  private float fraction;

  public KWEclipsedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default of 1 shows the whole top drawable until setFraction changes it.
        fraction = 1f;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.KWEclipsedView);
        parseAttributes(typedArray);
        // A software layer makes the path clip in onDraw take effect; setLayerType exists from API
        // 11.
        if (Build.VERSION.SDK_INT > 11)
          setLayerType(View.LAYER_TYPE_SOFTWARE, null);
  }

  private void parseAttributes(TypedArray a) {
      // Reads by index into the KWEclipsedView styleable array: index 0 is the bottom drawable,
      // index 1 the top.
      bottomDrawable = a.getDrawable(0);
      topDrawable = a.getDrawable(1);
  }
      
  public void setTopDrawableResId(int resId) {
    topDrawable = getResources().getDrawable(resId);
  }
  
  public void setBottomDrawableResId(int resId) {
    bottomDrawable = getResources().getDrawable(resId);
  }
  
  public void setFraction(float fraction) {
    this.fraction = fraction;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    
    if (bottomDrawable != null) {
      bottomDrawable.setBounds(0, 0, getWidth(), getHeight());
      bottomDrawable.draw(canvas);
    }
    if (topDrawable != null) {
      topDrawable.setBounds(0, 0, getWidth(), getHeight());
      
      // Show only the left part of the top drawable, sized by fraction
      RectF clipBorder = new RectF(0, 0, getWidth() * fraction, getHeight());
      
      Path clipPath = new Path();
      
      clipPath.addRect(clipBorder, Path.Direction.CW);
      
      // With a 200-pixel-wide view and fraction 0.5, the clip keeps x from 0 to 100. The clip is
      // set after the bottom drawable is drawn, so only the top drawable is cut.
      canvas.clipPath(clipPath);
      
      topDrawable.draw(canvas);
    }
  }
}
