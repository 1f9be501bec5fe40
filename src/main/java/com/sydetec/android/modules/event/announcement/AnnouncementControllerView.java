/*
 * Hosts a ViewPager and a page indicator, both taken from an inflated layout, and slides the
 * indicator in from the bottom or out to the bottom on request. A single flag remembers whether
 * the indicator was last shown or hidden. Each show or hide call checks the flag first, so
 * repeated calls do not restart the animation. Page-change listeners are attached through the
 * indicator.
 */
package com.sydetec.android.modules.event.announcement;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.sydetec.android.modules.R;
import com.sydetec.android.modules.viewpagerindicator.PageIndicator;

public class AnnouncementControllerView extends RelativeLayout {
	private ViewPager viewPager;
	private PageIndicator pageIndicator;
	/**
	 * Starts false regardless of how the layout draws the indicator, so hidePageIndicator does
	 * nothing until showPageIndicator has run once.
	 */
	private boolean pageIndicatorVisible = false;
	
	public AnnouncementControllerView(Context context) {
		super(context);
		init();
	}
	
	public AnnouncementControllerView(Context context, AttributeSet attrs) {
		super(context, attrs);		
		init();
	}
	
	public AnnouncementControllerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Every constructor calls this. The layout must be inflated into this view first, or
	 * findViewById cannot find the pager and indicator children.
	 */
	private void init() {
		inflate(getContext(), R.layout.kw_announcement_controller, this);
		
		setViewPager((ViewPager) findViewById(R.id.announcement_controller_pager));
		setPageIndicator((PageIndicator) findViewById(R.id.announcement_controller_indicator));		
		setBackgroundResource(R.color.kw_announcement_background);
	}
	
	/**
	 * The listener goes to the indicator, not straight to the pager. It needs init to have found
	 * an indicator, or getPageIndicator returns null here.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
		getPageIndicator().setOnPageChangeListener(onPageChangeListener);
	}
	
	public ViewPager getViewPager() {
		return viewPager;
	}
	
	private void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	public PageIndicator getPageIndicator() {
		return pageIndicator;
	}

	public void setPageIndicator(PageIndicator pageIndicator) {
		this.pageIndicator = pageIndicator;
	}
	
	public void hidePageIndicator(){
		if (pageIndicatorVisible) {
			Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_bottom);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override public void onAnimationStart(Animation animation) {}
				@Override public void onAnimationRepeat(Animation animation) {}
				// The indicator becomes INVISIBLE only after the slide-out ends, so the motion
				// stays visible. INVISIBLE keeps its space in the layout.
				@Override public void onAnimationEnd(Animation animation) {
					((View)getPageIndicator()).setVisibility(INVISIBLE);
				}
			});
			((View)getPageIndicator()).startAnimation(anim);
			// The flag flips when the animation starts, not when it ends.
			pageIndicatorVisible = false;		
		}
	}

	public void showPageIndicator(){
		if (!pageIndicatorVisible) {
			// Visibility is set before the slide-in starts, so the animation is drawn from its
			// first frame.
			Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_bottom);
			((View)getPageIndicator()).setVisibility(VISIBLE);
			((View)getPageIndicator()).startAnimation(anim);
			
			pageIndicatorVisible = true;			
		}
	}
}
