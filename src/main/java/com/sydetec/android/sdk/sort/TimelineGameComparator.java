package com.sydetec.android.sdk.sort;

import com.sydetec.android.sdk.model.AbstractGame;

import java.util.Comparator;

/**
 * Order: games that have not expired come before expired ones. Expired games go latest end time
 * first. Unexpired games without a user selection come first, then those with one, earliest end
 * time first.
 */
public class TimelineGameComparator implements Comparator<AbstractGame> {
    @Override
    public int compare(AbstractGame lhs, AbstractGame rhs) {
        int ret = 0;

        boolean obj1Expired = lhs.hasExpired();
        boolean obj2Expired = rhs.hasExpired();

        // Neither argument may be null, and both need an end time.
        long obj1Time = lhs.getEndTime().getTime();
        long obj2Time = rhs.getEndTime().getTime();

        if (obj1Expired && obj2Expired) {
            if (obj1Time != obj2Time) {
                // both expired, the later end time comes first
                ret = obj1Time < obj2Time ? 1 : -1;
            }
        } else if (obj1Expired && !obj2Expired) {
            // lhs expired and rhs not, rhs is first
            ret = 1;

        } else if (!obj1Expired && obj2Expired) {
            // lhs not expired and rhs is, lhs is first
            ret = -1;
        } else if (!lhs.hasUserSelection() && rhs.hasUserSelection()) {
            // lhs does not have user selection and rhs does, lhs is first
            ret = -1;
        } else if (lhs.hasUserSelection() && !rhs.hasUserSelection()) {
            // lhs has a user selection and rhs does not, rhs is first
            ret = 1;
        } else if (obj1Time != obj2Time) {
            // neither are expired and both or neither have user selection, sort based on end time
            ret = obj1Time < obj2Time ? -1 : 1;
        }

        return ret;
    }
}
