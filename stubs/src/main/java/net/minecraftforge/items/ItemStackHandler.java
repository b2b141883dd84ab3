// Stand-in for Forge (see README): only what the mod calls, plain behaviour.
package net.minecraftforge.items;

public class ItemStackHandler {
}
