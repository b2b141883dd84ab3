/*
 * Holds the client-side on/off flag, initially off, that WaterWalkHandler checks every tick.
 */
package com.welbevo.shukakureborn.common.waterwalk;

public final class ClientWaterWalkState {
    private ClientWaterWalkState() {}
    private static boolean enabled = false;
    public static void set(boolean v) { enabled = v; }
    public static boolean isEnabled() { return enabled; }
}
