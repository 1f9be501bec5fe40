/*
 * A ViewPager that can block swiping away from chosen pages. Once a drag off a blocked page passes
 * halfway, it notifies the listener and scrolls back to that page. The page last passed to
 * setCurrentItem with internal set to true is treated as unlocked.
 */
package com.sydetec.fanzone.tools.other;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.List;

public class SydetecViewPager extends ViewPager {

    private boolean disableSwiping = false;

    private List<Integer> indexes = null;

    private ISydetecViewPageDisable listener = null;

    private Integer ignoredIndex = null;

    public SydetecViewPager(Context context) {
        super(context);
    }

    public SydetecViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void disableSwiping(boolean disable, List<Integer> indexesList, ISydetecViewPageDisable aListener){
        disableSwiping = disable;
        indexes = indexesList;
        listener = aListener;
    }

    /**
     * Swiping is allowed when blocking is off, no index list was given, the page is not listed, or
     * it equals the ignored index. Example: with indexes [2] and nothing ignored, page 2 is
     * blocked and page 3 is free.
     */
    public boolean isSwipingEnabledFrom(int pageNumber){
        return !disableSwiping || indexes == null || !indexes.contains(pageNumber) ||
                (ignoredIndex != null && ignoredIndex.equals(pageNumber));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        setCurrentItem(item, smoothScroll, false);
    }

    public void setCurrentItem(int item, boolean smoothScroll, boolean internal){
        if(internal){
            setIgnoredItem(item);
        }
        super.setCurrentItem(item, smoothScroll);
    }

    public void setIgnoredItem(int item){
        ignoredIndex = item;
    }

    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (!isSwipingEnabledFrom(position)) {
            // positionOffset runs from 0 to 1 toward the next page, so above 0.5 the drag is past
            // halfway; shorter drags are left alone.
            if (positionOffset > 0.5) {
                if (listener != null) {
                    listener.onDisablePageIndex(position, this.getChildAt(position));
                }

                setCurrentItem(position, true, true);
            }
        }
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }
}
