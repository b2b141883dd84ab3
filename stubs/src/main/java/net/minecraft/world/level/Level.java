// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.level;

public abstract class Level implements net.minecraft.world.level.LevelAccessor {
    public enum ExplosionInteraction {
        ;
    }
}
