// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/** Per-item cooldowns of a player, counted in its ticks. */
public class ItemCooldowns {
    private final Map<Item, int[]> cooldowns = new HashMap<>();
    private int tick;

    public boolean m_41519_(Item item) { return m_41521_(item, 0) > 0; }

    /** The part of the cooldown still left, from 1 down to 0. */
    public float m_41521_(Item item, float partialTick) {
        int[] c = cooldowns.get(item);
        if (c == null) return 0;
        float left = c[1] - (tick + partialTick);
        return Math.max(0, left / (c[1] - c[0]));
    }

    public void m_41524_(Item item, int ticks) { cooldowns.put(item, new int[] {tick, tick + ticks}); }

    public void m_41518_() {
        tick++;
        cooldowns.values().removeIf(c -> c[1] <= tick);
    }
}
