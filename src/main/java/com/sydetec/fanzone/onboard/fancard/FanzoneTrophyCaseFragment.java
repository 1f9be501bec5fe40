/*
 * Wraps the SDK trophy case in a fragment under a navigation bar titled from the trophy_case_title
 * string; FanzoneProfileFragment adds it over the activity content. The inner TrophyCaseFragment
 * is declared in the inflated layout and is looked up by id so it can be removed when this view is
 * torn down. The activity reference held between onAttach and onDetach decides whether that
 * removal runs.
 */
package com.sydetec.fanzone.onboard.fancard;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydetec.android.components.navigationbar.TopNavigationBar;
import com.sydetec.android.modules.profile.TrophyCaseFragment;
import com.sydetec.apps.fanzone.R;

/**
 * Shows the SDK TrophyCaseFragment from the sydetec_trophy_case layout under a titled top
 * navigation bar.
 */
public class FanzoneTrophyCaseFragment extends Fragment {

    private TopNavigationBar topNavigationBar;
    private TrophyCaseFragment trophyCaseFragment;
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainLayout = inflater.inflate(R.layout.sydetec_trophy_case, container, false);

        topNavigationBar = (TopNavigationBar) mainLayout.findViewById(R.id.sydetec_top_navigation_bar);
        trophyCaseFragment = (TrophyCaseFragment) getFragmentManager()
                .findFragmentById(R.id.sydetec_trophy_case_fragment);

        if (topNavigationBar != null) {

            topNavigationBar.setTitle(getString(R.string.trophy_case_title));
        }

        return mainLayout;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // clean up custom fragment from its parent:
        if (trophyCaseFragment != null && activity != null && !activity.isFinishing() && !activity.isChangingConfigurations()) {
            getFragmentManager().beginTransaction().remove(trophyCaseFragment).commit();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Kept so onDestroyView can inspect the activity's state; cleared again in onDetach.
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        activity = null;
    }
}
