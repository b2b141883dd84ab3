// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.entity;

public enum MobCategory {
    MISC, MONSTER
}
