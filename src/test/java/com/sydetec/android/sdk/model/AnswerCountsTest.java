/*
 * Round-trips a map of choice counts through the bytes that AnswerCounts stores, and checks that a
 * null map and bytes it cannot read both give null.
 */
package com.sydetec.android.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The answer counts a game keeps as bytes in its row, from which the result percentages come. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // needs nothing of SydetecApp
public class AnswerCountsTest {

    @Test
    public void countsSurviveTheStoredBytesAndBadBytesGiveNoMap() {
        Map<String, Integer> counts = new HashMap<String, Integer>();
        counts.put("choice-a", 3);
        counts.put("choice-b", 1);

        byte[] stored = AnswerCounts.getBytesFromAnswerCountsMap(counts);

        assertEquals(counts, new AnswerCounts(stored).getAnswerCountsMap());
        // A null map gives null bytes rather than an empty array.
        assertNull(AnswerCounts.getBytesFromAnswerCountsMap(null));
        // Bytes that getBytesFromAnswerCountsMap did not produce give a null map rather than an
        // exception.
        assertNull(new AnswerCounts(new byte[] {1, 2, 3}).getAnswerCountsMap());
    }
}
