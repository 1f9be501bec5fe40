/*
 * Describes a fragment by tag, class and arguments, and holds at most one instance of it, created
 * on demand. The two static maps let callers register such descriptors by key, one for tabs and
 * one for other fragments.
 */
package com.sydetec.fanzone.tools.other;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SydetecFragmentInfo {

    private static final String TAG = SydetecFragmentInfo.class.getSimpleName();

    public static final Map<String, SydetecFragmentInfo> mapTabInfo = new HashMap<String, SydetecFragmentInfo>(3, 1f);
    public static final Map<String, SydetecFragmentInfo> mapFragmentInfo = new HashMap<String, SydetecFragmentInfo>(10, 1f);

    public final String tag;
    public final Class<?> clazz;
    public Bundle args;
    private Fragment fragment;

    public SydetecFragmentInfo(String pTag, Class<? extends Fragment> pClazz, Bundle pArgs) {
        this.tag = pTag;
        this.clazz = pClazz;
        this.args = pArgs;
    }

    public Fragment getFragment() {
        return fragment;
    }

    /**
     * Instantiates from the class name and args only on the first call; later calls return that
     * same instance until setFragment replaces it, and setFragment(null) forces a new one on the
     * next call.
     */
    public Fragment getOrCreateFragment(Context ctx) {
        if (fragment == null) {
            Log.v(TAG, "The requested tab fragment has never been instantiated yet : instantiate and attach");
            final Fragment tFragment = Fragment.instantiate(ctx, clazz.getName(), args);

            this.fragment = tFragment;
        }

        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

}
