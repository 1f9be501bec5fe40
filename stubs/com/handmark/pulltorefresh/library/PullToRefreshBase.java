/*
 * Stand-in for PullToRefresh's PullToRefreshBase (chrisbanes Android-PullToRefresh API): a
 * vertical LinearLayout holding a refresh header and the refreshable view T, which a subclass
 * creates. Children written inside it in XML are moved into T when inflation finishes. Pulling
 * down while T is scrolled to its top shows the header; releasing past a threshold starts a
 * refresh (setRefreshing), which calls the OnRefreshListener until onRefreshComplete.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final LoadingLayout header;
    private final T refreshableView;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private boolean showViewWhileRefreshing = true;
    private boolean showIndicator = true;

    private final int touchSlop;
    private final int releaseDistance;
    private float downX;
    private float downY;
    private boolean pulling;
    private boolean pastRelease;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        releaseDistance = (int) (64 * context.getResources().getDisplayMetrics().density);

        header = new LoadingLayout(context);
        header.setVisibility(GONE);
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        refreshableView = createRefreshableView(context, attrs);
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /**
     * Creates the inner view. Called from the constructor, so it must not use the subclass's
     * fields.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return header;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Shows the header with the refreshing label (if wanted) and calls the OnRefreshListener. */
    public void setRefreshing() {
        if (refreshing) {
            return;
        }
        // The header appears at once, with no animation; the library scrolls the header into view.
        refreshing = true;
        pulling = false;
        header.showRefreshing();
        header.setVisibility(showViewWhileRefreshing ? VISIBLE : GONE);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    /**
     * Hides the header at once, even when no refresh is running; the library does nothing unless
     * refreshing and animates the header away.
     */
    public void onRefreshComplete() {
        refreshing = false;
        hideHeader();
    }

    /** Whether the header stays visible while refreshing. */
    public void setShowViewWhileRefreshing(boolean showView) {
        showViewWhileRefreshing = showView;
        if (refreshing) {
            header.setVisibility(showView ? VISIBLE : GONE);
        }
    }

    /** The stand-in draws no separate pull indicator; the flag is kept only. */
    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
    }

    /** True when the inner view is scrolled to its top, so a pull down means refresh. */
    protected boolean isReadyForPull() {
        return !refreshableView.canScrollVertically(-1);
    }

    /**
     * Children are moved only once, when inflation ends, so a later addView lands in this layout
     * itself; the library overrides addView to pass every child to the refreshable view, throwing
     * UnsupportedOperationException when that view is not a ViewGroup.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        List<View> xmlChildren = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != refreshableView) {
                xmlChildren.add(child);
            }
        }
        if (xmlChildren.isEmpty()) {
            return;
        }
        if (!(refreshableView instanceof ViewGroup)) {
            throw new IllegalStateException(getClass().getSimpleName() + " cannot hold child views");
        }
        ViewGroup inner = (ViewGroup) refreshableView;
        for (View child : xmlChildren) {
            ViewGroup.LayoutParams params = child.getLayoutParams();
            removeView(child);
            inner.addView(child, params);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startPullIfDraggedDown(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch (an empty or short inner view).
                downX = event.getX();
                downY = event.getY();
                pulling = false;
                return isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                if (!pulling) {
                    startPullIfDraggedDown(event);
                }
                if (pulling) {
                    // The release point is a fixed 64 dp drag, and the header keeps its size
                    // instead of following the finger; the library scrolls the header in with the
                    // drag and uses the header's size as the threshold.
                    pastRelease = event.getY() - downY > releaseDistance;
                    if (pastRelease) {
                        header.showRelease();
                    } else {
                        header.showPull();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pulling) {
                    pulling = false;
                    if (pastRelease) {
                        setRefreshing();
                    } else {
                        hideHeader();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    hideHeader();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void startPullIfDraggedDown(MotionEvent event) {
        float dy = event.getY() - downY;
        float dx = event.getX() - downX;
        if (dy > touchSlop && dy > Math.abs(dx) && isReadyForPull()) {
            pulling = true;
            pastRelease = false;
            header.showPull();
            header.setVisibility(VISIBLE);
        }
    }

    private void hideHeader() {
        pastRelease = false;
        header.showPull();
        header.setVisibility(GONE);
    }

    /**
     * The refresh header: the loading icon, the state label and the last-updated label.
     */
    private static class LoadingLayout extends LinearLayout implements ILoadingLayout {

        private static final int PULL = 0;
        private static final int RELEASE = 1;
        private static final int REFRESHING = 2;

        private final ImageView icon;
        private final TextView label;
        private final TextView lastUpdated;
        private CharSequence pullLabel = "Pull to refresh";
        private CharSequence releaseLabel = "Release to refresh";
        private CharSequence refreshingLabel = "Loading\u2026";
        private int shown = PULL;

        LoadingLayout(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            setPadding(padding, padding, padding, padding);

            icon = new ImageView(context);
            icon.setVisibility(GONE);
            addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            texts.setGravity(Gravity.CENTER_HORIZONTAL);
            texts.setPadding(padding, 0, 0, 0);
            label = new TextView(context);
            label.setText(pullLabel);
            texts.addView(label);
            lastUpdated = new TextView(context);
            lastUpdated.setVisibility(GONE);
            texts.addView(lastUpdated);
            addView(texts, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        void showPull() {
            shown = PULL;
            updateLabel();
        }

        void showRelease() {
            shown = RELEASE;
            updateLabel();
        }

        void showRefreshing() {
            shown = REFRESHING;
            updateLabel();
        }

        private void updateLabel() {
            label.setText(shown == RELEASE ? releaseLabel : shown == REFRESHING ? refreshingLabel : pullLabel);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            this.pullLabel = pullLabel;
            updateLabel();
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            this.releaseLabel = releaseLabel;
            updateLabel();
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            this.refreshingLabel = refreshingLabel;
            updateLabel();
        }

        @Override
        public void setLoadingDrawable(Drawable drawable) {
            icon.setImageDrawable(drawable);
            icon.setVisibility(drawable != null ? VISIBLE : GONE);
        }

        @Override
        public void setLastUpdatedLabel(CharSequence text) {
            lastUpdated.setText(text);
            lastUpdated.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        }
    }
}
