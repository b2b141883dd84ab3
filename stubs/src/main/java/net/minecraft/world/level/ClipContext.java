// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.level;

public class ClipContext {
    public enum Block {
        ;
    }
    public enum Fluid {
        ;
    }
}
