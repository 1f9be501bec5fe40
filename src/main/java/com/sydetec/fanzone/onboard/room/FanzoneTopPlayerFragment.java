/*
 * Reuses the event leaderboard and changes only what happens when a user is tapped.
 */
package com.sydetec.fanzone.onboard.room;

import android.content.Intent;

import com.sydetec.android.modules.event.leaderboard.EventLeaderboardModuleFragment;
import com.sydetec.android.modules.profile.UserProfileModuleFragment;
import com.sydetec.android.sdk.model.LeaderboardUser;
import com.sydetec.fanzone.onboard.fancard.FanzoneProfileFragment;
import com.sydetec.fanzone.tools.activity.SingleFragmentActivity;

/**
 * The leaderboard of the event room. A tapped user opens Fanzone's profile screen, as in the
 * global leaderboard.
 */
public class FanzoneTopPlayerFragment extends EventLeaderboardModuleFragment {

    @Override
    protected void showUserProfile(LeaderboardUser user) {
        // SingleFragmentActivity hosts FanzoneProfileFragment. The user id goes in under
        // UserProfileModuleFragment's key, so the profile screen knows which user to show.
        Intent intent = SingleFragmentActivity.createIntentForFragment(getActivity(), FanzoneProfileFragment.class);
        intent.putExtra(UserProfileModuleFragment.INTENT_KEY_USER_ID, user.getUserId());
        startActivity(intent);
    }
}
