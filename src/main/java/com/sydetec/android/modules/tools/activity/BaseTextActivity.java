/*
 * Shows one title-and-body text screen in a single TextFragment, which subclasses fill by
 * overriding the title and text resource getters. onCreate fixes the orientation by device type,
 * slides the screen in from the bottom, and adds the fragment only when the container is empty.
 * Going back plays the matching exit animation.
 */
package com.sydetec.android.modules.tools.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.sydetec.android.modules.R;
import com.sydetec.android.modules.tools.fragment.TextFragment;
import com.sydetec.android.sdk.analytics.base.AnalyticsActivity;

public abstract class BaseTextActivity extends AnalyticsActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        
        // Tablets are fixed to landscape, other devices to portrait.
        if (getResources().getBoolean(R.bool.kw_is_tablet)) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.stay);
        
        // After a configuration change the fragment manager restores the fragment, so a new one is
        // added only when the container is empty.
        TextFragment textFragment = (TextFragment) getSupportFragmentManager().findFragmentById(R.id.single_fragment_layout);
        if ( textFragment == null ) {
	        textFragment = new TextFragment();
            Bundle arguments = new Bundle(2);
            // The title is turned into a string here, while the body goes in as a resource id.
            arguments.putString(TextFragment.INTENT_TITLE_TEXT_RES_ID_KEY, getString(getTitleResource()));
            arguments.putInt(TextFragment.INTENT_BODY_TEXT_RES_ID_KEY, getTextResource());
            textFragment.setArguments(arguments);
	        getSupportFragmentManager().beginTransaction()
	        .add(R.id.single_fragment_layout, textFragment)
	        .commit();
        }
    }
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// Must follow super.onBackPressed so the finishing activity plays these animations.
		overridePendingTransition(R.anim.stay, R.anim.slide_in_from_top);
	}
	
	/**
	 * Subclasses override this and getTitleResource to supply the text.
	 */
	protected int getTextResource() {
		return 0;
	};
	
	protected int getTitleResource() {
		return 0;
	}
	
}
