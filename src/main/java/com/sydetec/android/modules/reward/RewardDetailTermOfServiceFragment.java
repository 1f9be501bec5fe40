/*
 * Shows a reward's legal terms. It loads the Reward by id from the local DAO of the shared Sydetec
 * session and puts its legal terms in the text view under a fixed title. Any exception in that
 * block, for example when no record is found and the null item is read, switches to a message with
 * the terms-of-service URL, which Linkify makes tappable.
 */
package com.sydetec.android.modules.reward;

import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydetec.android.components.fragment.TopBarFragment;
import com.sydetec.android.components.navigationbar.TopNavigationBar;
import com.sydetec.android.modules.R;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.model.Reward;
import com.sydetec.android.sdk.model.RewardDao;

public class RewardDetailTermOfServiceFragment extends TopBarFragment {
	
	/**
	 * Argument key for the reward id, set by RewardDetailFragment when its terms link is tapped.
	 */
	public static final String INTENT_KEY_ITEM_ID = "INTENT_KEY_ITEM_ID";

    
    // TopBar
    private TopNavigationBar topNavigationBar;

	private Reward item = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Set the mainView
		super.onCreateView(inflater, container, R.layout.sydetec_tos_fragment);
		
		// Applies the slide-in animation pair to the hosting activity's pending transition.
		getActivity().overridePendingTransition(R.anim.slide_right_to_left, R.anim.stay);

		
        // Retrieve top navigation bar    
        topNavigationBar = (TopNavigationBar) mainLayout.findViewById(R.id.sydetec_top_navigation_bar);

        TextView text = (TextView) mainLayout.findViewById(R.id.tos_text);

		try {
			RewardDao dao = Sydetec.getSharedInstance().getDaoSession().getRewardDao();
			Bundle b = getArguments();
			String itemId = null;
			if (b != null) {
				itemId = b.getString(INTENT_KEY_ITEM_ID);
			}
			item = dao.load(itemId);
			
	        // set title
	        topNavigationBar.setTitle(getActivity().getResources().getString(R.string.settings_about_terms));

			text.setText(item.getLegalTerms());
		}catch (Exception e){
			String url = getString(R.string.term_of_service_url);
			text.setText("Unable to retrieve term of service. For more information visit " + url);
			Linkify.addLinks(text, Linkify.WEB_URLS);
		}


		return mainLayout;

	}

}
