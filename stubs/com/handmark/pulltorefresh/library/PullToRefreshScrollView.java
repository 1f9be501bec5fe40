/*
 * Stand-in for PullToRefresh's PullToRefreshScrollView: a PullToRefreshBase whose refreshable view
 * is a ScrollView; the one child written inside it in XML becomes the ScrollView's content.
 * android:fillViewport on the element is passed to the ScrollView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only fillViewport is read; the library gives the whole AttributeSet to the ScrollView's
     * constructor.
     */
    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView scrollView = new ScrollView(context);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.fillViewport });
            scrollView.setFillViewport(a.getBoolean(0, false));
            a.recycle();
        }
        return scrollView;
    }
}
