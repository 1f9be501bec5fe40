/*
 * Opens a TopBarFragment for a FragmentActivity: as a dialog when the kw_is_tablet resource is
 * true, and otherwise as a fragment added over the activity's content view. In both cases the
 * fragment is tagged with its canonical class name.
 */
package com.sydetec.android.components.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.sydetec.android.templates.R;

public class SydetecDialogFragment {

    FragmentActivity activity;

    public SydetecDialogFragment(FragmentActivity activity) {
        this.activity = activity;
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public void pushFragment(TopBarFragment topBarFragment) {

        pushFragment(topBarFragment, null);

    }

    public void pushFragment(TopBarFragment topBarFragment, Bundle bundle){


        // A null bundle leaves any arguments already on the fragment unchanged.
        if(bundle!=null) {
            topBarFragment.setArguments(bundle);
        }

        if (activity.getResources().getBoolean(R.bool.kw_is_tablet)){

            topBarFragment.show(
                    activity.getSupportFragmentManager(),
                    topBarFragment.getClass().getCanonicalName()
            );
        } else {

            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Added over android.R.id.content rather than replacing it; the back-stack entry lets
            // Back remove it again.
            ft.add(android.R.id.content, topBarFragment, topBarFragment.getClass().getCanonicalName());
            ft.addToBackStack(null);
            ft.commit();

        }
    }
}
