/*
 * Stand-in for jfeinstein10's SlidingMenu (com.slidingmenu.lib.SlidingMenu): a FrameLayout that
 * holds a menu view behind and the activity's content above. attachToActivity moves the window's
 * (SLIDING_WINDOW) or the content view's (SLIDING_CONTENT) views into it. showMenu moves the content
 * aside by the behind width, without animation, to show the menu on the left (LEFT) or right
 * (RIGHT) side, and calls the OnOpenListener; showContent moves it back. A touch on the part of
 * the content still on screen closes the menu; unless the touch mode is TOUCHMODE_NONE, a
 * horizontal swipe toward the menu side (from the edge margin, or from anywhere with
 * TOUCHMODE_FULLSCREEN) opens it. LEFT_RIGHT shows one menu, on the left.
 */
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenu extends FrameLayout {

    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    /**
     * With LEFT_RIGHT this stub has no secondary menu; the library shows a second menu on the
     * right.
     */
    public static final int LEFT_RIGHT = 2;

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public interface OnOpenListener {
        void onOpen();
    }

    private final FrameLayout menuFrame;
    private final FrameLayout contentFrame;
    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindWidth;
    private int shadowWidth;
    private Drawable shadowDrawable;
    private float fadeDegree;
    private OnOpenListener onOpenListener;
    private boolean menuShowing;

    private final int touchSlop;
    private final int touchMargin;
    private float downX;
    private float downY;
    private boolean swiping;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        touchMargin = (int) (48 * context.getResources().getDisplayMetrics().density);
        behindWidth = context.getResources().getDisplayMetrics().widthPixels * 3 / 4;

        menuFrame = new FrameLayout(context);
        menuFrame.setVisibility(INVISIBLE);
        addView(menuFrame, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT, menuGravity()));
        contentFrame = new FrameLayout(context);
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        if (mode != LEFT && mode != RIGHT && mode != LEFT_RIGHT) {
            throw new IllegalStateException("SlidingMenu mode must be LEFT, RIGHT, or LEFT_RIGHT");
        }
        this.mode = mode;
        LayoutParams params = (LayoutParams) menuFrame.getLayoutParams();
        params.gravity = menuGravity();
        menuFrame.setLayoutParams(params);
        placeContent();
    }

    public void setTouchModeAbove(int touchMode) {
        if (touchMode != TOUCHMODE_MARGIN && touchMode != TOUCHMODE_FULLSCREEN && touchMode != TOUCHMODE_NONE) {
            throw new IllegalStateException("TouchMode must be set to either TOUCHMODE_FULLSCREEN or TOUCHMODE_MARGIN or TOUCHMODE_NONE.");
        }
        touchModeAbove = touchMode;
    }

    public void setShadowWidth(int pixels) {
        shadowWidth = pixels;
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        shadowDrawable = getContext().getDrawable(resId);
        invalidate();
    }

    /** The width of the menu, from a dimension resource. */
    public void setBehindWidthRes(int resId) {
        behindWidth = getContext().getResources().getDimensionPixelSize(resId);
        LayoutParams params = (LayoutParams) menuFrame.getLayoutParams();
        params.width = behindWidth;
        menuFrame.setLayoutParams(params);
        placeContent();
    }

    /** Kept only: the stand-in moves the content without animation, so there is no fade. */
    public void setFadeDegree(float degree) {
        if (degree < 0 || degree > 1) {
            throw new IllegalStateException("The BehindFadeDegree must be between 0.0f and 1.0f");
        }
        fadeDegree = degree;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        onOpenListener = listener;
    }

    /**
     * Moves the activity's views into this menu's content and puts this menu in their place.
     * actionbarOverlay is not used: the stand-in takes the window's views as they are.
     */
    public void attachToActivity(Activity activity, int slideStyle, boolean actionbarOverlay) {
        if (slideStyle != SLIDING_WINDOW && slideStyle != SLIDING_CONTENT) {
            throw new IllegalArgumentException("slideStyle must be either SLIDING_WINDOW or SLIDING_CONTENT");
        }
        if (getParent() != null) {
            throw new IllegalStateException("This SlidingMenu appears to already be attached");
        }
        // The window's own view is the decor view's first child; the decor view may hold other
        // views of its own (system bar backgrounds), which stay where they are.
        ViewGroup from;
        List<View> views = new ArrayList<View>();
        if (slideStyle == SLIDING_WINDOW) {
            from = (ViewGroup) activity.getWindow().getDecorView();
            views.add(from.getChildAt(0));
        } else {
            from = (ViewGroup) activity.findViewById(android.R.id.content);
            // All children of the content view move into this menu; the library moves only the
            // first child.
            for (int i = 0; i < from.getChildCount(); i++) {
                views.add(from.getChildAt(i));
            }
        }
        for (View view : views) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            from.removeView(view);
            if (params != null) {
                contentFrame.addView(view, params);
            } else {
                contentFrame.addView(view);
            }
        }
        from.addView(this, slideStyle == SLIDING_WINDOW ? 0 : -1,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The content slides over the menu, so it takes the window background along; otherwise
        // the menu would show through it.
        if (contentFrame.getBackground() == null) {
            TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
            contentFrame.setBackground(a.getDrawable(0));
            a.recycle();
        }
    }

    /** Inflates the menu layout behind the content, in place of the previous menu. */
    public void setMenu(int layoutResId) {
        menuFrame.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, menuFrame, true);
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        if (menuShowing) {
            return;
        }
        menuShowing = true;
        menuFrame.setVisibility(VISIBLE);
        placeContent();
        if (onOpenListener != null) {
            onOpenListener.onOpen();
        }
    }

    public void showContent() {
        if (!menuShowing) {
            return;
        }
        menuShowing = false;
        menuFrame.setVisibility(INVISIBLE);
        placeContent();
    }

    private int menuGravity() {
        return (mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP;
    }

    private void placeContent() {
        float offset = 0;
        if (menuShowing) {
            offset = mode == RIGHT ? -behindWidth : behindWidth;
        }
        contentFrame.setTranslationX(offset);
        invalidate();
    }

    /** True when x falls on the part of the content that stays on screen while the menu shows. */
    private boolean isOnContent(float x) {
        return mode == RIGHT ? x < getWidth() - behindWidth : x > behindWidth;
    }

    private boolean startsInTouchArea(float x) {
        if (touchModeAbove == TOUCHMODE_FULLSCREEN) {
            return true;
        }
        return mode == RIGHT ? x >= getWidth() - touchMargin : x <= touchMargin;
    }

    /** Starts a swipe when the finger moved far enough, mostly sideways, toward the menu side. */
    private void checkSwipe(MotionEvent event) {
        if (menuShowing || swiping || touchModeAbove == TOUCHMODE_NONE || !startsInTouchArea(downX)) {
            return;
        }
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        boolean towardMenu = mode == RIGHT ? dx < -touchSlop : dx > touchSlop;
        if (towardMenu && Math.abs(dx) > 2 * Math.abs(dy)) {
            swiping = true;
        }
    }

    /**
     * The content never follows the finger: a swipe opens the menu only when lifted, and an open
     * menu closes only on a touch lifted over the content; the library drags the content with the
     * finger and settles it open or closed by distance and speed.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                swiping = false;
                return menuShowing && isOnContent(downX);
            case MotionEvent.ACTION_MOVE:
                checkSwipe(event);
                return swiping;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (menuShowing) {
            if (action == MotionEvent.ACTION_UP && isOnContent(event.getX())) {
                showContent();
            }
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch.
                downX = event.getX();
                downY = event.getY();
                swiping = false;
                return touchModeAbove != TOUCHMODE_NONE && startsInTouchArea(downX);
            case MotionEvent.ACTION_MOVE:
                checkSwipe(event);
                return true;
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    swiping = false;
                    showMenu();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!menuShowing || shadowDrawable == null || shadowWidth <= 0) {
            return;
        }
        // The shadow lies on the menu, along the edge of the moved content.
        int contentLeft = (int) (contentFrame.getLeft() + contentFrame.getTranslationX());
        if (mode == RIGHT) {
            int edge = contentLeft + contentFrame.getWidth();
            shadowDrawable.setBounds(edge, 0, edge + shadowWidth, getHeight());
        } else {
            shadowDrawable.setBounds(contentLeft - shadowWidth, 0, contentLeft, getHeight());
        }
        shadowDrawable.draw(canvas);
    }
}
