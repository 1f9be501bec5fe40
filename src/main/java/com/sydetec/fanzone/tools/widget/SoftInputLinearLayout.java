/*
 * LinearLayout that guesses on each measure pass whether the soft keyboard is open, and reports
 * this to a listener given through setOnSoftKeyboardListener along with screen dimensions.
 */
package com.sydetec.fanzone.tools.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class SoftInputLinearLayout extends LinearLayout {

    private int screenHeight;
    private int screenWidth;

    private OnSoftKeyboardListener onSoftKeyboardListener;

    public interface OnSoftKeyboardListener {
        public void onShown();

        public void onHidden();
    }

    public SoftInputLinearLayout(Context context, AttributeSet atts) {
        super(context, atts);
    }

    public SoftInputLinearLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Detect whether the soft keyboard is shown by comparing the measured height with the screen size
        if(onSoftKeyboardListener != null) {
            // Example in portrait with screenHeight 1920: a requested height of 1200 is below 1770
            // and reports shown, while 1850 reports hidden. In landscape the stored width is the
            // reference.
            int neededMeasureHeight = View.MeasureSpec.getSize(heightMeasureSpec);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (screenHeight - 150 > neededMeasureHeight) {
                    // The listener is called on every measure pass, so it can receive repeated
                    // onShown or onHidden calls.
                    onSoftKeyboardListener.onShown();
                } else {
                    onSoftKeyboardListener.onHidden();
                }
            } else {
                if (screenWidth - 150 > neededMeasureHeight) {
                    onSoftKeyboardListener.onShown();
                } else {
                    onSoftKeyboardListener.onHidden();
                }
            }
        }
        // Detection runs before the normal measure and does not change its result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public final void setOnSoftKeyboardListener(OnSoftKeyboardListener listenerToInitialize, int screenHeight,
                                                int screenWidth) {
        onSoftKeyboardListener = listenerToInitialize;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
    }

}
