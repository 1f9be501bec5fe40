/*
 * Lets a content fragment enable the question tooltip and supply its anchor bar.
 */
package com.sydetec.android.modules.event;

import com.sydetec.android.components.navigationbar.TopNavigationBar;

public interface ITooltip {

	boolean isTooltipEnable();
	
	TopNavigationBar getTopNavigationBar();

}
