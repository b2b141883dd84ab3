// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

/** Told by a server menu what changed, to pass it on to the client's menu. */
public interface ContainerSynchronizer {
    void m_142074_(AbstractContainerMenu menu, int slot, ItemStack stack);
    void m_142529_(AbstractContainerMenu menu, ItemStack carried);
}
