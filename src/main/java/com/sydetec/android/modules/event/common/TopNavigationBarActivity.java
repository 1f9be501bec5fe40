/*
 * Base activity whose onCreate overload sets the content view, unless given -1, and then runs the
 * superclass onCreate. It then locks the screen to landscape on tablets and to portrait elsewhere.
 * getTopBarNavigation returns null here.
 */
package com.sydetec.android.modules.event.common;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.sydetec.android.components.navigationbar.TopNavigationBar;
import com.sydetec.android.modules.R;
import com.sydetec.android.sdk.analytics.base.AnalyticsActivity;

public abstract class TopNavigationBarActivity extends AnalyticsActivity {

	public void onCreate(Bundle savedInstanceState, int layoutId) {
		// The layout is in place before super.onCreate runs.
		if (layoutId != -1) setContentView(layoutId);
		super.onCreate(savedInstanceState); 

		if (getResources().getBoolean(R.bool.kw_is_tablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	public TopNavigationBar getTopBarNavigation() {
		return null;
	}
}
