/*
 * ViewPager that can refuse swipes away from chosen pages. When disabling is on and the current
 * page is in the index list, a scroll past halfway notifies the listener and animates back to that
 * page. The snap-back goes through the internal setCurrentItem, which records the page as
 * ignoredIndex. From then on isSwipingEnabledFrom treats that page as free until setIgnoredItem
 * names another.
 */
package com.sydetec.android.modules.tools.other;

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

	public void disableSwiping(boolean disable, List<Integer> indexes, ISydetecViewPageDisable aListener) {
		this.disableSwiping = disable;
		this.indexes = indexes;
		this.listener = aListener;
	}

	/**
	 * Example: with indexes [2] and nothing ignored, page 2 gives false and page 1 gives true.
	 */
	public boolean isSwipingEnabledFrom(int pageNumber) {
		return !disableSwiping || indexes == null || !indexes.contains(pageNumber)
		    || (ignoredIndex != null && ignoredIndex.equals(pageNumber));
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		setCurrentItem(item, smoothScroll, false);
	}

	public void setCurrentItem(int item, boolean smoothScroll, boolean internal) {
		if (internal) {
			setIgnoredItem(item);
		}
		super.setCurrentItem(item, smoothScroll);
	}

	public void setIgnoredItem(int aItem) {
		ignoredIndex = aItem;
	}

	@Override
	protected void onPageScrolled(int index, float offset, int offsetPixels) {
		if (!isSwipingEnabledFrom(index)) {
			if (offset > 0.5) {
				if (listener != null) {
					listener.onDisablePageIndex(index, getChildAt(index));
				}
				setCurrentItem(index, true, true);
			}
		}
		super.onPageScrolled(index, offset, offsetPixels);
	}

}
