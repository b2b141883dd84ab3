package com.welbevo.shukakureborn.client.genjutsu;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side only. Tracks whether the local player is trapped in a Genjutsu.
 */
@OnlyIn(Dist.CLIENT)
public final class GenjutsuVictimState {
    private GenjutsuVictimState() {}

    private static boolean victim = false;

    /**
     * Static flag with no synchronization. It starts false, so the local player is never a victim
     * until enter is called.
     */
    public static boolean isVictim() {
        return victim;
    }

    public static void enter() {
        victim = true;
    }

    public static void exit() {
        victim = false;
    }
}
