/*
 * Keeps the latest resist-prompt state for each target entity ID in a concurrent map for display
 * code to read. Each receive call builds a fresh state stamped with its arrival time and replaces
 * any earlier one for that target, so the countdown restarts with every update. Entries leave only
 * through clear or clearAll.
 */
package com.welbevo.shukakureborn.client.clans.nara;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.platform.InputConstants;

public final class KagemaneResistTracker {

    public static final class ResistState {
        public final int  targetEntityId;
        public final int  keyCode;
        public final int  currentPresses;
        public final int  totalPresses;
        public final long receivedAt;

        public ResistState(int targetEntityId, int keyCode, int cur, int total) {
            this.targetEntityId = targetEntityId;
            this.keyCode        = keyCode;
            this.currentPresses = cur;
            this.totalPresses   = total;
            this.receivedAt     = System.currentTimeMillis();
        }

        /** 1.0 = just created, counts down to 0.0 as the 2500ms window expires. */
        public float timeLeft() {
            // Elapsed ms divided by TIMEOUT_MS, clamped at 0: 1250 ms after receipt gives 0.5, and
            // from 2500 ms on it stays 0.
            return Math.max(0f, 1f - (System.currentTimeMillis() - receivedAt) / (float) TIMEOUT_MS);
        }

        /**
         * A zero total gives 0 rather than dividing by zero; 3 of 4 presses gives 0.75.
         */
        public float pressProgress() {
            return totalPresses > 0 ? (float) currentPresses / totalPresses : 0f;
        }

        public String displayLabel() {
            // Space shows as SPC; any other code is cast straight to a char.
            if (keyCode == InputConstants.KEY_SPACE) return "SPC";
            return String.valueOf((char) keyCode);
        }
    }

    /** Resist prompt window = 2500ms. */
    private static final long TIMEOUT_MS = 2500L;

    /** Key = target player entity ID (the one performing the struggle). */
    public static final Map<Integer, ResistState> STATES = new ConcurrentHashMap<>();

    public static void receive(int targetEntityId, int keyCode, int current, int total) {
        STATES.put(targetEntityId, new ResistState(targetEntityId, keyCode, current, total));
    }

    public static void clear(int targetEntityId) {
        STATES.remove(targetEntityId);
    }

    public static void clearAll() {
        STATES.clear();
    }

    private KagemaneResistTracker() {}
}
