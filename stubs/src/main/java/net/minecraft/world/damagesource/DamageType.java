// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.damagesource;

/** The kind of a damage source; the stand-in names kinds by their ResourceKey alone. */
public final class DamageType {
    private DamageType() { }
}
