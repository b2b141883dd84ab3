// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP, QUICK_MOVE
}
