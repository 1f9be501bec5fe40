package com.sydetec.android.modules.reward;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydetec.android.components.navigationbar.TopNavigationBar;
import com.sydetec.android.modules.R;

public class RewardModuleFragment extends Fragment {
	
    // ============ MEMBER ============
    
    /** List fragment **/
    private RewardListFragment rewardListFragment;    
    private TopNavigationBar topNavigationBar;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	 
		 final View layout = inflater.inflate(R.layout.kw_reward_module_fragment, container, false);
		 // The list fragment is looked up in this fragment manager. When it is absent, no click
		 // listener is installed and reward clicks are dropped.
		 rewardListFragment = (RewardListFragment) getFragmentManager().findFragmentById(R.id.sydetec_reward_list_fragment);
		 topNavigationBar = (TopNavigationBar) layout.findViewById(R.id.sydetec_top_navigation_bar);
		
		 if (rewardListFragment != null) {
			 rewardListFragment.setOnRewardClickListener(new RewardListFragment.OnRewardClickListener(){
				@Override
				public void onRewardClick(String rewardId) {
					final Bundle bundle = new Bundle();
					// The detail fragment receives the reward id under this key.
					bundle.putString("INTENT_KEY_CATALOG_ITEM_PK", rewardId);
					final RewardDetailFragment rewardDetailfragment = new RewardDetailFragment();
					rewardDetailfragment.setArguments(bundle);
					// Details open inside the list fragment's dialog fragment, not by replacing
					// this fragment.
					rewardListFragment.getSydetecDialogFragment().pushFragment(rewardDetailfragment);
				}});
		 }
       
        if (topNavigationBar != null) {
        	topNavigationBar.setTitle(getResources().getString(R.string.rewards_list_title));
        }
	    return layout;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The list fragment is removed when this view is destroyed with the fragment detached, so the
		// lookup in onCreateView runs again when the view is recreated. commit() is asynchronous, so
		// the removal happens later on the main thread.
		if (rewardListFragment != null && isDetached())
			getFragmentManager().beginTransaction().remove(rewardListFragment).commit();
	}
	
}
