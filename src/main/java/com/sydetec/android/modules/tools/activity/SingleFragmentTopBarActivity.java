package com.sydetec.android.modules.tools.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.sydetec.android.modules.R;

public class SingleFragmentTopBarActivity extends SydetecTopBarActivity {
    
    /** Fragment  instantiation class name */
    public static final String INTENT_KEY_FRAGMENT_CLASS_NAME = "INTENT_KEY_FRAGMENT_CLASS_NAME";
    /** Fragment identifier */
    public static final String INTENT_KEY_FRAGMENT_IDENTIFIER = "INTENT_KEY_FRAGMENT_IDENTIFIER";
    
    // =============== MEMBERS ============
    
    /** Fragment  */
    private Fragment fragment = null;
    /** Fragment class name */
    private String fragmentClassName = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_single_fragment);
        
        Intent i = getIntent();
        String fId = null;
        Bundle b = null;
		if (i != null) {
			fId = i.getStringExtra(INTENT_KEY_FRAGMENT_IDENTIFIER);
			fragmentClassName = i.getStringExtra(INTENT_KEY_FRAGMENT_CLASS_NAME);
			b = i.getExtras();
		}
		
		FragmentManager mgr = getSupportFragmentManager();
		// An existing fragment with this tag (or in the container, when untagged) is reused, for
		// example after a configuration change, so no duplicate is added.
		fragment = fId != null ? mgr.findFragmentByTag(fId) : mgr.findFragmentById(R.id.single_fragment_layout);
		if (fragment == null) {
			// The fragment is built from the class-name extra, with all intent extras as its
			// arguments.
			fragment = Fragment.instantiate(this, fragmentClassName, b);
			
            FragmentTransaction ft = mgr.beginTransaction();
            ft.add(R.id.single_fragment_layout, fragment, fId);
            ft.commit();
		}
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public String getActivityName() {
        return null;
    }
    
    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        if (newIntent != null) {
        	Bundle args = fragment.getArguments();
        	Bundle extras = newIntent.getExtras();
        	if (args != null && extras != null) {
        		args.putAll(extras);
        	}
        }
    }
    
    /**
     * Create intent to start this activity with the right configuration.
     *
     * @param act Source activity
     * @param cls Fragment class
     *
     * @return The intent
     */
    public static Intent createIntentForFragment(Activity act, Class<? extends Fragment> cls) {
        Intent i = new Intent(act, SingleFragmentTopBarActivity.class);
        // Only the class name is set. Without the identifier extra, the fragment is added with no
        // tag.
        i.putExtra(INTENT_KEY_FRAGMENT_CLASS_NAME, cls.getName());
        return i;
    }
    
}
