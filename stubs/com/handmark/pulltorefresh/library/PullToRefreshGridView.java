/*
 * Stand-in for PullToRefresh's PullToRefreshGridView: a PullToRefreshBase whose refreshable view is
 * a GridView. The grid attributes written on the element in XML (numColumns, columnWidth,
 * horizontalSpacing, verticalSpacing, stretchMode, listSelector, cacheColorHint) are passed to the
 * GridView. The OnLastItemVisibleListener is called when the grid's last item comes into view,
 * once per item count.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.Arrays;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    private OnLastItemVisibleListener onLastItemVisibleListener;
    private int lastNotifiedCount = -1;

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The GridView is built without the AttributeSet, so only the seven attributes read below
     * reach it; the library passes the element's attributes to the GridView's constructor, so any
     * GridView attribute applies.
     */
    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView gridView = new GridView(context);
        if (attrs != null) {
            applyGridAttributes(context, attrs, gridView);
        }
        return gridView;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    /**
     * Replaces any OnScrollListener on the grid, and one set on the grid later stops these calls;
     * the library keeps its own scroll listener and calls onLastItemVisible when scrolling stops
     * with the end in view.
     */
    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        onLastItemVisibleListener = listener;
        lastNotifiedCount = -1;
        getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
                if (!lastItemVisible) {
                    lastNotifiedCount = -1;
                } else if (totalItemCount != lastNotifiedCount) {
                    lastNotifiedCount = totalItemCount;
                    // Called from layout too, so the listener runs after it.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (onLastItemVisibleListener != null) {
                                onLastItemVisibleListener.onLastItemVisible();
                            }
                        }
                    });
                }
            }
        });
    }

    private static void applyGridAttributes(Context context, AttributeSet attrs, GridView gridView) {
        int[] wanted = {
                android.R.attr.numColumns,
                android.R.attr.columnWidth,
                android.R.attr.horizontalSpacing,
                android.R.attr.verticalSpacing,
                android.R.attr.stretchMode,
                android.R.attr.listSelector,
                android.R.attr.cacheColorHint,
        };
        // obtainStyledAttributes wants the ids in ascending order.
        int[] sorted = wanted.clone();
        Arrays.sort(sorted);
        TypedArray a = context.obtainStyledAttributes(attrs, sorted);
        try {
            int i = Arrays.binarySearch(sorted, android.R.attr.numColumns);
            if (a.hasValue(i)) {
                gridView.setNumColumns(a.getInt(i, 1));
            }
            i = Arrays.binarySearch(sorted, android.R.attr.columnWidth);
            if (a.hasValue(i)) {
                gridView.setColumnWidth(a.getDimensionPixelOffset(i, 0));
            }
            i = Arrays.binarySearch(sorted, android.R.attr.horizontalSpacing);
            if (a.hasValue(i)) {
                gridView.setHorizontalSpacing(a.getDimensionPixelOffset(i, 0));
            }
            i = Arrays.binarySearch(sorted, android.R.attr.verticalSpacing);
            if (a.hasValue(i)) {
                gridView.setVerticalSpacing(a.getDimensionPixelOffset(i, 0));
            }
            i = Arrays.binarySearch(sorted, android.R.attr.stretchMode);
            if (a.hasValue(i)) {
                gridView.setStretchMode(a.getInt(i, GridView.STRETCH_COLUMN_WIDTH));
            }
            i = Arrays.binarySearch(sorted, android.R.attr.listSelector);
            if (a.hasValue(i)) {
                Drawable selector = a.getDrawable(i);
                if (selector != null) {
                    gridView.setSelector(selector);
                }
            }
            i = Arrays.binarySearch(sorted, android.R.attr.cacheColorHint);
            if (a.hasValue(i)) {
                gridView.setCacheColorHint(a.getColor(i, 0));
            }
        } finally {
            a.recycle();
        }
    }
}
