// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.item;

public interface TooltipFlag {
    /** normal tooltips */
    TooltipFlag NORMAL = () -> false;

    boolean m_7050_();
}
