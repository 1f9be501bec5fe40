/*
 * Base fragment that finds the host's top navigation bar when the host is a
 * TopNavigationBarActivity, and trims the bar back to its menu button when the fragment stops.
 * onAttach stores the activity and onCreate, which runs after it, fetches the bar. For any other
 * host both fields stay null and the later steps do nothing.
 */
package com.sydetec.android.modules.tools.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sydetec.android.components.navigationbar.TopNavigationBar;
import com.sydetec.android.modules.event.common.TopNavigationBarActivity;

public class TopBarEnabledFragment extends Fragment {

    /**
     * Public so subclasses and callers can reach the bar and host; null when the host is not a
     * TopNavigationBarActivity.
     */
    public TopNavigationBar topBarNavigation;
    public TopNavigationBarActivity topBarActivity;

    public TopBarEnabledFragment() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof TopNavigationBarActivity)
            topBarActivity = (TopNavigationBarActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (topBarActivity != null) {
            topBarNavigation = topBarActivity.getTopBarNavigation();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // now make sure top bar only has menu button in it
        if (topBarNavigation != null) {
            topBarNavigation.clearTopBarExceptMenuButton();
        }
    }
}
