package com.sydetec.android.components.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.sydetec.android.templates.R;
import com.sydetec.android.utils.FontUtils;

/**
 * Button that can paint its text with a vertical two-color gradient and use a font from raw
 * resources, both read from KwView attributes.
 */
public class KwButton extends Button {

    public void init(Context context, AttributeSet attrs, int defStyle) {

        // Attributes are read by position in the KwView styleable: 0 start color, 1 end color, 2
        // font name.
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.KwView, defStyle, 0);

        int startingColor = styledAttrs.getColor(0, 0);
        int endingColor = styledAttrs.getColor(1,0);
        String customFont = styledAttrs.getString(2);

        //If the starting color and the ending color were set than create a gradient
        //and the apply to the text field.
        if(startingColor != 0 && endingColor != 0){
            int[] colors = new int[]{startingColor, endingColor};
            // Gradient runs from the top to the text size, clamped; with 20px text the end color
            // fills everything below y=20.
            Shader textShader = new LinearGradient(0, 0, 0, this.getTextSize(),
                    colors, new float[]{0, 1},
                    Shader.TileMode.CLAMP);
            super.getPaint().setShader(textShader);
        }

        //If a custom font was set, then do a lookup on the custom font and then
        //set the text view to use the custom font.
        if(customFont != null) {
            int res = this.getResources().getIdentifier("raw/"+customFont, null, context.getPackageName());
            Typeface tp = FontUtils.getTypefaceFromResource(res,context,"SydetecFonts");
            super.setTypeface(tp);
        }

        styledAttrs.recycle();

    }

    /**
     * This constructor skips init, so no gradient or custom font is applied.
     */
    public KwButton(Context context) {
        super(context);
    }

    public KwButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Skipped in the layout editor preview.
        if (!isInEditMode()) {
            init(context, attrs, -1);
        }
    }

    public KwButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            init(context, attrs, defStyle);
        }
    }
}
