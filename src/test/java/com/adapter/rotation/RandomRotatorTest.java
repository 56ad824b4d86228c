/*
 * Counts the names RandomRotator.next returns over blocks of 100 calls, to check how each entry's
 * percent caps its picks.
 */
package com.adapter.rotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class RandomRotatorTest {

    @Test
    public void providerAtZeroIsNeverPickedAndEachGetsAtMostItsPercentOfEachHundred() {
        // The caps 30 and 90 add to 120, past 100, so admob and inmobi alone fill each block while
        // mmedia at 0 stays out.
        RandomRotator rotator = new RandomRotator(new RotationEntry[] {
                new RotationEntry("mmedia", 0), new RotationEntry("admob", 30),
                new RotationEntry("inmobi", 90)});
        for (int hundred = 0; hundred < 5; hundred++) {
            Map<String, Integer> picks = new HashMap<String, Integer>();
            for (int i = 0; i < 100; i++) {
                picks.merge(rotator.next(), 1, Integer::sum);
            }
            assertNull(picks.get("mmedia"));
            assertTrue(picks.get("admob") <= 30);
            assertTrue(picks.get("inmobi") <= 90);
            // A sum of 100 shows that no pick went to any other name in any of the five blocks.
            assertEquals(100, picks.get("admob") + picks.get("inmobi"));
        }
    }

    @Test
    public void limitsUnderAHundredStartANewRoundOnceAllAreSpent() {
        // These caps add to only 50, so a round ends after 50 picks and a new one starts; 100
        // picks make two full rounds, 2 × 30 = 60 and 2 × 20 = 40.
        RandomRotator rotator = new RandomRotator(new RotationEntry[] {
                new RotationEntry("admob", 30), new RotationEntry("inmobi", 20)});
        Map<String, Integer> picks = new HashMap<String, Integer>();
        for (int i = 0; i < 100; i++) {
            picks.merge(rotator.next(), 1, Integer::sum);
        }
        assertEquals(60, (int) picks.get("admob"));
        assertEquals(40, (int) picks.get("inmobi"));
    }
}
