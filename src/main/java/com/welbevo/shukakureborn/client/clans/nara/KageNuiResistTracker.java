package com.welbevo.shukakureborn.client.clans.nara;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.platform.InputConstants;

/**
 * Client-side state for the Kage Nui resistance QTE overlay.
 */
public final class KageNuiResistTracker {

    public static final class ResistState {
        public final int  targetEntityId;
        public final int  keyCode;
        public final int  currentPresses;
        public final int  totalPresses;
        private final long receivedAt;

        public ResistState(int targetEntityId, int keyCode, int currentPresses, int totalPresses) {
            this.targetEntityId = targetEntityId;
            this.keyCode        = keyCode;
            this.currentPresses = currentPresses;
            this.totalPresses   = totalPresses;
            this.receivedAt     = System.currentTimeMillis();
        }

        /** 1.0 = just received, counts down to 0.0 as the 2500ms window expires. */
        public float timeLeft() {
            // For example, 1000 ms after receipt this returns 0.6. From 2500 ms on it stays 0.
            long elapsed = System.currentTimeMillis() - receivedAt;
            return Math.max(0f, 1f - (float) elapsed / 2500f);
        }

        /** Fraction of required presses already landed (0.0–1.0). */
        public float pressProgress() {
            // A total of 0 yields 0 instead of dividing by zero. The result is not clamped, so
            // more presses than the total gives a value above 1.
            return totalPresses > 0 ? (float) currentPresses / totalPresses : 0f;
        }

        /** Human-readable key label for display. */
        public String displayLabel() {
            // Space would otherwise cast to a blank character.
            if (keyCode == InputConstants.KEY_SPACE) return "SPC";
            // GLFW letter and digit key codes equal their ASCII characters, so the cast prints
            // them directly.
            return String.valueOf((char) keyCode);
        }
    }

    /** Key = target entity ID. Concurrent map for safe cross-thread access. */
    public static final Map<Integer, ResistState> STATES = new ConcurrentHashMap<>();

    public static void receive(int targetEntityId, int keyCode, int currentPresses, int totalPresses) {
        // Each update replaces the whole state and so restarts the 2500 ms window.
        STATES.put(targetEntityId, new ResistState(targetEntityId, keyCode, currentPresses, totalPresses));
    }

    public static void clear(int targetEntityId) {
        STATES.remove(targetEntityId);
    }

    public static void clearAll() {
        STATES.clear();
    }
}
