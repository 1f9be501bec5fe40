/*
 * Decides whether the device counts as a tablet by reading a boolean resource, so the resource
 * folders make the choice.
 */
package com.sydetec.android.utils;

import android.content.Context;

import com.sydetec.android.templates.R;

public class AnalyticsTools {
    /**
     * Read from the kw_is_tablet bool resource, so the answer follows the resource qualifiers.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.kw_is_tablet);
    }
}
