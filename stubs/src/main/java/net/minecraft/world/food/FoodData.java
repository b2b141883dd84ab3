// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.food;

import net.minecraft.world.entity.player.Player;

/** Food level, saturation and exhaustion; a well-fed player heals slowly. */
public class FoodData {
    private int foodLevel = 20;
    private float saturation = 5.0F, exhaustion;
    private int timer;

    public int m_38702_() { return foodLevel; }
    public void m_38705_(int v) { foodLevel = v; }
    public float m_38722_() { return saturation; }
    public void m_38717_(float v) { saturation = v; }
    public void m_38703_(float v) { exhaustion = Math.min(exhaustion + v, 40.0F); }

    public void m_38710_(Player player) {
        if (exhaustion > 4.0F) {
            exhaustion -= 4.0F;
            if (saturation > 0) saturation = Math.max(saturation - 1.0F, 0);
            else foodLevel = Math.max(foodLevel - 1, 0);
        }
        if (foodLevel >= 18 && player.m_21223_() > 0 && player.m_21223_() < player.m_21233_()) {
            if (++timer >= 80) {
                player.m_5634_(1.0F);
                m_38703_(6.0F);
                timer = 0;
            }
        } else timer = 0;
    }
}
