package com.sydetec.fanzone.tools.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.sydetec.android.sdk.analytics.base.AnalyticsActivity;
import com.sydetec.apps.fanzone.R;

/**
 * Provides a very generic activity class to contain a single Fragment from this or any other library. It uses the 'INTENT_KEY_FRAGMENT_CLASS_NAME' extra
 * if available to identify and instantiate the fragment class to display.
 */
public class SingleFragmentActivity extends AnalyticsActivity {

    public static final String INTENT_KEY_FRAGMENT_CLASS_NAME    = "INTENT_KEY_FRAGMENT_CLASS_NAME";
    public static final String INTENT_KEY_FRAGMENT_IDENTIFIER    = "INTENT_KEY_FRAGMENT_IDENTIFIER";

    // UI -------------------------------------------------------------------
    private Fragment           fragment                          = null;

    // Data -------------------------------------------------------------------
    private String             fragmentClassName                 = null;

// Activity Cycle ---------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sydetec_single_fragment_activity);

        String fId = null;
        Intent i = getIntent();
        Bundle b = null;

        if (i != null) {
            fId = i.getStringExtra(INTENT_KEY_FRAGMENT_IDENTIFIER);
            fragmentClassName = i.getStringExtra(INTENT_KEY_FRAGMENT_CLASS_NAME);
            b = i.getExtras();
        }

        FragmentManager mgr = getSupportFragmentManager();
        // After a configuration change the fragment manager restores the fragment under the same
        // tag (or in the same container when untagged), so looking it up first keeps a second copy from being added.
        fragment = fId != null ? mgr.findFragmentByTag(fId) : mgr.findFragmentById(R.id.sydetec_single_fragment_layout);

        if (fragment == null) {
            // Only reached when no fragment carries that tag; the whole extras bundle, including
            // both keys, becomes the fragment's arguments.
            fragment = Fragment.instantiate(this, fragmentClassName, b);

            FragmentTransaction ft = mgr.beginTransaction();
            ft.add(R.id.sydetec_single_fragment_layout, fragment, fId);
            ft.commit();
        }
    }

    @Override
    public String getActivityName() {
        return null;
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // The shown fragment is kept; only its arguments are replaced by the new intent's extras.
        if (newIntent != null && newIntent.getExtras() != null && fragment.getArguments() != null) {
            fragment.getArguments().clear();
            fragment.getArguments().putAll(newIntent.getExtras());
        }
    }

// Factories ---------------------------------------------------------

    /**
     * Builds a new intent to launch a SingleFragmentActivity, to contain a given fragment.
     * 
     * @param act
     *            The activity launching this intent.
     * @param cls
     *            The Class of the Fragment to be displayed in created Intent.
     * @return An android Intent that can be used to launch an activity to contain the given Fragment Class.
     */
    public static Intent createIntentForFragment(Activity act, Class<? extends Fragment> cls) {

        Intent i = new Intent(act, SingleFragmentActivity.class);
        // Only the class name is stored and no identifier extra is set, so onCreate adds the
        // fragment without a tag.
        i.putExtra(INTENT_KEY_FRAGMENT_CLASS_NAME, cls.getName());

        return i;
    }

}
