/*
 * Tablet version of the event room, where the menu is a fixed column in the layout instead of a
 * sliding drawer. onCreate loads the tablet layout and finds the banner and the menu column.
 * onConfigurationChanged resizes that column from dimension resources. showFragmentAndCloseMenu
 * swaps the content fragment, but when the achievement screen is on top it waits behind a
 * confirmation alert first.
 */
package com.sydetec.android.modules.event;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sydetec.android.modules.R;
import com.sydetec.android.modules.event.announcement.TournamentAchievement;

/**
 * The main activity used as an entry point to view an event room
 *
 */
public class TabletEventMenuModuleActivity extends EventRoomActivity {

    /**
     * Built anew on each configuration change, and null until the first one.
     */
    private LinearLayout.LayoutParams layoutParams = null;

    private ImageView mBanner;
    private LinearLayout mMenuLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.kw_event_activity_tablet);
        init();
        // The views can only be found after super.onCreate has set the layout.
        // onConfigurationChanged later uses mMenuLayout without a null check.
        mBanner = (ImageView) findViewById(R.id.slide_menu_banner);
        mMenuLayout = (LinearLayout) findViewById(R.id.slide_menu_layout);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Resource values can differ per configuration, so the menu rows are rebound. The column
        // width and right margin are read again from kw_event_menu_width and margin_tiny, and the
        // height stays MATCH_PARENT.
        this.adapter.notifyDataSetChanged();

        layoutParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.kw_event_menu_width), LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, (int) getResources().getDimension(R.dimen.margin_tiny), 0);
        mMenuLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void showFragmentAndCloseMenu(final int pos) {
        //find current fragment and present alert if fragment is Achiement and user tap multiple menu
        int fragmentBackStackCount = this.getSupportFragmentManager().getBackStackEntryCount();
        // Same achievement check as the phone version, but with no menu to close. If the top
        // back-stack entry carries TournamentAchievement's simple name, the swap waits for the
        // alert's click and the method returns.
        if (fragmentBackStackCount > 0) {
            FragmentManager.BackStackEntry btEntry = this.getSupportFragmentManager().getBackStackEntryAt(fragmentBackStackCount - 1);
            String name = btEntry.getName();
            if (name != null && name.equals(TournamentAchievement.class.getSimpleName())) {
                //present alert
                TournamentAchievement.displayAchievementAlertBeforeToLeave(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        adapter.setActiveItem(pos);
                        replaceFragment(adapter.getItem(pos));
                    }
                });
                return;
            }
        }
        //if not an achievement fragment

        adapter.setActiveItem(pos);
        // Marks the chosen row active, then replaces the content with the adapter's fragment for
        // that position.
        replaceFragment(adapter.getItem(pos));
    }

}
