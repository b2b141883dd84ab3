package com.welbevo.shukakureborn.common.sand;

/**
 * Materials of the sand VFX. They travel over the network as ordinals, so the order is fixed.
 */
public enum SandMaterialId {
    DEFAULT,
    DUSTY,
    DENSE;

    /** An ordinal outside the range falls back to DEFAULT. */
    public static SandMaterialId byOrdinal(int ordinal) {
        SandMaterialId[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : DEFAULT;
    }
}
