/*
 * Supplies the two pages of a reward detail pager, a photo page with a credits price label and a
 * text page, each padded on both sides. instantiateItem inflates the page for a position and
 * returns that view as the page key, which isViewFromObject compares by identity and destroyItem
 * removes. The page indicator asks getIconResId for each index and gets the "current" drawable
 * only for the pager's selected item.
 */
package com.sydetec.android.modules.reward;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydetec.android.modules.R;
import com.sydetec.android.modules.viewpagerindicator.IconPagerAdapter;
import com.sydetec.android.sdk.ui.IllustratedLabel;

/**
 * This adapter is used to manage the content of the "view pager".
 * Manages the display of rewards layout:
 * Photo layout and description layout. 
 *
 */
public class RewardsPagerAdapter extends PagerAdapter implements IconPagerAdapter{
	private final static String TAG = RewardsPagerAdapter.class.getCanonicalName();
	
	/**
	 * The pager this adapter feeds; it is read for the current item and for its children.
	 */
	private ViewPager mPager;

	// padding applied left and right of each page view
	private int paddingLeftAndRight = 0;

	public RewardsPagerAdapter(ViewPager pager) {
		mPager = pager;
	}
	
	public void setPaddingLeftAndRight(int padding){
		paddingLeftAndRight = padding;
	}
	
	
	@Override
	public int getIconResId(int index) {
		// Example: with page 1 selected, index 1 gets the current drawable and index 0 the other
		// drawable.
		return mPager.getCurrentItem()==index?R.drawable.sydetec_common_page_indicator_current:R.drawable.sydetec_common_page_indicator_other;
	}

	
	/**
	 * There is only 2 views, photo & text.
	 */
	@Override
	public int getCount() {
		// Fixed at two, so instantiateItem only has to handle positions 0 and 1.
		return 2;
	}


	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the page view itself, so identity is enough.
		return view == (View)object;
	}


	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layoutView = null;
        int lResId;
        switch (position) {
        	//Photo
            case 0:
            	lResId = R.layout.fragment_reward_detail_photo;
            	layoutView = inflater.inflate(lResId, null);
            	//add image overlay
            	final IllustratedLabel price = (IllustratedLabel) layoutView.findViewById(R.id.redeem_item_price);
            	// Marks the price overlay on the photo page as a credits amount.
            	price.setType(IllustratedLabel.IllustratedLabelType.CREDITS);
                break;
            case 1:
            	lResId = R.layout.fragment_reward_detail_text;
            	layoutView = inflater.inflate(lResId, null);
               
            	break;
            default:
        }
        
        // make more space between the views
        layoutView.setPadding(paddingLeftAndRight, 0, paddingLeftAndRight, 0);
        
        // findViewById also matches the container itself, so this finds the pager whether it is
        // the container or inside it.
        final ViewPager pager = (ViewPager) container.findViewById(R.id.redeem_detail_pager);
        pager.addView(layoutView);
        return layoutView;
	}
	
	@Override
	public void destroyItem(final ViewGroup container, int position, Object object) {
		Log.d(TAG, "!!!detsroy: " + position);
		// The key is the page view, so removing it from the container discards the page.
		container.removeView((View) object);
	}
	
	
	public View getView(int pos){
		return mPager.getChildAt(pos);
	}

}
