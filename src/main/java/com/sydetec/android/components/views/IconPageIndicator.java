package com.sydetec.android.components.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sydetec.android.modules.viewpagerindicator.IconPagerAdapter;
import com.sydetec.android.modules.viewpagerindicator.PageIndicator;

/**
 * Row of icons, one per page of the bound ViewPager, taken from its IconPagerAdapter. The icon of
 * the current page is in the selected state. The indicator listens to the pager itself and passes
 * every page event on to the listener set with setOnPageChangeListener.
 */
public class IconPageIndicator extends LinearLayout implements PageIndicator {

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int selectedIndex;

    public IconPageIndicator(Context context) {
        this(context, null);
    }

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        view.setOnPageChangeListener(this);
        selectedIndex = view.getCurrentItem();
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        viewPager.setCurrentItem(item);
        selectIcon(item);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds the icons, asking the adapter again for each page's icon.
     */
    @Override
    public void notifyDataSetChanged() {
        removeAllViews();
        if (viewPager == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter.getCount();
        int spacing = (int) (2 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(((IconPagerAdapter) adapter).getIconResId(i));
            icon.setPadding(spacing, 0, spacing, 0);
            addView(icon);
        }
        if (selectedIndex >= count) {
            selectedIndex = count - 1;
        }
        selectIcon(selectedIndex);
        requestLayout();
    }

    private void selectIcon(int item) {
        selectedIndex = item;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(i == item);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectIcon(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
