/*
 * Stand-in for PullToRefresh's ILoadingLayout: the texts and icon of the refresh header, as
 * returned by PullToRefreshBase.getLoadingLayoutProxy().
 */
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

/**
 * Lacks the library interface's setTextTypeface method.
 */
public interface ILoadingLayout {

    void setPullLabel(CharSequence pullLabel);

    void setReleaseLabel(CharSequence releaseLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setLoadingDrawable(Drawable drawable);

    void setLastUpdatedLabel(CharSequence label);
}
