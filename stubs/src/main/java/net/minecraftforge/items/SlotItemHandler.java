// Stand-in for Forge (see README): only what the mod calls, plain behaviour.
package net.minecraftforge.items;

public class SlotItemHandler extends net.minecraft.world.inventory.Slot {
}
