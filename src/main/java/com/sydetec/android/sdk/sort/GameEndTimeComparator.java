/*
 * Orders games by end time in milliseconds, ascending by default, with the constructor flag
 * choosing descending.
 */
package com.sydetec.android.sdk.sort;

import com.sydetec.android.sdk.model.AbstractGame;

import java.util.Comparator;

public class GameEndTimeComparator implements Comparator<AbstractGame> {

    private final int multiple;

    public GameEndTimeComparator() {
        this(true);
    }

    public GameEndTimeComparator(boolean ascending) {
        this.multiple = ascending ? 1 : -1;
    }

    @Override
    public int compare(AbstractGame lhs, AbstractGame rhs) {
        // A null game is treated as end time 0, so in ascending order it sorts before games with
        // positive times.
        long lTrigger = (lhs == null) ? 0l : lhs.getEndTime().getTime();
        long rTrigger = (rhs == null) ? 0l : rhs.getEndTime().getTime();

        long val = (lTrigger - rTrigger);

        // The result is reduced to -1, 0 or 1 and not cast from the long difference. For example,
        // ascending with 5000 vs 3000 gives val 2000 and returns 1.
        return (val < 0) ? (multiple * -1) : (val > 0) ? (multiple * 1) : 0;
    }
}
