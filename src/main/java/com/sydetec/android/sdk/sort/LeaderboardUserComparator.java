/*
 * Orders leaderboard users by points, highest first by default.
 */
package com.sydetec.android.sdk.sort;

import com.sydetec.android.sdk.model.LeaderboardUser;

import java.util.Comparator;

public class LeaderboardUserComparator implements Comparator<LeaderboardUser> {

    private final int multple;

    public LeaderboardUserComparator() {
        this(false);
    }

    public LeaderboardUserComparator(boolean ascending) {
        // The mapping is inverted: ascending gives -1, so the comparison becomes lhs minus rhs.
        this.multple = ascending ? -1 : 1;
    }

    @Override
    public int compare(LeaderboardUser lhs, LeaderboardUser rhs) {
        // For example, by default lhs 10 and rhs 30 give 20, so lhs sorts after rhs.
        return (rhs.getPointsSafe() - lhs.getPointsSafe()) * multple;
    }
}
