/*
 * Phone version of the event room. It wraps the room screen in a SlidingMenu that slides over the
 * whole window, and it switches fragments when a menu row is picked. onCreate builds the menu,
 * getMenuButton returns a button that opens it, and showFragmentAndCloseMenu closes the menu and
 * swaps the content. When the top back-stack entry is the tournament achievement screen,
 * showFragmentAndCloseMenu asks for confirmation before swapping. All three use the menu field, so
 * onCreate must run before the other two.
 */
package com.sydetec.android.modules.event;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.sydetec.android.modules.R;
import com.sydetec.android.modules.event.announcement.TournamentAchievement;
import com.sydetec.android.sdk.Sydetec;
import com.slidingmenu.lib.SlidingMenu;

public class PhoneEventMenuModuleActivity extends EventRoomActivity {

    public SlidingMenu menu;

    public ImageButton menuButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.kw_event_activity_phone);

        menu = new SlidingMenu(this);

        menu.setMode(1);
        menu.setTouchModeAbove(1);
        // The shadow width comes from the drawable's intrinsic width, so the shadow is drawn at
        // the drawable's own size.
        Drawable d = getResources().getDrawable(R.drawable.menu_shadow_left);
        menu.setShadowWidth(d.getIntrinsicWidth());
        menu.setShadowDrawable(R.drawable.menu_shadow_left);
        menu.setBehindWidthRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.35f);
        menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                // Each time the menu opens, the question item and the list rows are rebuilt to
                // show any state that changed while the menu was closed, and the question tooltip
                // is hidden.
                updateQuestionMenuItem();
                menuList.invalidateViews();
                questionTooltip.hide();
            }
        });

        menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW, true);
        menu.setMenu(R.layout.slide_menu);
    }

    @Override
    public void showFragmentAndCloseMenu(final int pos) {
        //find current fragment and present alert if fragment is Achiement and user tap multiple menu
        int fragmentBackStackCount = this.getSupportFragmentManager().getBackStackEntryCount();
        // Only the top back-stack entry is checked, and an empty back stack swaps at once. The
        // check compares the entry's name with TournamentAchievement's simple name, so the alert
        // appears only if that screen was pushed under exactly that name.
        if (fragmentBackStackCount > 0) {
            FragmentManager.BackStackEntry btEntry = this.getSupportFragmentManager().getBackStackEntryAt(fragmentBackStackCount - 1);
            String name = btEntry.getName();
            if (name != null && name.equals(TournamentAchievement.class.getSimpleName())) {
                //present alert
                TournamentAchievement.displayAchievementAlertBeforeToLeave(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The swap runs only from the alert's click listener, whichever button
                        // index i it reports. The return below stops the immediate swap from also
                        // happening.
                        menu.showContent();
                        adapter.setActiveItem(pos);
                        replaceFragment(adapter.getItem(pos));
                    }
                });
                return;
            }
        }
        //if not an achievement fragment
        adapter.setActiveItem(pos);
        // Outside the achievement case, the menu closes and the swap happens straight away.
        menu.showContent();
        replaceFragment(adapter.getItem(pos));
    }

    public ImageButton getMenuButton() {
        LayoutInflater layoutInflater = (LayoutInflater) Sydetec.getSharedInstance().getContext()
                .getSystemService("layout_inflater");
        // Each call inflates a new button from the SDK's shared context and overwrites menuButton.
        // The button has no parent, so the caller must add it to a layout.
        menuButton = (ImageButton) layoutInflater.inflate(R.layout.kw_room_menu_button, null);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.showMenu();
            }
        });

        return menuButton;
    }
}
