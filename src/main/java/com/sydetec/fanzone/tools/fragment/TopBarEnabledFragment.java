package com.sydetec.fanzone.tools.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sydetec.fanzone.tools.activity.SydetecTopBarActivity;
import com.sydetec.fanzone.tools.widget.TopNavigationBar;

/**
 * Base fragment that takes the top bar from its host activity when created, and clears the bar
 * except the menu button whenever the fragment stops.
 */
public class TopBarEnabledFragment extends Fragment {

    public SydetecTopBarActivity topBarActivity;
    public TopNavigationBar topBarNavigation;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof SydetecTopBarActivity)
            topBarActivity = (SydetecTopBarActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires a SydetecTopBarActivity host: onAttach sets topBarActivity only for that type,
        // so under any other host it is still null here.
        topBarNavigation = topBarActivity.getTopBarNavigation();
    }

    public void onStop(){
        super.onStop();
        if(topBarNavigation != null){
            topBarNavigation.clearTopBarExceptMenuButton();
        }
    }
}
