/*
 * Base for activities with a custom title bar: the layout-taking onCreate requests the custom
 * title feature, sets the content, installs the title layout and shows the activity title in the
 * top navigation bar. It also fixes the orientation by device type and keeps a shared count of
 * started activities through onStart and onStop.
 */
package com.sydetec.android.modules.tools.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import com.sydetec.android.components.navigationbar.TopNavigationBar;
import com.sydetec.android.modules.R;
import com.sydetec.android.modules.tools.utils.SydetecAppUtils;
import com.sydetec.android.sdk.analytics.base.AnalyticsActivity;

public abstract class SydetecTopBarActivity extends AnalyticsActivity {

	
    /** The top bar component **/
	public TopNavigationBar topBarNavigation;

	/**
	 * requestWindowFeature must run before setContentView; a layoutId of -1 skips setting the
	 * content.
	 */
	public void onCreate(Bundle savedInstance, int layoutId) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		if (layoutId!=-1)
			setContentView(layoutId);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.sydetec_feature_custom_title);
	    topBarNavigation = (TopNavigationBar) findViewById(R.id.sydetec_top_navigation_bar);
	    
	    // The title is copied only when the bar exists in the inflated layout.
	    if (topBarNavigation != null && getTitle()!=null) {
	    	topBarNavigation.setTitle(getTitle().toString());
	    }
		// The parent onCreate runs only after the window features and title bar are set up.
		super.onCreate(savedInstance);
		if (getResources().getBoolean(R.bool.kw_is_tablet)) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
	}
	
	/**
	 * getter for the top bar navigation reference
	 */
	public TopNavigationBar getTopBarNavigation() {
		return topBarNavigation;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the decrement in onStop, so the count tracks how many of these activities
		// are started.
		SydetecAppUtils.incrementActivityCount();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		SydetecAppUtils.decrementActivityCount();
	}
}
