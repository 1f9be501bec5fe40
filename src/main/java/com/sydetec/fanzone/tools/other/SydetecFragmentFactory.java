/*
 * Gives a TabHost a new, empty View built from the stored context for every tab, whatever its tag.
 */
package com.sydetec.fanzone.tools.other;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

public class SydetecFragmentFactory implements TabHost.TabContentFactory {
    private final Context mContext;

    public SydetecFragmentFactory(Context pContext) {
        this.mContext = pContext;
    }

    @Override
    public View createTabContent(String tag) {
        View v = new View(mContext);
        return v;
    }
}
