// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world;

public class SimpleMenuProvider implements net.minecraft.world.MenuProvider {
}
