/*
 * Clips an ImageView's drawing to a rounded rectangle whose radius comes from a styled attribute,
 * using a software layer so the path clip applies.
 */
package com.sydetec.android.components.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.sydetec.android.templates.R;

public class KWRoundedImageView extends ImageView {
    
  private float radius;
  Path clipPath = null;

  public KWRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 0.0f;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.KWRoundedImageView);
        parseAttributes(typedArray);
        if (Build.VERSION.SDK_INT > 11)
          setLayerType(View.LAYER_TYPE_SOFTWARE, null);
  }

  private void parseAttributes(TypedArray a) {
      // Radius in pixels comes from styleable index 0, or 10 when the attribute is absent.
      radius = a.getDimensionPixelSize(0, 10);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The path is built once from the view size at the first draw and is reused on every later
    // draw.
    if (clipPath == null) {
      RectF arcBounds = new RectF(0, 0, getWidth(), getHeight());
      clipPath = new Path();
      clipPath.addRoundRect(arcBounds, radius, radius, Path.Direction.CW);
    }
    canvas.clipPath(clipPath);
    // The clip is set before the image draws, so the corners outside the rounded rectangle stay
    // empty.
    super.onDraw(canvas);
  }
}
