/*
 * TextView that, outside the layout editor's preview, reads two gradient colours and a font name
 * from the KwView styleable attributes and applies them once at construction. The gradient height
 * is fixed at the text size at that moment. The font is loaded from a raw resource through
 * FontUtils and applied only when a Typeface comes back.
 */
package com.sydetec.android.components.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sydetec.android.templates.R;
import com.sydetec.android.utils.FontUtils;

/**
 * Custom TextView class, meant to implement unique project features:
 * - Text gradient support
 * - Custom fonts
 */
public class KwTextView extends TextView {

    public void init(final Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KwView, defStyle, 0);
        if (a != null) {
            int color1 = a.getColor(0, 0);
            int color2 = a.getColor(1, 0);

            // Both colours must be non-zero; if only one is set, the text keeps its plain colour.
            if (color1 != 0 && color2 != 0) {
                int [] allColors = {color1, color2};

                Shader shader = new LinearGradient(0, 0, 0, getTextSize(),
                        allColors, new float[] {0, 1}, Shader.TileMode.CLAMP);

                // Apply gradient to text
                super.getPaint().setShader(shader);
            }

            // Load custom font (if specified)
            String fontName = a.getString(2);
            // An unknown font name gives id 0 from getIdentifier. A null typeface keeps the
            // default font.
            if (fontName != null && context.getPackageName() != null) {
                final int id = getResources().getIdentifier("raw/" + fontName, null, context.getPackageName());

                Typeface tp = FontUtils.getTypefaceFromResource(id, context, "SydetecFonts");

                if (tp != null) {
                    this.setTypeface(tp);
                }
            }

            a.recycle();
        }
    }

    /**
     * A view created in code gets no attributes, and so no gradient or custom font.
     */
    public KwTextView(Context context) {
        super(context);
    }

    public KwTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // isInEditMode is true in the layout editor preview, where the custom attributes are
        // skipped.
        if (!this.isInEditMode()) {
            init(context, attrs, -1);
        }
    }

    public KwTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!this.isInEditMode()) {
            init(context, attrs, defStyle);
        }
    }
}
