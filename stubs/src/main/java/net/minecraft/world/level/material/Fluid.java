// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.level.material;

/** A kind of fluid (empty or water here) and its source state. */
public class Fluid {
    private final String name;
    private final FluidState source;

    Fluid(String name) { this.name = name; this.source = new FluidState(this, name.equals("empty") ? 0 : 8); }

    public FluidState m_76145_() { return source; }
    @Override public String toString() { return name; }
}
