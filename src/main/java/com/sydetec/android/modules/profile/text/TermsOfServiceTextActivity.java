/*
 * Gives the shared text screen the about-terms title string and the raw terms-of-service text, and
 * returns null as its activity name.
 */
package com.sydetec.android.modules.profile.text;

import com.sydetec.android.modules.R;
import com.sydetec.android.modules.tools.activity.BaseTextActivity;

public class TermsOfServiceTextActivity extends  BaseTextActivity {


    @Override
    protected int getTitleResource() {
        return R.string.settings_about_terms;
    }

    @Override
    protected int getTextResource() {
        return R.raw.terms_of_service;
    }

    @Override
    public String getActivityName() {
        return null;
    }
}
