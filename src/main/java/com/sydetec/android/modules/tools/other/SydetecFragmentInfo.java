/*
 * Holds one fragment's tag, class and arguments, and creates the Fragment on first request,
 * caching it until setFragment replaces it. The two static maps are shared registries keyed by
 * string. With load factor 1 they resize only once they hold more entries than their capacity;
 * HashMap rounds 3 up to 4 and 10 up to 16.
 */
package com.sydetec.android.modules.tools.other;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SydetecFragmentInfo {

	private static final String TAG = SydetecFragmentInfo.class.getSimpleName();
	public static final Map<String, SydetecFragmentInfo> mapTabInfo = new HashMap<String, SydetecFragmentInfo>(3, 1);
	public static final Map<String, SydetecFragmentInfo> mapFragmentInfo = new HashMap<String, SydetecFragmentInfo>(10, 1);

	public final String tag;
	public final Class<?> clazz;
	public Bundle args;
	private Fragment fragment;

	public SydetecFragmentInfo(String tag, Class<? extends Fragment> fragment, Bundle args) {
		this.tag = tag;
		this.clazz = fragment;
		this.args = args;
	}

	public Fragment getFragment() {
		return fragment;
	}

	public Fragment getOrCreateFragment(Context aCtx) {
		if (fragment == null) {
			Log.v(TAG, "The requested tab fragment has never been instantiated yet : instantiate and attach");
			fragment = Fragment.instantiate(aCtx, clazz.getName(), args);
		}
		return fragment;
	}

	public void setFragment(Fragment aFragment) {
		this.fragment = aFragment;
	}
}
