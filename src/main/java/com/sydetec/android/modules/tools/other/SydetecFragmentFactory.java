/*
 * Gives every TabHost tab, whatever its tag, a new empty View built from the stored context as
 * placeholder content.
 */
package com.sydetec.android.modules.tools.other;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

public class SydetecFragmentFactory implements TabHost.TabContentFactory {

	private final Context mContext;

	public SydetecFragmentFactory(Context context) {
		mContext = context;
	}

	@Override
	public View createTabContent(String tag) {
		View v = new View(mContext);
		return v;
	}
}
