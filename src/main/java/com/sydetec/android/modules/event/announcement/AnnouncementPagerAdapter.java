/*
 * Turns a list of announcements into pager pages and supplies icon drawables to a page indicator.
 * Each announcement builds its own view, and that view is used as the page's key. The current
 * position is stored here but never updated by the adapter itself, so the caller must set it for
 * the icons to change.
 */
package com.sydetec.android.modules.event.announcement;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.sydetec.android.modules.R;
import com.sydetec.android.modules.viewpagerindicator.IconPagerAdapter;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.templates.event.announcement.BaseAnnouncement;

import java.util.List;

/**
 * Provides views for a collection of announcements
 */
public class AnnouncementPagerAdapter extends PagerAdapter implements IconPagerAdapter {
	private List<BaseAnnouncement> announcements;
	private int currentPosition = 0;
	
	/**
	 * @param announcements Non-null list of announcements
	 */
	public AnnouncementPagerAdapter(List<BaseAnnouncement> announcements) {
		this.announcements = announcements;
	}

	@Override
	public int getCount() {
		// A null list yields zero pages.
		return announcements == null ? 0 : announcements.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// Looks the object up in the announcement list and reports POSITION_NONE when it is not
		// found there.
		int index = announcements.indexOf(object);
		return index == -1 ? POSITION_NONE : index;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Keys are the page views that instantiateItem returns.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		BaseAnnouncement announcement = announcements.get(position);
		View view = announcement.getView(container.getContext());
		container.addView(view);
		
		// Runs every time a page is instantiated, so a page that is destroyed and later rebuilt
		// animates again.
		announcement.animateAnnouncementIntoPlace();
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}
	
	@Override
	public float getPageWidth(int position) {
		// Tablets get pages 0.7 of the pager width, phones the full width. For example, on a 1000
		// px pager a tablet page is 700 px, so part of the next page shows beside it.
		return Sydetec.getSharedInstance().getContext().getResources().getBoolean(R.bool.kw_is_tablet) ? 0.7f : 1f;
	}

	@Override
	public int getIconResId(int index) {
		// Only the index equal to the stored current position gets the "current" drawable; every
		// other index gets the "other" one.
		return index == getCurrentPosition() ? R.drawable.sydetec_common_page_indicator_current : R.drawable.sydetec_common_page_indicator_other;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}		
}
