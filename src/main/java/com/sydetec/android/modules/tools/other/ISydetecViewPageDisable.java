/*
 * Told which page, and which view, had an outgoing swipe blocked.
 */
package com.sydetec.android.modules.tools.other;

import android.view.View;

public interface ISydetecViewPageDisable {

	void onDisablePageIndex(int index, View view);
}
