/*
 * Base layout for announcement content. Each constructor runs the overridable inflate, which
 * records the screen size in shared statics, and then finds the top navigation bar in whatever
 * layout the subclass added. Subclasses supply the header, the share hook and, optionally, points
 * and credits labels, while the base handles the title and the close button.
 */
package com.sydetec.android.templates.event.announcement;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sydetec.android.components.navigationbar.TopNavigationBar;
import com.sydetec.android.sdk.ui.IllustratedLabel;
import com.sydetec.android.templates.R;

public abstract class BaseAnnouncementView extends RelativeLayout {
	
	/**
	 * Shared by all instances and overwritten by every inflate; landscape swaps the metrics, so a
	 * 1280x800 landscape display gives SCREEN_WIDTH 800 and SCREEN_HEIGHT 1280.
	 */
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;

	/**
	 * Divisors subclasses apply to SCREEN_WIDTH when sizing content on tablets.
	 */
	protected final float WIDTH_DIVISION_FACTOR = 1.4f;
	
	protected final float HEIGHT_DIVISION_FACTOR = 1.2f;

	private Context context;
	
	TopNavigationBar topNavigationBar;
	
	/**
	 * inflate runs before findViewById so the subclass layout is attached; a layout without the
	 * bar leaves topNavigationBar null, and setTitle then does nothing.
	 */
	public BaseAnnouncementView(Context context) {
		super(context);
		this.context = context;
		this.inflate();
		topNavigationBar = (TopNavigationBar) findViewById(R.id.announcement_top_navigation_bar);
	}
	
	
	public BaseAnnouncementView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.inflate();
		topNavigationBar = (TopNavigationBar) findViewById(R.id.announcement_top_navigation_bar);
	}
	
	
	public BaseAnnouncementView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.inflate();
		topNavigationBar = (TopNavigationBar) findViewById(R.id.announcement_top_navigation_bar);
	}
	
	
	public void setTitle(String title) {
		if (topNavigationBar != null) {
			topNavigationBar.setTitle(title);
		}
	}
	
	
	protected void inflate() {
		// Resolving screen width and height
		DisplayMetrics displaymetrics = this.context.getResources().getDisplayMetrics();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			SCREEN_HEIGHT = displaymetrics.widthPixels;
			SCREEN_WIDTH = displaymetrics.heightPixels;
		} else {
			SCREEN_HEIGHT = displaymetrics.heightPixels;
			SCREEN_WIDTH = displaymetrics.widthPixels;
		}
	}
	
	
	public abstract ImageView getHeaderImageView();
	
	public abstract void setHeaderMessage(String message);
	
	/**
	 * Returns null here; views with these labels override both getters.
	 */
	public IllustratedLabel getPointsLabel() {
		return null;
	}
	
	public IllustratedLabel getCreditsLabel() {
		return null;
	}
	
	public abstract void setOnShareClickListener(View.OnClickListener clickListener);
	
	public void setOnCancelClickListener(View.OnClickListener clickListener) {
		setCloseButon(clickListener, this);
	}
	
	
	/**
	 * Finds the close button by id within the given view; if it is absent, nothing is shown or
	 * wired.
	 */
	private void setCloseButon(View.OnClickListener clickListener, View view) {
		Button button = (Button) view.findViewById(R.id.topnavigationbar_left_textbutton);
		if (button != null) {
			button.setVisibility(View.VISIBLE);
			button.setText(R.string.kw_button_close);
			button.setOnClickListener(clickListener);
		}
	}

    /**
     * Resource flag that subclasses read to hide the credits label.
     */
    protected boolean hideUserCredits() {
        return getResources().getBoolean(R.bool.kw_hide_user_credits);
    }
}
