// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.scores;

/** A team of entities; members of the same team are allies. */
public abstract class Team {
    public boolean m_83536_(Team other) { return this == other; }
}
