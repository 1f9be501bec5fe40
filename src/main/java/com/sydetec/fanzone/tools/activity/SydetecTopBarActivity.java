/*
 * Abstract base for screens with a custom title bar. Subclasses call onCreate(Bundle, int) with a
 * layout id or -1. It requests the custom title feature, sets the content and title layouts, and
 * copies the activity title into the TopNavigationBar. After the base onCreate it locks tablets to
 * landscape and other devices to portrait.
 */
package com.sydetec.fanzone.tools.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import com.facebook.Settings;
import com.sydetec.android.sdk.analytics.base.AnalyticsActivity;
import com.sydetec.apps.fanzone.R;
import com.sydetec.android.utils.AnalyticsTools;
import com.sydetec.fanzone.tools.utils.SydetecAppUtils;
import com.sydetec.fanzone.tools.widget.TopNavigationBar;

public abstract class SydetecTopBarActivity extends AnalyticsActivity {
	
	public TopNavigationBar topBarNavigation = null;
	
	public void onCreate(Bundle savedInstanceState, int layoutId) {
		// Must come before setContentView; Android rejects window features requested after content
		// is added.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// -1 skips setting content, leaving the subclass to do it.
		if (layoutId != -1)
			setContentView(layoutId);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.sydetec_feature_custom_title);
		
		topBarNavigation = (TopNavigationBar) findViewById(R.id.top_bar_navigation);
		if (topBarNavigation!=null && getTitle()!=null) {
			topBarNavigation.setTitle(getTitle().toString());
		}
		
		super.onCreate(savedInstanceState);
		
		if (AnalyticsTools.isTablet(this))
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	
	}
	
	public TopNavigationBar getTopBarNavigation() {
		return topBarNavigation;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Settings.publishInstallAndWait(this, getString(R.string.facebook_id));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		SydetecAppUtils.incrementActivityCount();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		SydetecAppUtils.decrementActivityCount();
	}

}
