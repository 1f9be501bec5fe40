/*
 * SydetecViewPager calls this when it undoes a swipe off a locked page.
 */
package com.sydetec.fanzone.tools.other;

import android.view.View;

public interface ISydetecViewPageDisable {
    void onDisablePageIndex(int position, View view);
}
