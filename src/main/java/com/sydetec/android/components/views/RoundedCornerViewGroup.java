package com.sydetec.android.components.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Relative layout whose drawing is clipped to a rectangle with 15 px rounded corners.
 */
public class RoundedCornerViewGroup extends RelativeLayout {
    
  Path clipPath = null;
  
  public RoundedCornerViewGroup(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      setup();
  }
  
  public RoundedCornerViewGroup(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.setup();
  }

  public RoundedCornerViewGroup(Context context) {
      super(context);
      this.setup();
  }
    
  private void setup() {    
    // Path clipping needs software rendering on hardware-accelerated older platform levels.
    if (Build.VERSION.SDK_INT > 11)
      setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    // A layout without a background would otherwise skip draw and leave its children unclipped.
    setWillNotDraw(false);
  }
    
  @Override
  public void draw(Canvas canvas) {
      // Built once from the size at the first draw and reused afterwards.
      if (clipPath == null) {
        float radius = 15.0f;
        RectF arcBounds = new RectF(0, 0, getWidth(), getHeight());
        clipPath = new Path();
        clipPath.addRoundRect(arcBounds, radius, radius, Path.Direction.CW);
      }
      
      // Clipped first, so the background, the content and the children are all drawn inside.
      canvas.clipPath(clipPath);
      super.draw(canvas);
  }
}
