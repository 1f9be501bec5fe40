package com.sydetec.android.modules.tools.components.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Horizontally scrolling list. Only the cells on screen are attached; cells scrolled off are kept
 * per view type and handed back to the adapter as convert views. A tap on a cell goes to the
 * OnItemClickListener with the adapter position, and OnLastItemVisible fires each time the
 * adapter's last cell is laid out, so a caller can load the next page.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    public interface OnLastItemVisible {
        void onLastItemVisible();
    }

    private ListAdapter adapter;
    /**
     * Adapter position just left of the first attached cell, and just right of the last one.
     */
    private int leftViewIndex = -1;
    private int rightViewIndex = 0;
    /**
     * Scroll position in pixels: currentX is what is laid out, nextX what the next layout shows.
     */
    private int currentX;
    private int nextX;
    private int maxX = Integer.MAX_VALUE;
    /**
     * Left edge of the first attached cell, relative to the view's left padding.
     */
    private int displayOffset = 0;
    private Scroller scroller;
    private GestureDetector gesture;
    private List<Queue<View>> removedViewQueues = new ArrayList<Queue<View>>();
    private OnLastItemVisible onLastItemVisible;
    private boolean dataChanged = false;
    /**
     * Adapter count when the last cell was last reported. A rebuild after a data change reports
     * it again only if the count changed, so a reload that returns the same list does not loop.
     */
    private int reportedCount = -1;
    private boolean rebuilding = false;

    private DataSetObserver dataObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            // Keeps the scroll position; the next layout rebuilds the cells from the new data.
            synchronized (HorizontalListView.this) {
                dataChanged = true;
            }
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
            invalidate();
            requestLayout();
        }
    };

    private Runnable requestLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    private Runnable lastItemVisibleRunnable = new Runnable() {
        @Override
        public void run() {
            if (onLastItemVisible != null) {
                onLastItemVisible.onLastItemVisible();
            }
        }
    };

    public HorizontalListView(Context context) {
        super(context);
        initView();
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private synchronized void initView() {
        leftViewIndex = -1;
        rightViewIndex = 0;
        displayOffset = 0;
        currentX = 0;
        nextX = 0;
        maxX = Integer.MAX_VALUE;
        if (scroller == null) {
            scroller = new Scroller(getContext());
            gesture = new GestureDetector(getContext(), onGesture);
        }
    }

    private synchronized void reset() {
        initView();
        removeAllViewsInLayout();
        requestLayout();
    }

    public void setOnLastItemVisible(OnLastItemVisible onLastItemVisible) {
        this.onLastItemVisible = onLastItemVisible;
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        removedViewQueues.clear();
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
            for (int i = 0; i < adapter.getViewTypeCount(); i++) {
                removedViewQueues.add(new LinkedList<View>());
            }
        }
        reset();
    }

    /**
     * Without an exact height, the list is as tall as its first cell, so it also shows inside a
     * vertical scroll view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
            View child = obtainView(0);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            recycleView(0, child);
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (adapter == null) {
            return;
        }

        rebuilding = dataChanged;
        if (dataChanged) {
            int oldCurrentX = currentX;
            initView();
            removeAllViewsInLayout();
            nextX = oldCurrentX;
            dataChanged = false;
        }

        if (scroller.computeScrollOffset()) {
            nextX = scroller.getCurrX();
        }

        if (nextX <= 0) {
            nextX = 0;
            scroller.forceFinished(true);
        }
        if (nextX >= maxX) {
            nextX = maxX;
            scroller.forceFinished(true);
        }

        int dx = currentX - nextX;

        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);

        currentX = nextX;

        // The list got shorter than the scroll position: scroll back to its end.
        if (currentX > maxX) {
            nextX = maxX;
            post(requestLayoutRunnable);
        } else if (!scroller.isFinished()) {
            post(requestLayoutRunnable);
        }
    }

    private View obtainView(int position) {
        Queue<View> queue = queueFor(position);
        return adapter.getView(position, queue == null ? null : queue.poll(), this);
    }

    private void recycleView(int position, View view) {
        Queue<View> queue = queueFor(position);
        if (queue != null) {
            queue.offer(view);
        }
    }

    private Queue<View> queueFor(int position) {
        if (position < 0 || position >= adapter.getCount()) {
            return null;
        }
        int type = adapter.getItemViewType(position);
        return type >= 0 && type < removedViewQueues.size() ? removedViewQueues.get(type) : null;
    }

    private void addAndMeasureChild(View child, int viewPos) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }

        addViewInLayout(child, viewPos, params, true);
        int height = Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());
        child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
    }

    private void fillList(final int dx) {
        int edge = 0;
        View child = getChildAt(getChildCount() - 1);
        if (child != null) {
            edge = child.getRight() - getPaddingLeft();
        }
        fillListRight(edge, dx);

        edge = 0;
        child = getChildAt(0);
        if (child != null) {
            edge = child.getLeft() - getPaddingLeft();
        }
        fillListLeft(edge, dx);
    }

    private void fillListRight(int rightEdge, final int dx) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int count = adapter.getCount();
        while (rightEdge + dx < width && rightViewIndex < count) {
            View child = obtainView(rightViewIndex);
            addAndMeasureChild(child, -1);
            rightEdge += child.getMeasuredWidth();

            if (rightViewIndex == count - 1) {
                // The whole list is known now, so the scroll range can stop at its end.
                maxX = Math.max(0, currentX + rightEdge - width);
                if (!rebuilding || count != reportedCount) {
                    reportedCount = count;
                    // Posted, so the caller's loading does not run inside this layout pass.
                    post(lastItemVisibleRunnable);
                }
            }

            rightViewIndex++;
        }
    }

    private void fillListLeft(int leftEdge, final int dx) {
        while (leftEdge + dx > 0 && leftViewIndex >= 0) {
            View child = obtainView(leftViewIndex);
            addAndMeasureChild(child, 0);
            leftEdge -= child.getMeasuredWidth();
            leftViewIndex--;
            displayOffset -= child.getMeasuredWidth();
        }
    }

    private void removeNonVisibleItems(final int dx) {
        View child = getChildAt(0);
        while (child != null && child.getRight() - getPaddingLeft() + dx <= 0) {
            displayOffset += child.getMeasuredWidth();
            leftViewIndex++;
            recycleView(leftViewIndex, child);
            removeViewInLayout(child);
            child = getChildAt(0);
        }

        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        child = getChildAt(getChildCount() - 1);
        while (child != null && child.getLeft() - getPaddingLeft() + dx >= width) {
            rightViewIndex--;
            recycleView(rightViewIndex, child);
            removeViewInLayout(child);
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionItems(final int dx) {
        if (getChildCount() > 0) {
            displayOffset += dx;
            int left = getPaddingLeft() + displayOffset;
            int top = getPaddingTop();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(left, top, left + childWidth, top + child.getMeasuredHeight());
                left += childWidth;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= gesture.onTouchEvent(ev);
        return handled;
    }

    private GestureDetector.OnGestureListener onGesture = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            synchronized (HorizontalListView.this) {
                scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
            }
            requestLayout();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // A mostly horizontal drag belongs to this list, not to a scrolling parent.
            if (Math.abs(distanceX) > Math.abs(distanceY) && getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            synchronized (HorizontalListView.this) {
                nextX += (int) distanceX;
            }
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Rect viewRect = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.getHitRect(viewRect);
                if (viewRect.contains((int) e.getX(), (int) e.getY())) {
                    int position = leftViewIndex + 1 + i;
                    performItemClick(child, position, adapter.getItemId(position));
                    break;
                }
            }
            return true;
        }
    };
}
