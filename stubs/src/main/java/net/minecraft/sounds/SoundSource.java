// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT
}
