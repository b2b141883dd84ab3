package com.welbevo.shukakureborn.common.sand;

/**
 * Shapes of the sand VFX. They travel over the network as ordinals, so the order is fixed.
 */
public enum SandShape {
    STREAM,
    AURA;

    /** An ordinal outside the range falls back to STREAM. */
    public static SandShape byOrdinal(int ordinal) {
        SandShape[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : STREAM;
    }
}
