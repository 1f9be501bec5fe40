package com.sydetec.android.modules.viewpagerindicator;

/**
 *
 * Interface to apply to any PagerAdapter that wishes to
 * supply resource IDs for displaying an icon for each page in the adapter.
 */
public interface IconPagerAdapter
{	
	/**
	 * Get the resource ID for the icon at <code>index</code> in the adapter.
	 * 
	 * @param index
	 *            Position in the adapter to display an icon
	 * @return Resource ID to an icon to display for the given position
	 */
	int getIconResId(int index);

	/**
	 * Number of pages, declared here so an indicator can read it through this interface alone.
	 */
	int getCount();
}
