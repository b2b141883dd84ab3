/*
 * Checks StatProgress by itself: the scale stays within 0 to 1, the callback given to the
 * constructor fires only when the scale changes, and save followed by load keeps scale, gained
 * count and day.
 */
package com.welbevo.shukakureborn.common.stats;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class StatProgressTest {
    @Test
    void scaleStaysWithinZeroAndOneAndMarksDirtyOnlyOnChange() {
        // The counter records how many times StatProgress calls its dirty callback.
        AtomicInteger dirty = new AtomicInteger();
        StatProgress p = new StatProgress(dirty::incrementAndGet);
        p.addScale(0.4f);
        // After 0.4, a delta of -0.3 leaves the scale at 0.4, so negative deltas are ignored
        // rather than subtracted.
        p.addScale(-0.3f);
        assertEquals(0.4f, p.getScale(), 1e-6, "a negative delta never lowers the scale");
        // 0.4 + 5 is clamped to 1.
        p.addScale(5f);
        assertEquals(1f, p.getScale());
        int before = dirty.get();
        p.addScale(0.1f);
        assertEquals(before, dirty.get(), "no change at the cap, no dirty mark");
        p.resetScale();
        assertEquals(0f, p.getScale());
        // The reset from 1 to 0 is a change, so it fires the callback exactly once.
        assertEquals(before + 1, dirty.get());
    }

    @Test
    void saveAndLoadKeepScaleCountAndDay() {
        // A callback that does nothing is enough when only the stored values are checked.
        StatProgress p = new StatProgress(() -> {});
        p.addScale(0.25f);
        p.incGained();
        p.incGained();
        p.setLastDay(19_000L);
        StatProgress q = new StatProgress(() -> {});
        q.load(p.save());
        assertEquals(0.25f, q.getScale());
        assertEquals(2, q.getGainedToday());
        assertEquals(19_000L, q.getLastDay());
    }
}
