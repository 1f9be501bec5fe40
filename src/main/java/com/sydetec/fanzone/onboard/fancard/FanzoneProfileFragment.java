/*
 * Adapts the SDK profile screen for the profile tab by wiring its callbacks once the base view is
 * built. When the profile belongs to the logged-in user, the settings button moves into the top
 * navigation bar and opens SettingsFragment. Event history taps open the event room, but only on
 * the user's own profile. "See all" badges adds FanzoneTrophyCaseFragment to the activity's back
 * stack. Trophy taps log an analytics event and push TrophyDetailFragment. user, topNavigationBar
 * and activity come from UserProfileModuleFragment.
 */
package com.sydetec.fanzone.onboard.fancard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.sydetec.android.modules.profile.SettingsFragment;
import com.sydetec.android.modules.profile.TrophyDetailFragment;
import com.sydetec.android.modules.profile.UserProfileModuleFragment;
import com.sydetec.android.sdk.analytics.base.Analytics;
import com.sydetec.android.sdk.managers.LoginManager;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.sdk.model.Trophy;
import com.sydetec.fanzone.FanzoneModuleAccess;

import java.util.HashMap;
import java.util.Map;

/**
 * <code>FanzoneProfileFragment</code> is displayed in the FanCard tab
 * of Fanzone app
 *
 * This class extends the UserProfileModuleFragment class of
 * the SDK.
 */
@SuppressWarnings("unused")
public class FanzoneProfileFragment extends UserProfileModuleFragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View layout = super.onCreateView(inflater, container, savedInstanceState);

        // Settings are offered only when the shown profile's identifier matches the logged-in user
        // id.
        if (user != null && user.getIdentifier() == LoginManager.getSharedInstance().getUserId()) {
            ImageButton settingsButton = getSettingdButton();

            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingsFragment settingsFragment = new SettingsFragment();

                    getSydetecDialogFragment().pushFragment(settingsFragment);
                }
            });

            if (topNavigationBar != null) {
                // The button is made visible only when a top navigation bar exists.
                settingsButton.setVisibility(View.VISIBLE);

                // set settings button in the top navigation bar:
                if (settingsButton.getParent() != null) {
                    ((ViewGroup)settingsButton.getParent()).removeView(settingsButton);
                }

                topNavigationBar.setRightImageButton(settingsButton);
            }
        }


        setOnEventHistoryListClickListener(new OnEventHistoryListClickListener() {
           @Override
           public void onEventHistoryClick(Event event) {
               // Checked again at click time, so history taps on another user's profile do
               // nothing.
               if (user != null && user.getIdentifier() == LoginManager.getSharedInstance().getUserId()) {
                   if (event != null) {
                       Intent intent = FanzoneModuleAccess.getEventRoomActivityIntent(event);

                       activity.startActivity(intent);
                   }
               }
           }
        });

        setOnSeeAllBadgeClickListener(new OnSeeAllBadgeClickListener() {
            @Override
            public void onSeeAllClick() {
                // push the Trophy Case fragment with animation
                String fragmentClassName = FanzoneTrophyCaseFragment.class.getCanonicalName();

                // Created by class name with no arguments; the canonical name also serves as the
                // fragment tag and the back-stack entry name.
                Fragment trophyCaseFragment = Fragment.instantiate(getActivity().getApplicationContext(), fragmentClassName, null);

                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Added over android.R.id.content, the activity's root content view, instead of
                // replacing it, so the tabs stay underneath and Back pops the trophy case.
                fragmentTransaction.add(android.R.id.content, trophyCaseFragment, fragmentClassName);
                fragmentTransaction.addToBackStack(fragmentClassName);
                fragmentTransaction.commit();
            }
        });

        setOnTrophyListClickListener(new OnTrophyListClickListener() {
            @Override
            public void onTrophyClick(Trophy trophy) {
                if (trophy != null) {
                    // Logged before the detail fragment is pushed, so every trophy tap is
                    // recorded.
                    sendAnalytics(trophy.getIdentifier(), trophy.getBadgeTemplateId(), trophy.getGameType());

                    TrophyDetailFragment trophyDetailFragment = new TrophyDetailFragment();

                    Bundle bundle = new Bundle();
                    // TrophyDetailFragment reads the trophy to show from this argument.
                    bundle.putString(TrophyDetailFragment.INTENT_KEY_TROPHY_ID, trophy.getIdentifier());

                    trophyDetailFragment.setArguments(bundle);

                    getSydetecDialogFragment().pushFragment(trophyDetailFragment);
                }
            }
        });

        return layout;
    }


    /**
     * Sends a "profile.trophy" "click" event whose map holds the three given values under "id",
     * "template_id" and "type".
     */
    public void sendAnalytics(String trophyId, String templateId, String type) {

        Map<String, String> analyticsInfo = new HashMap<>();
        analyticsInfo.put("id", trophyId);
        analyticsInfo.put("template_id", templateId);
        analyticsInfo.put("type", type);

        Analytics.getInstance().logEvent("profile.trophy", "click", analyticsInfo);
    }
}
