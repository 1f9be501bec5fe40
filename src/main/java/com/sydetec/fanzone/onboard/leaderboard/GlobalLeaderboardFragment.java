/*
 * Shows the global leaderboard screen by inflating a layout and then finding the leaderboard
 * module fragment that the fragment manager holds under the layout's fragment id. It wires that
 * module into the app. Tapping a user opens that user's profile in a single-fragment activity. The
 * search-friends action pushes a friends search screen onto the module's own dialog fragment. The
 * module's tag menu button is moved into the top navigation bar. When the view is destroyed, the
 * module fragment is removed again so that a later inflation starts fresh.
 */
package com.sydetec.fanzone.onboard.leaderboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.sydetec.android.components.navigationbar.TopNavigationBar;
import com.sydetec.android.modules.leaderboard.GlobalLeaderboardModuleFragment;
import com.sydetec.android.modules.profile.UserProfileModuleFragment;
import com.sydetec.android.sdk.model.LeaderboardUser;
import com.sydetec.android.templates.friends.FriendsSearchFragment;
import com.sydetec.android.templates.leaderboard.LeaderboardListFragment;
import com.sydetec.apps.fanzone.R;
import com.sydetec.fanzone.onboard.fancard.FanzoneProfileFragment;
import com.sydetec.fanzone.tools.activity.SingleFragmentActivity;

public class GlobalLeaderboardFragment extends Fragment {

    public static final String TAB_IDENTIFIER = "Leaderboard_Global";

    /**
     * Keeps the module instance found in onCreateView so that onDestroyView removes that same
     * instance.
     */
    GlobalLeaderboardModuleFragment globalLeaderboardModuleFragment;

    public GlobalLeaderboardFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.sydetec_globalleaderboard, container, false);

        TopNavigationBar topNavigationBar = (TopNavigationBar) layout.findViewById(R.id.fanzone_top_navigation_bar);

        // The lookup runs right after inflation, and the listener calls below use the result
        // without a null check. The layout must therefore register a
        // GlobalLeaderboardModuleFragment under this id.
        globalLeaderboardModuleFragment = (GlobalLeaderboardModuleFragment) getFragmentManager().findFragmentById(R.id.fanzone_globalleaderboard_fragment);

        globalLeaderboardModuleFragment.setOnLeaderboardUserClickListener(new LeaderboardListFragment.OnLeaderboardUserClickListener() {
            @Override
            public void onLeaderboardUserClick(LeaderboardUser item) {
                // The profile opens in a separate activity. The tapped user's id goes in as an
                // extra under the profile module's key, which is how the profile screen knows whom
                // to show.
                Intent intent = SingleFragmentActivity.createIntentForFragment(getActivity(), FanzoneProfileFragment.class);
                intent.putExtra(UserProfileModuleFragment.INTENT_KEY_USER_ID, item.getUserId());
                startActivity(intent);
            }
        });

        globalLeaderboardModuleFragment.setSearchFriendsListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Push the fragment to the SydetecDialogFragment
                FriendsSearchFragment friendsSearchFragment = new FriendsSearchFragment();
                // The search screen joins the module's existing dialog fragment stack rather than
                // opening a new activity.
                globalLeaderboardModuleFragment.getSydetecDialogFragment().pushFragment(friendsSearchFragment);
            }
        });

        // The button is owned by the module's filter menu. Handing it to the navigation bar puts
        // the filter control in the screen's top bar.
        ImageButton tagMenuImageButton = globalLeaderboardModuleFragment.getFilterMenu().getTagMenuImageButton();
        topNavigationBar.setRightImageButton(tagMenuImageButton);

        topNavigationBar.setTitle(getResources().getString(R.string.fanzone_leaderboard_title));

        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removing the module fragment keeps the earlier instance from staying registered under
        // the same id when the layout is inflated again. This is skipped once the activity is gone,
        // finishing or being recreated for a configuration change.
        if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isChangingConfigurations() && globalLeaderboardModuleFragment != null) {
            getFragmentManager().beginTransaction().remove(globalLeaderboardModuleFragment).commit();
        }
    }
}
