/*
 * EditText that reads two gradient colours and a font name from the KwView styleable attributes
 * and applies them at construction. Only the constructors that take an AttributeSet run init; the
 * context-only one keeps the default look.
 */
package com.sydetec.android.components.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.sydetec.android.templates.R;
import com.sydetec.android.utils.FontUtils;

public class KwEditText extends EditText {

    public void init(final Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KwView, defStyle, 0);

        // Indices 0, 1 and 2 are positions in the KwView styleable. An unset colour reads as 0,
        // which turns the gradient off below.
        int color1 = a.getColor(0, 0);
        int color2 = a.getColor(1, 0);
        String fontName = a.getString(2);

        if (color1 != 0 && color2 != 0) {
            int [] allColors = {color1, color2};

            // The gradient runs top to bottom over one text-size height starting at y=0, and CLAMP
            // holds the end colours beyond it. For 20px text, color1 at y=0 fades to color2 at
            // y=20.
            Shader shader = new LinearGradient(0, 0, 0, getTextSize(),
                allColors, new float[] {0, 1}, Shader.TileMode.CLAMP);

            // Apply gradient to text
            super.getPaint().setShader(shader);
        }

        if (fontName != null) {
            // The font is found by name as a raw resource in this app's package; getIdentifier
            // gives 0 when there is no such name.
            final int id = getResources().getIdentifier("raw/" + fontName, null, context.getPackageName());

            Typeface tp = FontUtils.getTypefaceFromResource(id, context, "SydetecFonts");

            // Apply font
            super.setTypeface(tp);
        }

        a.recycle();
    }

    public KwEditText(Context context) {
        super(context);
    }

    public KwEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, -1);
    }

    public KwEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }
}
