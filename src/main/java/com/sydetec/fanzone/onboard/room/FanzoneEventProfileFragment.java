/*
 * Customises the library's user profile screen for use inside an event room. On a phone event menu
 * activity it moves the activity's menu button into the navigation bar. It installs three
 * listeners: an event-history tap shows an info dialog, "see all" badges opens
 * FanzoneTrophyCaseFragment, and a trophy tap pushes a TrophyDetailFragment. Each listener acts
 * only when the displayed user's identifier matches the logged-in user's id, so taps on another
 * user's profile do nothing.
 */
package com.sydetec.fanzone.onboard.room;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.sydetec.android.components.navigationbar.TopNavigationBar;
import com.sydetec.android.modules.event.ITooltip;
import com.sydetec.android.modules.event.PhoneEventMenuModuleActivity;
import com.sydetec.android.modules.profile.TrophyDetailFragment;
import com.sydetec.android.modules.profile.UserProfileModuleFragment;
import com.sydetec.android.sdk.managers.LoginManager;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.sdk.model.Trophy;
import com.sydetec.apps.fanzone.R;
import com.sydetec.fanzone.onboard.fancard.FanzoneTrophyCaseFragment;

public class FanzoneEventProfileFragment extends UserProfileModuleFragment implements ITooltip {

    /**
     * Static, so it holds the view of whichever instance ran onCreateView last and is shared by
     * all instances.
     */
    public static View layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = super.onCreateView(inflater, container, savedInstanceState);

        // The menu button is taken from the hosting activity and shown as the navigation bar's
        // right button; on other hosts the bar keeps its default.
        if (activity != null && activity instanceof PhoneEventMenuModuleActivity) {
            PhoneEventMenuModuleActivity phoneEventRoomActivity = (PhoneEventMenuModuleActivity) activity;
            ImageButton imageButton = phoneEventRoomActivity.getMenuButton();
            topNavigationBar.setRightImageButton(imageButton);
        }
        
        setOnEventHistoryListClickListener(new OnEventHistoryListClickListener() {
            @Override
            public void onEventHistoryClick(Event event) {
                if (user != null && user.getIdentifier() == LoginManager.getSharedInstance().getUserId()) {
                    // The dialog only shows the click_event_message string; the tapped event
                    // itself is not used.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    alertDialogBuilder.setTitle(R.string.info);
                    alertDialogBuilder.setIcon(activity.getResources().getDrawable(android.R.drawable.ic_dialog_info));
                    alertDialogBuilder.setMessage(activity.getResources().getString(R.string.click_event_message));
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }
        });

        setOnSeeAllBadgeClickListener(new OnSeeAllBadgeClickListener() {

            @Override
            public void onSeeAllClick() {
                if (user != null && user.getIdentifier() == LoginManager.getSharedInstance().getUserId()) {
                    // The canonical class name serves as both the fragment tag and the back-stack
                    // entry name, so the trophy case can be found or popped by that name.
                    final String classCanonicalName = FanzoneTrophyCaseFragment.class.getCanonicalName();
                    Fragment trophyCaseFragment = Fragment.instantiate(activity.getApplicationContext(), classCanonicalName, null);
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // Added over android.R.id.content rather than replacing it, so the profile
                    // stays underneath and Back returns to it.
                    fragmentTransaction.add(android.R.id.content, trophyCaseFragment, classCanonicalName);
                    fragmentTransaction.addToBackStack(classCanonicalName);
                    fragmentTransaction.commit();
                }
            }
        });

        setOnTrophyListClickListener(new OnTrophyListClickListener() {
            @Override
            public void onTrophyClick(Trophy trophy) {
                // A null trophy is ignored as well, since its identifier is needed for the detail
                // arguments.
                if (user != null && user.getIdentifier() == LoginManager.getSharedInstance().getUserId() && trophy != null) {
                    TrophyDetailFragment trophyDetailFragment = new TrophyDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(TrophyDetailFragment.INTENT_KEY_TROPHY_ID, trophy.getIdentifier());
                    trophyDetailFragment.setArguments(bundle);
                    getSydetecDialogFragment().pushFragment(trophyDetailFragment);
                }
            }
        });

        return layout;
    }

    @Override
    public TopNavigationBar getTopNavigationBar() {
        // Exposes the inherited bar to callers of the ITooltip interface.
        return topNavigationBar;
    }

    @Override
    public boolean isTooltipEnable() {
        return true;
    }
}
