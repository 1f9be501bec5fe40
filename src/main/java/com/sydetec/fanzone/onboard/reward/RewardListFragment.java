/*
 * Wraps the library's reward list in a tab fragment. It inflates a layout, finds the nested list
 * fragment by id, and makes each reward click push a RewardDetailFragment for that reward onto the
 * list's dialog fragment. It also titles the top navigation bar when the bar is present.
 */
package com.sydetec.fanzone.onboard.reward;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydetec.android.components.navigationbar.TopNavigationBar;
import com.sydetec.android.modules.reward.RewardDetailFragment;
import com.sydetec.apps.fanzone.R;

public class RewardListFragment extends Fragment {

    private static final String TAG = RewardListFragment.class.getSimpleName();

    public static final String TAB_IDENTIFIER = "Redeem";

    private TopNavigationBar topNavigationBar;
    private com.sydetec.android.modules.reward.RewardListFragment rewardListFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.sydetec_reward_list_fragment, container, false);

        // The lookup can return null, and both the click wiring below and the removal in
        // onDestroyView are skipped in that case.
        rewardListFragment = (com.sydetec.android.modules.reward.RewardListFragment) getFragmentManager()
                .findFragmentById(R.id.sydetec_reward_list_fragment);

        topNavigationBar = (TopNavigationBar) layout.findViewById(R.id.sydetec_top_navigation_bar);

        if (rewardListFragment != null) {
            rewardListFragment.setOnRewardClickListener(new com.sydetec.android.modules.reward.RewardListFragment.OnRewardClickListener() {
                @Override
                public void onRewardClick(String rewardId) {
                    Bundle bundle = new Bundle();
                    // The reward id is passed under the key "INTENT_KEY_CATALOG_ITEM_PK", which
                    // the detail fragment receives as its arguments.
                    bundle.putString("INTENT_KEY_CATALOG_ITEM_PK", rewardId);
                    RewardDetailFragment rewardDetailFragment = new RewardDetailFragment();
                    rewardDetailFragment.setArguments(bundle);
                    rewardListFragment.getSydetecDialogFragment().pushFragment(rewardDetailFragment);
                }
            });
        }

        if (topNavigationBar != null) {
            topNavigationBar.setTitle(getResources().getString(R.string.rewards_list_title));
        }

        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The removal runs only when this fragment is detached, not on every view teardown.
        if (rewardListFragment != null && isDetached()) {
            // The nested list is removed with the view that holds it when the tab is left, so the
            // lookup in onCreateView runs again when the view is recreated.
            getFragmentManager().beginTransaction().remove(rewardListFragment).commit();
        }
    }

}
